/*
 * Drives the DarwView drawing pad with made-up MotionEvents and checks what it records and how it
 * replays. Each test builds a pad, measures it and attaches a Listener that counts or collects its
 * callbacks. It then feeds a stroke and draws to a bitmap canvas while waiting for the replay to
 * call onmyStop. The first test checks the kept points, the headings passed to onSelected, the
 * replay time and a single stop. The second checks a pad made without attributes, and that
 * shortening the point list mid-replay ends the replay.
 */
package com.privavio.shift.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.privavio.shift.R;
import com.privavio.shift.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DarwViewTest {

    /** A stroke keeps its rightward points; release replays them every 150 ms with headings, then stops. */
    @Test
    public void strokeIsRecordedAndReplayed() {
        DarwView pad = new DarwView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.darwBackground, "@mipmap/help_en")
                .addAttribute(R.attr.darwFly, "@mipmap/shift_photo").build());
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the pad picks its own size.
        pad.measure(0, 0);
        pad.layout(0, 0, pad.getMeasuredWidth(), pad.getMeasuredHeight());
        List<Double> headings = new ArrayList<>();
        // A one-element array, because the anonymous Listener can only change state through an
        // effectively final reference.
        int[] stops = {0};
        pad.setListener(new DarwView.Listener() {
            public void onSelected(double angle) {
                headings.add(angle);
            }

            public void onmyStop() {
                stops[0]++;
            }
        });
        // Measured against the last kept x, the two points at x 25 are not to the right of 30, so
        // they are dropped. The down point at 10 is not stored either, which leaves the five
        // points asserted below.
        int[][] stroke = {{10, 40}, {20, 40}, {30, 50}, {25, 50}, {25, 60}, {40, 40}, {50, 30}, {60, 30}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, stroke[i][0], stroke[i][1], 0));
        }
        StringBuilder points = new StringBuilder();
        for (MyPoint p : pad.getPointList()) {
            points.append(p.m_x).append(',').append(p.m_y).append(' ');
        }
        assertEquals("20,40 30,50 40,40 50,30 60,30 ", points.toString());

        Canvas canvas = new Canvas(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
        long start = System.currentTimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 30, 0));
        assertTrue(TestSupport.waitFor(10000, () -> {
            pad.draw(canvas);
            return stops[0] > 0;
        }));
        // Five headings at 150 ms each need at least 750 ms from release to stop.
        assertTrue(System.currentTimeMillis() - start >= 5 * 150);
        // atan2(10, -10) is 3π/4, the value expected for the second and third headings.
        double up = Math.atan2(10, -10);
        assertEquals(Arrays.asList(0.0, up, up, Math.PI, Math.PI), headings);
        // After a further TestSupport.run(400) the count must still be 1, so the stop fires once.
        TestSupport.run(400);
        assertEquals(1, stops[0]);
    }

    /** Made in code with only a context, the pad measures, draws and replays; a list cut short mid-replay ends it. */
    @Test
    public void codeMadePadAndShortenedReplay() {
        DarwView pad = new DarwView(RuntimeEnvironment.getApplication());
        pad.measure(0, 0);
        int[] ticks = {0, 0};
        pad.setListener(new DarwView.Listener() {
            public void onSelected(double angle) {
                ticks[0]++;
            }

            public void onmyStop() {
                ticks[1]++;
            }
        });
        for (int x = 10; x <= 70; x += 10) {
            int action = x == 10 ? MotionEvent.ACTION_DOWN : x == 70 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 40, 0));
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
        assertTrue(TestSupport.waitFor(10000, () -> {
            pad.draw(canvas);
            return ticks[0] >= 2;
        }));
        assertEquals(0, ticks[1]);
        // Removes indices 1 to 4 of the list that getPointList returns while the replay is under
        // way; the test then expects onmyStop.
        pad.getPointList().subList(1, 5).clear();
        assertTrue(TestSupport.waitFor(10000, () -> ticks[1] > 0));
    }
}
