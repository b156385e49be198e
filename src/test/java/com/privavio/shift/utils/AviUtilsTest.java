/*
 * Checks AviUtils against sample files in a card folder, resolved from the working directory.
 * getJpegFormAvi2 must return the first frame as a bitmap and the duration as text such as 00:03.
 * A JPEG input gives no bitmap and an empty time. A second case copies an AVI into a temp file
 * with a padding chunk inserted, checks that the frame is still decoded, and checks that
 * getJpegFormAvi returns the output path it was given.
 */
package com.privavio.shift.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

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

    /** A JUNK chunk after the header puts the first frame past byte 1024; it is still found. */
    @Test
    public void frameAfterPaddedHeader() throws Exception {
        byte[] avi = Files.readAllBytes(Paths.get(CARD + "20240315102000.avi"));
        File f = File.createTempFile("padded", ".avi");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(avi, 0, 0xd4);
            // Chunk id JUNK and a little-endian size of 0x7d0 = 2000, matching the zero bytes
            // written next.
            out.write(new byte[]{'J', 'U', 'N', 'K', (byte) 0xd0, 7, 0, 0});
            out.write(new byte[2000]);
            out.write(avi, 0xd4, avi.length - 0xd4);
        }
        assertEquals(120, AviUtils.getJpegFormAvi2(f.getPath()).bitmap.getHeight());
        assertEquals(f.getPath() + ".jpeg", AviUtils.getJpegFormAvi(f.getPath(), f.getPath() + ".jpeg"));
    }
}
