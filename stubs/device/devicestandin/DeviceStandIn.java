package devicestandin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera device, which is not rebuilt. It listens on TCP 6468. To the latest
 * connection it sends the TF-card status message 06 01 c0 60 (card present), then each status
 * asked for as a one-byte message; every message is one write, 200 ms after the one before.
 * To that peer's address, UDP port 6666, it streams the JPEG files of a folder in a loop at 10
 * pictures a second as 0x03 fragments, and the AAC ADTS frames of tone.aac (16 kHz mono) as 0x04
 * packets, one each 64 ms.
 * A packet is a 9-byte header and up to 8192 bytes: byte 0 the type, byte 1 the picture number
 * (low 8 bits), byte 3 the fragment index from 0, byte 4 the fragment count (1 for audio), the
 * other bytes 0.
 * Run: java devicestandin.DeviceStandIn JPEG_FOLDER [FTP_FOLDER]; each line of standard input is
 * a status byte in hex (01, 03, 04, 10, 11). It runs until killed.
 */
public class DeviceStandIn {
    private static final int FRAGMENT = 8192;
    private final File jpegFolder;
    private final List<byte[]> pictures = new ArrayList<>();
    private final List<byte[]> audio = new ArrayList<>();
    private ServerSocket server;
    private DatagramSocket udp;
    private ScheduledExecutorService timer;
    private volatile Socket client;
    private int picture, frame;

    public DeviceStandIn(File jpegFolder) {
        this.jpegFolder = jpegFolder;
    }

    /**
     * Reads the folder's *.jpg and *.jpeg files, in name order, and starts listening and
     * streaming.
     */
    public void start() throws IOException {
        File[] files = jpegFolder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (f.getName().toLowerCase().matches(".*\\.jpe?g")) {
                    pictures.add(Files.readAllBytes(f.toPath()));
                }
            }
        }
        try (InputStream in = DeviceStandIn.class.getResourceAsStream("tone.aac")) {
            byte[] aac = in.readAllBytes();
            int i = 0;
            while (i + 7 <= aac.length) {
                // ADTS frame length: 13 bits from header byte 3
                int n = ((aac[i + 3] & 3) << 11) | ((aac[i + 4] & 0xff) << 3) | ((aac[i + 5] & 0xff) >> 5);
                if (n < 7) {
                    break;
                }
                audio.add(Arrays.copyOfRange(aac, i, Math.min(i + n, aac.length)));
                i += n;
            }
        }
        udp = new DatagramSocket();
        server = new ServerSocket(6468);
        new Thread(this::accept).start();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleAtFixedRate(this::sendPicture, 0, 100, TimeUnit.MILLISECONDS);
        timer.scheduleAtFixedRate(this::sendAudio, 0, 64, TimeUnit.MILLISECONDS);
    }

    /**
     * Sends one status byte to the latest connection; false if there is none or it failed.
     */
    public boolean sendStatus(int status) {
        return send(new byte[]{(byte) status});
    }

    public void stop() throws IOException {
        timer.shutdownNow();
        server.close();
        if (client != null) {
            client.close();
        }
        udp.close();
    }

    private void accept() {
        try {
            while (true) {
                client = server.accept();
                send(new byte[]{0x06, 0x01, (byte) 0xc0, 0x60});
            }
        } catch (IOException e) {
            // stopped
        }
    }

    private synchronized boolean send(byte[] message) {
        Socket s = client;
        if (s == null) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(message);
            out.flush();
            // HNTCP takes each read as one message
            Thread.sleep(200);
            return true;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    private void sendPicture() {
        Socket s = client;
        if (s == null || pictures.isEmpty()) {
            return;
        }
        byte[] jpeg = pictures.get(picture % pictures.size());
        int count = (jpeg.length + FRAGMENT - 1) / FRAGMENT;
        for (int i = 0; i < count; i++) {
            packet(s.getInetAddress(), 0x03, i, count, jpeg, i * FRAGMENT, Math.min(FRAGMENT, jpeg.length - i * FRAGMENT));
        }
        picture++;
    }

    private void sendAudio() {
        Socket s = client;
        if (s == null || audio.isEmpty()) {
            return;
        }
        byte[] a = audio.get(frame++ % audio.size());
        packet(s.getInetAddress(), 0x04, 0, 1, a, 0, a.length);
    }

    private void packet(InetAddress to, int type, int index, int count, byte[] data, int offset, int length) {
        byte[] p = new byte[9 + length];
        p[0] = (byte) type;
        p[1] = (byte) picture;
        p[3] = (byte) index;
        p[4] = (byte) count;
        System.arraycopy(data, offset, p, 9, length);
        try {
            udp.send(new DatagramPacket(p, p.length, to, 6666));
        } catch (IOException e) {
            // no receiver yet
        }
    }

    public static void main(String[] args) throws Exception {
        DeviceStandIn device = new DeviceStandIn(new File(args[0]));
        device.start();
        if (args.length > 1) {
            FtpStandIn.start(new File(args[1]), 21);
        }
        System.out.println("Device stand-in: TCP 6468, stream to UDP 6666. Type a status byte in hex.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                device.sendStatus(Integer.parseInt(line.trim(), 16));
            }
        }
    }
}
