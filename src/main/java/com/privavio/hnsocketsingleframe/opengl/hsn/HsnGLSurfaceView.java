/*
 * Sets up OpenGL ES 2.0 with one HsnRender. Callers reach it through getHsnRender to set its
 * listeners, render type and photo requests.
 */
package com.privavio.hnsocketsingleframe.opengl.hsn;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * GLSurfaceView (OpenGL ES 2.0) that shows the H.264 decoder's pictures through its HsnRender.
 */
public class HsnGLSurfaceView extends GLSurfaceView {
    private HsnRender hsnRender = new HsnRender();

    public HsnGLSurfaceView(Context context) {
        this(context, null);
    }

    public HsnGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must precede setRenderer, which starts the GL thread with this version.
        setEGLContextClientVersion(2);
        setRenderer(hsnRender);
    }

    public HsnRender getHsnRender() {
        return hsnRender;
    }
}
