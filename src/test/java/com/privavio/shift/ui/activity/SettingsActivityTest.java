package com.privavio.shift.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.privavio.shift.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The toggle shows the saved altitude hold (default on) and saves a change the launcher reads. */
    @Test
    public void toggleShowsAndSavesAltitudeHold() {
        toggle(true);
        toggle(false);
    }

    /** Opens Settings expecting the box as shown, clicks it, goes back, and starts a launcher. */
    private static void toggle(boolean shown) {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        CheckBox box = settings.get().findViewById(R.id.cb_dinggao);
        assertEquals(shown, box.isChecked());
        box.performClick();
        settings.get().findViewById(R.id.back_btn).performClick();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();
        LauncherActivity.isDinggao = shown;
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(!shown, LauncherActivity.isDinggao);
        launcher.pause().stop().destroy();
    }
}
