package com.privavio.shift.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.privavio.shift.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The trim bar built with its attributes. The only pictures at hand make the bar (120x80) little
 * longer than the thumb (48x48), so forward touches land far out along the axis, past the thumb.
 */
@RunWith(RobolectricTestRunner.class)
public class MyctrlbarTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private Myctrlbar bar;

    @Before
    public void setUp() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        for (int id : new int[] {R.raw.btn_turn, R.raw.btn_middle}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.privavio.shift/" + id),
                    new ShadowMediaPlayer.MediaInfo());
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private void build(boolean vertical) {
        bar = new Myctrlbar(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctrlbarBar, "@mipmap/help_en")
                .addAttribute(R.attr.ctrlbarThumb, "@mipmap/shift_photo")
                .addAttribute(R.attr.ctrlbarVertical, String.valueOf(vertical)).build());
        bar.measure(0, 0);
        bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
    }

    /** Taps n times at (x, y); returns getcutnum. */
    private int tap(int n, float x, float y) {
        for (int i = 0; i < n; i++) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        return bar.getcutnum();
    }

    /** The sounds started so far: t for btn_turn, m for btn_middle; each must be playing. */
    private String played() {
        StringBuilder s = new StringBuilder();
        for (MediaPlayer p : players) {
            assertTrue(p.isPlaying());
            s.append(shadowOf(p).getSourceResId() == R.raw.btn_middle ? 'm' : 't');
        }
        return s.toString();
    }

    /** Vertical: below the thumb steps forward, above steps back, the middle step sounds apart, held at 0. */
    @Test
    public void verticalStepsOnY() {
        build(true);
        assertEquals(11, tap(1, 0, 1000));
        assertEquals(10, tap(1, 1000, 0));
        assertEquals(0, tap(12, 1000, 0));
        assertEquals("tm" + "t".repeat(12), played());
    }

    /** Horizontal: right of the thumb steps forward, held at 20; left of it steps back. */
    @Test
    public void horizontalStepsOnX() {
        build(false);
        assertEquals(20, tap(12, 1000, 0));
        assertEquals(19, tap(1, 0, 1000));
        assertEquals("t".repeat(13), played());
    }
}
