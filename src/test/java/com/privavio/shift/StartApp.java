/*
 * Starts DeviceStandIn on the card folder under stubs and takes LauncherActivity through its
 * Robolectric setup. It then lets the main looper and the device threads run for three seconds,
 * prints the text of every shown TextView in tree order, and saves the decor view as a PNG.
 * Teardown destroys the activity before the device stops.
 */
package com.privavio.shift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privavio.shift.ui.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import devicestandin.DeviceStandIn;

/**
 * The app's start, not a test: runs the device stand-in on this machine, starts LauncherActivity in
 * Robolectric connected to it, prints the texts on the screen and saves target/launcher.png.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        DeviceStandIn device = new DeviceStandIn(new File("stubs/device/resources/devicestandin/card"));
        device.start();
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Gives the device threads time to reach the launcher, in both looper time and wall time,
        // before the screen is read.
        TestSupport.run(3000);
        View root = launcher.get().getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's current laid-out size. PNG is lossless, so the quality
        // value of 100 has no effect.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        launcher.pause().stop().destroy();
        device.stop();
    }

    /**
     * Walks the tree depth first, so texts print in layout order. isShown is false when the view
     * or any of its ancestors is hidden, so texts under a hidden parent are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
