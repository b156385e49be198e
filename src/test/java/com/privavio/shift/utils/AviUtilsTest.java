package com.privavio.shift.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AviUtils reads the first frame and the duration from the head of the card's sample AVIs. */
@RunWith(RobolectricTestRunner.class)
public class AviUtilsTest {
    private static final String CARD = "stubs/device/resources/devicestandin/card/";

    @Test
    public void frameAndDurationFromSampleAvi() {
        AviUtils.PhotoVideoData six = AviUtils.getJpegFormAvi2(CARD + "20240315102000.avi");
        assertEquals("00:03", six.time);
        assertEquals(160, six.bitmap.getWidth());
        assertEquals(120, six.bitmap.getHeight());
        assertEquals("00:01", AviUtils.getJpegFormAvi2(CARD + "20240315102100.avi").time);
        AviUtils.PhotoVideoData photo = AviUtils.getJpegFormAvi2(CARD + "20240315101500.jpeg");
        assertNull(photo.bitmap);
        assertEquals("", photo.time);
    }
}
