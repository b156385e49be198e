package com.darelove.gestureguess;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/**
 * Stand-in for the outside gesture library's Classifier, whose TensorFlow Lite models cannot run
 * here. HandDetectionAPIModel and TFLGestureClassifier compute a plain rule from the pixels instead.
 */
public interface Classifier {

    List<Recognition> recognizeImage(Bitmap bitmap);

    /**
     * One result: a title, a confidence from 0 to 1 and a box in the input bitmap's pixels.
     */
    class Recognition {
        private final String title;
        private final Float confidence;
        private final RectF location;

        public Recognition(String title, Float confidence, RectF location) {
            this.title = title;
            this.confidence = confidence;
            this.location = location;
        }

        public String getTitle() {
            return title;
        }

        public Float getConfidence() {
            return confidence;
        }

        public RectF getLocation() {
            return location;
        }

        @Override
        public String toString() {
            return title + " (" + confidence + ") " + location;
        }
    }
}
