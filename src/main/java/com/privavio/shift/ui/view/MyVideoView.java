package com.privavio.shift.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that always measures to WIDTH x HEIGHT, which LookPhotoActivity sets to the display
 * size, so the video fills the screen.
 */
public class MyVideoView extends VideoView {
    public static int WIDTH;
    public static int HEIGHT;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(WIDTH, HEIGHT);
    }
}
