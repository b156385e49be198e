package com.darelove.gestureguess;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside gesture library's gesture classifier, whose TensorFlow Lite model
 * cannot run here. The bitmap is the hand alone (AiThread crops it and scales it to 28x28). Rule:
 * count the separate dark runs (luminance below 64) across the row a tenth of the way down; two
 * are "Victory", one is "ThumbUp", each with confidence 1.0; any other count gives no result.
 */
public class TFLGestureClassifier implements Classifier {

    public static Classifier create(AssetManager assetManager) throws IOException {
        return new TFLGestureClassifier();
    }

    @Override
    public List<Recognition> recognizeImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int[] row = new int[w];
        bitmap.getPixels(row, 0, w, 0, bitmap.getHeight() / 10, w, 1);
        int runs = 0;
        boolean dark = false;
        for (int p : row) {
            boolean d = HandDetectionAPIModel.isDark(p);
            if (d && !dark) {
                runs++;
            }
            dark = d;
        }
        List<Recognition> result = new ArrayList<>();
        RectF all = new RectF(0, 0, w, bitmap.getHeight());
        if (runs == 2) {
            result.add(new Recognition("Victory", 1.0f, all));
        } else if (runs == 1) {
            result.add(new Recognition("ThumbUp", 1.0f, all));
        }
        return result;
    }
}
