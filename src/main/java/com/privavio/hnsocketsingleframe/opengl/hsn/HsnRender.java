/*
 * Draws decoder output with OpenGL ES 2.0. onSurfaceCreated builds the shader program and an
 * external texture, wraps that texture in a SurfaceTexture and gives its Surface to
 * OnSurfaceCreateListener, so a decoder can draw into it. Each onDrawFrame clears the view. With
 * render type 2 it also latches the texture's newest picture and draws it over the view. A
 * talkPhoto request then redraws that picture off screen at the requested size and reads it back
 * for takePhotoSuccssed. renderType, photoWidth and photoHeight are set on caller threads and read
 * on the GL thread.
 */
package com.privavio.hnsocketsingleframe.opengl.hsn;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of HsnGLSurfaceView. It makes an external (OES) texture with its SurfaceTexture and
 * hands that texture's Surface to OnSurfaceCreateListener, for a decoder to draw into. With render
 * type 2 each frame draws the texture's latest picture over the whole view. talkPhoto reads the
 * next drawn picture back into a Bitmap for takePhotoSuccssed.
 */
public class HsnRender implements GLSurfaceView.Renderer {
    /**
     * Turns each corner from -1..1 into 0..1 texture coordinates, then applies the
     * SurfaceTexture's transform.
     */
    private static final String VERTEX_SHADER = "attribute vec4 aPos;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTex;\n"
            + "void main() {\n"
            + "    gl_Position = aPos;\n"
            + "    vTex = (uTexMatrix * vec4(aPos.xy * 0.5 + 0.5, 0.0, 1.0)).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES sTex;\n"
            + "varying vec2 vTex;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTex, vTex);\n"
            + "}\n";

    // The whole view as a triangle strip; texture coordinates follow from the positions.
    private final FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    private final float[] texMatrix = new float[16];
    private OnSurfaceCreateListener onSurfaceCreateListener;
    private HNSingleFrameListener listener;
    private SurfaceTexture surfaceTexture;
    private int program, viewWidth, viewHeight;
    /**
     * Volatile because they are written by callers and read in onDrawFrame on the GL thread.
     */
    private volatile int renderType, photoWidth, photoHeight;

    public interface OnSurfaceCreateListener {
        void onSurfaceCreate(Surface surface);
    }

    public void setOnSurfaceCreateListener(OnSurfaceCreateListener onSurfaceCreateListener) {
        // Must be set before onSurfaceCreated runs, or the Surface is never handed on.
        this.onSurfaceCreateListener = onSurfaceCreateListener;
    }

    public void setHNSingleFrameListener(HNSingleFrameListener listener) {
        this.listener = listener;
    }

    public void setRenderType(int renderType) {
        this.renderType = renderType;
    }

    public void talkPhoto(int width, int height) {
        // Height is written before width because onDrawFrame checks width. A width above 0 is seen
        // only once its height is already in place.
        photoHeight = height;
        photoWidth = width;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        // Attribute 0 is bound before linking, so it matches the index 0 used by
        // glVertexAttribPointer.
        GLES20.glBindAttribLocation(program, 0, "aPos");
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(0);
        // position(0) rewinds the buffer; put left it at the end, after all 8 floats.
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, quad.position(0));

        // An external texture's default filter is linear and its wrap is clamp-to-edge.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        // Created on the GL thread with the texture bound, so updateTexImage in onDrawFrame
        // updates this texture.
        surfaceTexture = new SurfaceTexture(texture[0]);
        if (onSurfaceCreateListener != null) {
            onSurfaceCreateListener.onSurfaceCreate(new Surface(surfaceTexture));
        }
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Any render type other than 2 leaves the view cleared.
        if (renderType != 2) {
            return;
        }
        // Takes the newest decoded picture into the texture. Its transform must be read after this
        // call, because it can change from picture to picture.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        draw();
        // The photo uses the picture just drawn. Resetting the width to 0 makes one request give
        // one photo.
        if (photoWidth > 0) {
            takePhoto(photoWidth, photoHeight);
            photoWidth = 0;
        }
    }

    private void draw() {
        // The uniform location is looked up on each draw.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Draws the picture again into a width x height frame buffer and reads it back. */
    private void takePhoto(int width, int height) {
        // ids[0] holds the framebuffer and ids[1] its colour texture; both are deleted after
        // reading.
        int[] ids = new int[2];
        GLES20.glGenFramebuffers(1, ids, 0);
        GLES20.glGenTextures(1, ids, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, ids[1], 0);
        // The viewport is set to the photo size so the quad fills the whole frame buffer.
        GLES20.glViewport(0, 0, width, height);
        draw();
        // Four bytes per RGBA pixel; 1280 x 720 needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, ids, 0);
        GLES20.glDeleteTextures(1, ids, 1);
        // The view's viewport comes back, so the next frame fills the screen again.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(pixels);
        // GL rows run bottom-up.
        Matrix flip = new Matrix();
        // A vertical flip puts the bottom-up rows the right way up.
        flip.preScale(1, -1);
        listener.takePhotoSuccssed(Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false));
    }
}
