package com.privavio.shift;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests: lets the app's threads and main looper run together, and makes pictures. */
public final class TestSupport {

    /** Runs the main looper for ms of both its own clock and real time, so device threads go on too. */
    public static void run(long ms) {
        waitFor(ms, () -> false);
    }

    /** Runs as run() does until the condition holds; false when ms passed without it. */
    public static boolean waitFor(long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Writes a 640x480 JPEG: white, with the given number of black bars standing in the middle. */
    public static File barsPicture(File folder, String name, int bars) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < bars; i++) {
            canvas.drawRect(200 + i * 120, 120, 260 + i * 120, 400, black);
        }
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
