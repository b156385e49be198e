package com.privavio.hnmjpeg.socket;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.maiml.ffmpeglibrary.FFmpeg;
import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;
import com.privavio.hnmjpeg.voice.AACDecoderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Arrays;

/**
 * Receives the device's stream on UDP port 6666. A picture comes as 0x03 fragments framed as in
 * HNSocketSingleFrameUDP (9-byte header, byte 3 the fragment index from 0, byte 4 the count),
 * joined into one JPEG. An audio packet (0x04, same header) carries one AAC ADTS frame.
 */
public class HNSocketMjpegUDP {
    private String TAG = "HNSocketMjpegUDP";
    /**
     * The latest picture. AiThread may recycle it.
     */
    public volatile Bitmap bitmap;
    /**
     * Audio packets go to the decoder only while this is set.
     */
    public volatile boolean isVoice = true;

    private volatile HsnImgVideoView view;
    private volatile DatagramSocket socket;
    private AACDecoderUtil aacDecoderUtil;
    private String Path;
    private volatile boolean isplay = true, isRev = true;
    private byte[] pre_data = new byte[500000];
    // flag is the index of the last fragment joined, -1 when no picture is being joined
    private int flag = -1, len = 0;
    private byte[] jpeg;
    private FileOutputStream videoOut;
    private File videoFile;
    private long videoStart;
    private int videoFrames;

    public void initUDP() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new DatagramSocket(6666);
                } catch (IOException e) {
                    Log.e(TAG, "UDP 6666", e);
                    return;
                }
                byte[] data = new byte[64000];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                while (isRev) {
                    try {
                        socket.receive(packet);
                        onPacket(data, packet.getLength());
                    } catch (Exception e) {
                        Log.e(TAG, "receive", e);
                    }
                }
                // release may have come before the socket was made
                socket.close();
            }
        }).start();
    }

    void onPacket(byte[] data, int length) {
        int payload = length - 9;
        if (data[0] == 0x04) {
            if (isVoice && payload > 0) {
                if (aacDecoderUtil == null) {
                    aacDecoderUtil = new AACDecoderUtil();
                    aacDecoderUtil.start();
                }
                aacDecoderUtil.decode(data, 9, payload);
            }
            return;
        }
        if (data[0] != 0x03 || !isplay) {
            return;
        }
        int index = data[3] & 0xff;
        if (payload < 0 || (index != 0 && (index != flag + 1 || payload > pre_data.length - len))) {
            // shorter than its header, out of order, or too large: drop the picture being joined
            flag = -1;
            len = 0;
            return;
        }
        if (index == 0) {
            len = 0;
        }
        flag = index;
        System.arraycopy(data, 9, pre_data, len, payload);
        len += payload;
        if ((data[4] & 0xff) == flag + 1) {
            show(pre_data, len);
            flag = -1;
            len = 0;
        }
    }

    private void show(byte[] data, int length) {
        Bitmap b = BitmapFactory.decodeByteArray(data, 0, length);
        if (b == null) {
            return;
        }
        byte[] picture = Arrays.copyOf(data, length);
        synchronized (this) {
            jpeg = picture;
            if (videoOut != null) {
                try {
                    videoOut.write(picture);
                    videoFrames++;
                } catch (IOException e) {
                    Log.e(TAG, "record", e);
                }
            }
        }
        bitmap = b;
        if (view != null) {
            view.setBitmap(b);
        }
    }

    public void setView(HsnImgVideoView view) {
        this.view = view;
    }

    public void setPath(String path) {
        this.Path = path;
    }

    /**
     * Writes the picture being shown, as the device sent it, to <Path>/<millis>.jpeg.
     */
    public void talkPhoto() {
        byte[] picture = jpeg;
        if (picture == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(Path + "/" + System.currentTimeMillis() + ".jpeg")) {
            out.write(picture);
        } catch (IOException e) {
            Log.e(TAG, "talkPhoto", e);
        }
    }

    /**
     * Returns false and does nothing until a picture has arrived. 1 starts appending the pictures
     * to one raw MJPEG file in <Path>/MJPEG; 0 stops, and FFmpeg then makes <Path>/<millis>.mp4 of
     * it at the rate the pictures came, on a thread of its own. The MP4 is made in <Path>/MJPEG
     * and moved when complete.
     */
    public synchronized boolean hn_socket_video(int video) {
        if (jpeg == null) {
            return false;
        }
        try {
            if (video == 1 && videoOut == null) {
                videoStart = System.currentTimeMillis();
                videoFrames = 0;
                videoFile = new File(Path + "/MJPEG/" + videoStart + ".mjpeg");
                videoFile.getParentFile().mkdirs();
                videoOut = new FileOutputStream(videoFile);
            } else if (video == 0 && videoOut != null) {
                videoOut.close();
                videoOut = null;
                final File raw = videoFile;
                final long millis = System.currentTimeMillis();
                final String fps = videoFrames * 1000L + "/" + Math.max(1, millis - videoStart);
                final File mp4 = new File(raw.getParent(), millis + ".mp4");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        FFmpeg.getsInstance().executeCommand(new String[]{"ffmpeg", "-y", "-f", "mjpeg",
                                "-framerate", fps, "-i", raw.getPath(), "-pix_fmt", "yuv420p", mp4.getPath()});
                        mp4.renameTo(new File(Path, mp4.getName()));
                        raw.delete();
                    }
                }).start();
            }
        } catch (IOException e) {
            Log.e(TAG, "hn_socket_video", e);
        }
        return true;
    }

    /**
     * Pictures are dropped, so not shown, until hn_UDP_Resume.
     */
    public void hn_UDP_Pause() {
        isplay = false;
    }

    public void hn_UDP_Resume() {
        isplay = true;
    }

    public void hn_UDP_release() {
        isRev = false;
        if (socket != null) {
            socket.close();
        }
        if (aacDecoderUtil != null) {
            aacDecoderUtil.stop();
        }
    }
}
