/*
 * Feeds HNSocketMjpegUDP hand-built packets of a JPEG cut into three fragments. A picture appears
 * only when fragments 0, 1 and 2 arrive in that order. Recording is refused before any picture and
 * afterwards writes the picture bytes unchanged under MJPEG. The AAC decoder accepts input before
 * it is set up.
 */
package com.privavio.hnmjpeg.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privavio.hnmjpeg.voice.AACDecoderUtil;
import com.privavio.shift.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;

/** Joining the 0x03 fragments of a picture, and recording only once a picture has come. */
@RunWith(RobolectricTestRunner.class)
public class HNSocketMjpegUDPTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final HNSocketMjpegUDP udp = new HNSocketMjpegUDP();

    /** Fragment i of 3 of the picture, with its 9-byte header. */
    private static byte[] fragment(byte[] jpeg, int i) {
        // Rounds up so that three pieces cover the whole JPEG; for a 1000-byte file each piece is
        // 334 bytes and the last gets 332.
        int size = (jpeg.length + 2) / 3;
        int from = i * size, to = Math.min(jpeg.length, from + size);
        byte[] p = new byte[9 + to - from];
        // Byte 0 is the type 0x03, byte 3 the fragment index and byte 4 the fragment count; bytes
        // 1, 2 and 5 to 8 stay zero.
        p[0] = 0x03;
        p[3] = (byte) i;
        p[4] = 3;
        System.arraycopy(jpeg, from, p, 9, to - from);
        return p;
    }

    private void feed(byte[] jpeg, int... order) {
        for (int i : order) {
            byte[] p = fragment(jpeg, i);
            udp.onPacket(p, p.length);
        }
    }

    @Test
    public void joinsFragmentsInOrderOnly() throws Exception {
        byte[] jpeg = Files.readAllBytes(TestSupport.barsPicture(tmp.getRoot(), "p.jpeg", 1).toPath());
        // Out of order (0, then 2, then 1), the fragments must not produce a picture.
        feed(jpeg, 0, 2, 1);
        assertNull(udp.bitmap);
        feed(jpeg, 0);
        // A fragment 1 of 3 with only five bytes, shorter than the 9-byte header, follows the 0
        // above, and the 1 and 2 after it still give no picture.
        udp.onPacket(new byte[]{0x03, 0, 0, 1, 3}, 5);
        feed(jpeg, 1, 2);
        assertNull(udp.bitmap);
        feed(jpeg, 0, 1, 2);
        assertEquals(640, udp.bitmap.getWidth());
        assertEquals(480, udp.bitmap.getHeight());
    }

    /** Audio handed to the decoder before it is set up is dropped, not thrown; it sets up for 16 kHz AAC. */
    @Test
    public void aacDecoder() {
        AACDecoderUtil aac = new AACDecoderUtil();
        aac.decode(new byte[16], 0, 16);
        assertTrue(aac.prepare());
        aac.stop();
    }

    @Test
    public void recordsOnlyAfterFirstPicture() throws Exception {
        byte[] jpeg = Files.readAllBytes(TestSupport.barsPicture(tmp.getRoot(), "p.jpeg", 2).toPath());
        udp.setPath(tmp.getRoot().getPath());
        // With no picture yet, recording is refused and no MJPEG folder is created.
        assertFalse(udp.hn_socket_video(1));
        assertFalse(tmp.getRoot().toPath().resolve("MJPEG").toFile().exists());
        feed(jpeg, 0, 1, 2);
        assertTrue(udp.hn_socket_video(1));
        feed(jpeg, 0, 1, 2);
        // The first file in the MJPEG folder must hold exactly the JPEG bytes fed after recording
        // began.
        byte[] raw = Files.readAllBytes(tmp.getRoot().toPath().resolve("MJPEG").toFile().listFiles()[0].toPath());
        assertTrue(Arrays.equals(jpeg, raw));
    }
}
