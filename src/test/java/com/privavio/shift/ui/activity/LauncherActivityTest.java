/*
 * Checks the launcher on a fresh start. The save folder must be absent before setup and a
 * directory after it, and the version label must read 1.0. Each of the four buttons must start its
 * own screen, which is then built from that intent and taken through its whole lifecycle.
 */
package com.privavio.shift.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** Shows the version name, creates the photo/video folder, and each button opens its screen. */
    @Test
    public void opensWithVersionFolderAndFourScreens() {
        File folder = new File(AppData.Path_Photo_Video_Save);
        // Precondition: the folder must not exist yet, so the later isDirectory check proves the
        // launcher made it.
        assertFalse(folder.exists());
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity activity = launcher.get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.verso_name)).getText().toString());
        assertTrue(folder.isDirectory());
        open(activity, R.id.jc_help, SettingChooseActivity.class);
        open(activity, R.id.jc_start, MainActivity.class);
        open(activity, R.id.jc_setttings, SettingsActivity.class);
        open(activity, R.id.jc_media, PhotoVideoChooseActivity.class);
        launcher.pause().stop().destroy();
    }

    /** Clicks the button, checks the started intent, and runs the screen it names. */
    private static void open(Activity launcher, int button, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so each call sees only this
        // button's start.
        launcher.findViewById(button).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building and then destroying the screen with the launcher's own intent catches crashes
        // anywhere in its lifecycle.
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
    }
}
