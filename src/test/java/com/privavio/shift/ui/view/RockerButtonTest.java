package com.privavio.shift.ui.view;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.privavio.shift.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The joystick built with its four attributes: 120x80 track, 48x48 thumb, so a 16 px travel. */
@RunWith(RobolectricTestRunner.class)
public class RockerButtonTest {
    private RockerButton rocker;

    @Before
    public void setUp() {
        rocker = new RockerButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rockerExtra, "@mipmap/aibg")
                .addAttribute(R.attr.rockerIsVertical, "false")
                .addAttribute(R.attr.rockerThumb, "@mipmap/shift_photo")
                .addAttribute(R.attr.rockerTrack, "@mipmap/help_en").build());
        rocker.measure(0, 0);
        rocker.layout(0, 0, rocker.getMeasuredWidth(), rocker.getMeasuredHeight());
    }

    /** Sends one touch (none when action is -1), draws, and returns the stick values x, y. */
    private int[] touch(int action, float x, float y) {
        if (action >= 0) {
            rocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        rocker.draw(new Canvas(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)));
        return new int[] {rocker.getmOffsetx(), rocker.getmOffsety()};
    }

    /** Right of and above the centre gives x, y above 128; beyond the track it stays on the rim; release recentres. */
    @Test
    public void stickFollowsTouch() {
        assertArrayEquals(new int[] {128, 128}, touch(-1, 0, 0));
        assertArrayEquals(new int[] {208, 200}, touch(MotionEvent.ACTION_DOWN, 70, 30));
        assertArrayEquals(new int[] {248, 128}, touch(MotionEvent.ACTION_MOVE, 300, 40));
        assertArrayEquals(new int[] {128, 128}, touch(MotionEvent.ACTION_UP, 300, 40));
    }

    /** sertype(true) puts the thumb at the bottom (y 0) and a release then keeps y. */
    @Test
    public void verticalTypeKeepsY() {
        rocker.sertype(true);
        assertArrayEquals(new int[] {128, 0}, touch(-1, 0, 0));
        touch(MotionEvent.ACTION_DOWN, 70, 30);
        assertArrayEquals(new int[] {128, 200}, touch(MotionEvent.ACTION_UP, 70, 30));
    }
}
