package com.darelove.gestureguess;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside gesture library's hand detector, whose TensorFlow Lite model cannot
 * run here. Rule: the dark pixels (luminance below 64) of a light picture are one hand, reported
 * as their bounding box ("hand", confidence 1.0); no dark pixel, no hand.
 */
public class HandDetectionAPIModel implements Classifier {

    public static Classifier create(AssetManager assetManager) throws IOException {
        return new HandDetectionAPIModel();
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int left = w, top = h, right = -1, bottom = -1;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            if (isDark(p)) {
                left = Math.min(left, i % w);
                right = Math.max(right, i % w);
                top = Math.min(top, i / w);
                bottom = Math.max(bottom, i / w);
            }
        }
        List<Recognition> result = new ArrayList<>();
        if (right >= 0) {
            // right and bottom are exclusive, so the box crops inside the bitmap.
            result.add(new Recognition("hand", 1.0f, new RectF(left, top, right + 1, bottom + 1)));
        }
        return result;
    }

    /** Dark: luminance below 64. */
    static boolean isDark(int p) {
        return (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000 < 64;
    }
}
