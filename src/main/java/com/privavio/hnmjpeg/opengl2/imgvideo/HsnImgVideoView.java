package com.privavio.hnmjpeg.opengl2.imgvideo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the device pictures: the background from setSurfaceBg until the first picture, then each
 * picture scaled to the view, in VR mode twice side by side. It draws on the main thread and skips
 * a picture that has been recycled (AiThread recycles the one it is given).
 */
public class HsnImgVideoView extends View {
    private Drawable bg;
    private volatile Bitmap bitmap;
    private boolean isVR = false;
    private Rect rect = new Rect();

    public HsnImgVideoView(Context context) {
        super(context);
    }

    public HsnImgVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceBg(Resources res, int id) {
        bg = res.getDrawable(id, null);
        invalidate();
    }

    /**
     * May be called from any thread.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        postInvalidate();
    }

    public void setIsVR(boolean isVR) {
        this.isVR = isVR;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = bitmap;
        if (b == null) {
            if (bg != null) {
                bg.setBounds(0, 0, getWidth(), getHeight());
                bg.draw(canvas);
            }
        } else if (!b.isRecycled()) {
            int w = isVR ? getWidth() / 2 : getWidth();
            rect.set(0, 0, w, getHeight());
            canvas.drawBitmap(b, null, rect, null);
            if (isVR) {
                rect.offset(w, 0);
                canvas.drawBitmap(b, null, rect, null);
            }
        }
    }
}
