package com.privavio.hnsocketsingleframe.socket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;
import com.privavio.shift.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** HNSocketSingleFrameUDP as a caller uses it, fed real UDP fragments on 127.0.0.1:6666; HNTCP's writer. */
@RunWith(RobolectricTestRunner.class)
public class HNSocketSingleFrameUDPTest {
    /**
     * Frames with NAL headers 0x67 and 0x68; the stream tests send them first because nothing is
     * decoded before an SPS.
     */
    private static final byte[] SPS = frame(0x67, 1), PPS = frame(0x68, 2);
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The copy-on-write lists and the atomic counter let the test thread poll results while the
     * callbacks add to them.
     */
    private final List<byte[]> yuv = new CopyOnWriteArrayList<>();
    private final List<Bitmap> photos = new CopyOnWriteArrayList<>();
    private final AtomicInteger shown = new AtomicInteger();
    private final HNSingleFrameListener listener = new HNSingleFrameListener() {
        public void revDataHNSocketUDP(byte[] bytes, int length) {}
        public void videoDecodeSuccssed() { shown.incrementAndGet(); }
        public void takePhotoSuccssed(Bitmap bitmap) { photos.add(bitmap); }
        public void revDataHNSocketTCP(byte[] bytes, int length, boolean TFCardFlag) {}
        public void decodeYuvSusscced(byte[] bytes, int width, int height) {
            // Keeps only the first 12 bytes, the size of a test frame, so each entry can be
            // compared with the frame that produced it.
            yuv.add(Arrays.copyOf(bytes, 12));
        }
        public void createHNTCPSusscced() {}
    };
    private HNSocketSingleFrameUDP udp;
    private DatagramSocket out;

    @Before
    public void setUp() throws Exception {
        // Its pictures: the frame in, then room for a 1280x720 YUV picture.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64000,
                1280 * 720 * 3 / 2, (in, out) -> out.put(in).position(out.limit())));
        // Clears the static singleton by reflection, so that getHNSocketSingleFrameUDP builds a
        // fresh instance rather than returning the one released in the previous test's tearDown.
        Field single = HNSocketSingleFrameUDP.class.getDeclaredField("hnSocketSingleFrameUDP");
        single.setAccessible(true);
        single.set(null, null);
        udp = HNSocketSingleFrameUDP.getHNSocketSingleFrameUDP();
        out = new DatagramSocket();
    }

    @After
    public void tearDown() {
        udp.hn_UDP_release();
        out.close();
    }

    /** Live stream to the view: its first picture is reported once; hn_socket_photo gives one photo. */
    @Test
    public void liveStreamOnSurfaceViewAndPhoto() {
        // This mode renders to a SurfaceView and reports shown pictures through
        // videoDecodeSuccssed.
        udp.initUDP(context, new Handler(Looper.getMainLooper()), new SurfaceView(context), listener);
        started();
        send(SPS, 5);
        send(PPS, 5);
        send(frame(0x65, 3), 5);
        assertTrue(TestSupport.waitFor(10000, () -> shown.get() > 0));
        TestSupport.run(300);
        // After 300 ms more of main-looper time the count is still 1, so the first picture is
        // reported once, not once per frame.
        assertEquals(1, shown.get());
        udp.hn_socket_photo();
        // A non-IDR slice (0x41) answers the photo request, and the photo has the 720-line height
        // of the configured decoder output.
        send(frame(0x41, 4), 5);
        assertTrue(TestSupport.waitFor(10000, () -> photos.size() == 1));
        assertEquals(720, photos.get(0).getHeight());
    }

    /** Paused and resumed before twenty frames came: the stream plays again. */
    @Test
    public void resumeBeforeTwentyFrames() {
        udp.initUDP(context, new Handler(Looper.getMainLooper()), new SurfaceView(context), listener);
        started();
        udp.hn_UDP_Pause();
        udp.hn_UDP_Resume();
        // Runs the main looper for 200 ms between the resume and the first frame.
        TestSupport.run(200);
        send(SPS, 5);
        send(PPS, 5);
        send(frame(0x65, 3), 5);
        assertTrue(TestSupport.waitFor(10000, () -> shown.get() > 0));
    }

    /** With port 6666 taken, the receive thread ends instead of spinning. */
    @Test
    public void portTaken() throws Exception {
        // Holding 6666 with a test socket makes the library's bind fail; the receive thread, read
        // by reflection, must then end within five seconds.
        try (DatagramSocket taken = new DatagramSocket(6666)) {
            udp.initUDP(context, listener);
            Field f = HNSocketSingleFrameUDP.class.getDeclaredField("thread");
            f.setAccessible(true);
            Thread receiver = (Thread) f.get(udp);
            receiver.join(5000);
            assertFalse(receiver.isAlive());
        }
    }

    /** A command sent just as HNTCP's writer found its queue empty is still written. */
    @Test
    public void commandSentAsWriterPauses() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            byte[] command = "TIME".getBytes();
            // The first onPause call sends the command before the writer really pauses; the server
            // must still get all four bytes within the five-second read timeout, or readFully
            // throws.
            HNTCP tcp = new HNTCP("127.0.0.1", server.getLocalPort(), listener) {
                private boolean first = true;

                @Override
                public void onPause() {
                    if (first) {
                        first = false;
                        send(command);
                    }
                    super.onPause();
                }
            };
            tcp.start();
            Socket s = server.accept();
            s.setSoTimeout(5000);
            byte[] got = new byte[command.length];
            new DataInputStream(s.getInputStream()).readFully(got);
            assertArrayEquals(command, got);
            tcp.close();
        }
    }

    /** Stream to YUV: every frame reaches decodeYuvSusscced; hn_socket_photo gives one photo. */
    @Test
    public void streamToYuvAndPhoto() {
        udp.initUDP(context, listener);
        started();
        byte[] slice = frame(0x65, 3), next = frame(0x41, 4);
        send(SPS, 5);
        send(PPS, 5);
        send(slice, 5);
        // Waits until the slice is the last YUV entry; the list must then hold exactly SPS, PPS
        // and slice, since the copying codec passes every frame through, parameter sets included.
        decodedUpTo(slice);
        assertArrayEquals(new byte[][] {SPS, PPS, slice}, yuv.toArray());
        udp.hn_socket_photo();
        // Two more frames after one photo request give exactly one photo, while each frame still
        // reaches the YUV callback, for five entries in all.
        send(next, 5);
        send(next, 5);
        assertTrue(TestSupport.waitFor(10000, () -> yuv.size() == 5));
        assertEquals(1, photos.size());
        assertEquals(720, photos.get(0).getHeight());
    }

    /** Record: the frames between hn_socket_video(1) and (0) become an MP4 with one video track, off the main thread. */
    @Test
    public void record() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread[] muxer = new Thread[1];
        // The subclass records which thread runs H264toMP4, so the test can check that muxing
        // happens off the main thread and can join it.
        udp = new HNSocketSingleFrameUDP() {
            @Override
            public void H264toMP4(String mp4, String h264, String aac, boolean withAac) {
                muxer[0] = Thread.currentThread();
                super.H264toMP4(mp4, h264, aac, withAac);
            }
        };
        udp.initUDP(context, listener);
        started();
        // The first pass of the sample (SPS, PPS and ten pictures, 12 frames) arrives before
        // recording; received(12) waits until all of them are taken in.
        sendSample();
        received(12);
        // Recording is accepted because an SPS has arrived; the second pass, counted to 24, is
        // what gets recorded.
        assertTrue(udp.hn_socket_video(1));
        sendSample();
        received(24);
        assertTrue(udp.hn_socket_video(0));
        File[] mp4 = new File[1];
        // mp4() returns the file only when exactly one .mp4 file exists in udp.getPath().
        assertTrue(TestSupport.waitFor(10000, () -> (mp4[0] = mp4(udp.getPath())) != null));
        assertNotSame(Looper.getMainLooper().getThread(), muxer[0]);
        // Joining the muxer thread ensures the file is finished before it is parsed.
        muxer[0].join(10000);
        Movie movie = MovieCreator.build(mp4[0].getPath());
        assertEquals(1, movie.getTracks().size());
        assertEquals("vide", movie.getTracks().get(0).getHandler());
        // The file holds ten samples, one for each picture of the recorded pass; the SPS and PPS
        // are not counted among them.
        assertEquals(10, movie.getTracks().get(0).getSamples().size());
    }

    /** Commands: mode 0 then mode 1 go to device.ip:6666, here back to the library's own socket. */
    @Test
    public void openSignalFrameCommands() {
        udp.initUDP(context, listener);
        started();
        udp.send_UDP_open_signalframe();
        TestSupport.run(1000);
        // Takes characters 14 to 24 of each fff log message, drops those starting with 00 and
        // keeps the distinct rest, which should be the two command headers in the order they were
        // sent.
        List<String> got = ShadowLog.getLogsForTag("fff").stream().map(l -> l.msg.substring(14, 25))
                .filter(s -> !s.startsWith("00")).distinct().collect(Collectors.toList());
        assertEquals(Arrays.asList("01 01 02 10", "02 01 03 20"), got);
    }

    /** Nothing is decoded, and recording is refused, before the first SPS. */
    @Test
    public void nothingBeforeFirstSps() {
        udp.initUDP(context, listener);
        started();
        byte[] slice = frame(0x65, 3);
        // A non-IDR frame and a PPS sent before any SPS are taken in (received(2)) but produce no
        // YUV output, and recording is refused.
        send(frame(0x41, 4), 12);
        send(PPS, 12);
        received(2);
        assertFalse(udp.hn_socket_video(1));
        send(SPS, 12);
        send(slice, 12);
        decodedUpTo(slice);
        // The PPS sent before the SPS never shows up, so only the SPS and the slice appear.
        assertArrayEquals(new byte[][] {SPS, slice}, yuv.toArray());
    }

    /** A frame whose fragments come out of order, or with one shorter than the header, is dropped. */
    @Test
    public void brokenFramesDropped() {
        udp.initUDP(context, listener);
        started();
        byte[] last = frame(0x41, 5);
        send(SPS, 6);
        // Frame 3 sent as fragment 1 then fragment 0 is out of order and dropped.
        send(frame(0x41, 3), 6, 1, 0);
        // Frame 4 starts with fragment 0, the 5-byte packet below interrupts it, and its late
        // fragment 1 is dropped as well.
        send(frame(0x41, 4), 6, 0);
        packet(new byte[] {3, 0, 0, 1, 2});
        send(frame(0x41, 4), 6, 1);
        send(last, 6);
        decodedUpTo(last);
        assertArrayEquals(new byte[][] {SPS, last}, yuv.toArray());
    }

    /** setBufferNum(5): ticks go to 25 ms at >= 8 queued, back to 33 ms at <= 6, and to 40 ms at <= 3. */
    @Test
    public void pacingQueue() {
        List<String> ticks = new ArrayList<>();
        // A buffer target of 5 sets the queue sizes at which the tick interval changes.
        udp.setBufferNum(5);
        // Intercepts the status text and reduces each update to "queue size/decode time", for
        // example "9/25".
        udp.setTEXT(null, new TextView(context) {
            @Override
            public void setText(CharSequence text, BufferType type) {
                super.setText(text, type);
                ticks.add(text.toString()
                        .replaceAll(".*queue.size:(\\d+).*decode_time:(\\d+).*", "$1/$2"));
            }
        });
        udp.initUDP(context, listener);
        started();
        send(SPS, 12);
        // Nine frames, ids 3 to 11, plus the SPS make the ten queued frames counted below.
        for (int i = 3; i < 12; i++) {
            send(frame(0x41, i), 12);
        }
        received(10); // the main looper, and so the ticks, stand still until all ten are queued
        TestSupport.run(1500);
        // The expected run gives the queue size and tick interval of each update as the queue
        // drains from nine frames to zero.
        assertTrue(String.join(" ", ticks), String.join(" ", ticks)
                .contains("9/25 8/25 7/25 6/25 5/33 4/33 3/33 2/40 1/40 0/40"));
    }

    /** A 12-byte frame: start code, NAL header, and an id. */
    private static byte[] frame(int nal, int id) {
        // Bytes 0 to 3 are the start code 00 00 00 01, byte 4 is the NAL header and bytes 5 to 11
        // repeat the id.
        byte[] f = new byte[12];
        f[3] = 1;
        f[4] = (byte) nal;
        Arrays.fill(f, 5, 12, (byte) id);
        return f;
    }

    /** Sends the frame in fragments of size bytes, those given (all, if none) in that order. */
    private void send(byte[] frame, int size, int... order) {
        // The count rounds up: a 12-byte frame at size 5 gives three fragments of 5, 5 and 2
        // bytes.
        int count = (frame.length + size - 1) / size;
        for (int n = 0; n < (order.length == 0 ? count : order.length); n++) {
            // Byte 4 always carries the full fragment count, even when order sends only some of
            // the fragments.
            int i = order.length == 0 ? n : order[n], len = Math.min(size, frame.length - i * size);
            byte[] p = new byte[9 + len];
            p[0] = 3;
            p[3] = (byte) i;
            p[4] = (byte) count;
            System.arraycopy(frame, i * size, p, 9, len);
            packet(p);
        }
    }

    private void packet(byte[] p) {
        try {
            out.send(new DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(), 6666));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** sample.h264 (64x48, SPS, PPS and 10 pictures), one fragmented frame per NAL unit. */
    private void sendSample() throws IOException {
        byte[] h264 = getClass().getResourceAsStream("sample.h264").readAllBytes();
        // Splits at 3- or 4-byte start codes; ISO-8859-1 maps each byte to one char so the bytes
        // survive, and each NAL unit is resent with a 4-byte start code in 500-byte fragments.
        for (String nal : new String(h264, ISO_8859_1).split("\0?\0\0\1")) {
            if (!nal.isEmpty()) {
                send(("\0\0\0\1" + nal).getBytes(ISO_8859_1), 500);
            }
        }
    }

    private static File mp4(String folder) {
        File[] files = new File(folder).listFiles((dir, name) -> name.endsWith(".mp4"));
        // Null unless exactly one .mp4 file is present, so the caller keeps polling while none has
        // been written.
        return files != null && files.length == 1 ? files[0] : null;
    }

    /** Lets the 100 ms decoder setup run; waits until the library's socket takes a non-video probe. */
    private void started() {
        TestSupport.run(200);
        // One-byte probes are sent until the library logs under fff, which shows its socket is
        // receiving.
        assertTrue(TestSupport.waitFor(10000, () -> {
            packet(new byte[1]);
            return !ShadowLog.getLogsForTag("fff").isEmpty();
        }));
    }

    private void decodedUpTo(byte[] frame) {
        assertTrue(TestSupport.waitFor(10000,
                () -> !yuv.isEmpty() && Arrays.equals(frame, yuv.get(yuv.size() - 1))));
    }

    /** Waits, without running the main looper, until this many frames have been taken in. */
    private static void received(int frames) {
        // Counts aaa log lines beginning "run: rev", one for each frame taken in, polling every 50
        // ms for at most 200 tries (10 s); on timeout it returns silently and leaves the failure
        // to the caller's later assertions.
        for (int i = 0; i < 200 && ShadowLog.getLogsForTag("aaa").stream()
                .filter(l -> l.msg.startsWith("run: rev")).count() < frames; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
