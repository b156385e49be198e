package com.privavio.shift;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's Application in the tests (robolectric.properties). Robolectric's native graphics abort
 * the JVM ("Class not found: java/nio/FloatBuffer") when the first file decodes of a run are made
 * by several threads at once, as the media lists do; one decode here comes first.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        super.onCreate();
        File file = new File(getCacheDir(), "first.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        BitmapFactory.decodeFile(file.getPath());
    }
}
