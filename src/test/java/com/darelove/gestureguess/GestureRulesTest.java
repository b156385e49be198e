/*
 * Checks the detection and classification chain on generated pictures with a given number of dark
 * bars. A picture with none gives no detection. A picture with two bars classifies as Victory and
 * one with a single bar as ThumbUp, each with a confidence of exactly 1.
 */
package com.darelove.gestureguess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.privavio.shift.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

/** The stand-in's rule: no dark pixel is no hand; across the hand two dark runs are Victory, one ThumbUp. */
@RunWith(RobolectricTestRunner.class)
public class GestureRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Bitmap picture(int bars) throws Exception {
        // Each bar count gets its own JPEG file in the temporary folder, which is then decoded
        // back into a Bitmap.
        byte[] jpeg = Files.readAllBytes(TestSupport.barsPicture(tmp.getRoot(), bars + ".jpeg", bars).toPath());
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Detects the hand as AiThread does, crops it and classifies it; the gesture's title. */
    private String gesture(int bars) throws Exception {
        Bitmap bitmap = picture(bars);
        // Only the first detection's box is used, and the crop below relies on that box lying
        // inside the picture.
        RectF box = HandDetectionAPIModel.create(null).recognizeImage(bitmap).get(0).getLocation();
        Bitmap hand = Bitmap.createBitmap(bitmap, (int) box.left, (int) box.top,
                (int) box.width(), (int) box.height());
        Classifier.Recognition r = TFLGestureClassifier.create(null).recognizeImage(
                Bitmap.createScaledBitmap(hand, 28, 28, true)).get(0);
        assertEquals(1.0f, r.getConfidence(), 0f);
        return r.getTitle();
    }

    @Test
    public void rules() throws Exception {
        assertTrue(HandDetectionAPIModel.create(null).recognizeImage(picture(0)).isEmpty());
        assertEquals("Victory", gesture(2));
        assertEquals("ThumbUp", gesture(1));
    }
}
