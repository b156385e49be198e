/*
 * Receives an H.264 stream as numbered UDP fragments on local port 6666, rebuilds each frame and
 * feeds it to one of three decoder setups, chosen by which initUDP overload runs; it also sends
 * short command packets back and can record the stream to an MP4 file. A receive thread
 * reassembles fragments and hands each whole frame to fengbao. fengbao either decodes it at once
 * or, when setBufferNum gave a nonzero size, queues a copy. A java.util.Timer posts a message to
 * handler every 33 ms, or every 25 or 40 ms when the queue drifts, and each tick updates the frame
 * rate, decodes at most one queued frame and refreshes the status text. video_decode passes
 * nothing on until an SPS arrives and, while recording, appends frames to abc.h264, which
 * hn_socket_video turns into an MP4. setBufferNum must come before initUDP, and hn_UDP_release
 * stops the thread, timer, decoders and socket.
 */
package com.privavio.hnsocketsingleframe.socket;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.h264.H264TrackImpl;
import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;
import com.privavio.hnsocketsingleframe.R;
import com.privavio.hnsocketsingleframe.decode.MediaCodePhoto;
import com.privavio.hnsocketsingleframe.decode.MediaCodePlay;
import com.privavio.hnsocketsingleframe.decode.MediaCodePlayOpenGL;
import com.privavio.hnsocketsingleframe.decode.MediaCodeSurface;
import com.privavio.hnsocketsingleframe.opengl.hsn.HsnGLSurfaceView;
import com.privavio.hnsocketsingleframe.opengl.hsn.HsnRender;
import com.privavio.hnsocketsingleframe.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class HNSocketSingleFrameUDP {
    private String TAG = "HNSocketSingleFrameUDP";
    private MediaCodePhoto mediaCodePhoto;
    private MediaCodePlay mediaCodePlay;
    private MediaCodePlayOpenGL mediaCodePlayOpenGL;
    /**
     * Shared instance returned by getHNSocketSingleFrameUDP, created on the first call.
     */
    private static HNSocketSingleFrameUDP hnSocketSingleFrameUDP;
    private SurfaceView surface;
    private TextView tv_rev_state, tv_rev_display;
    private Context context;

    private SendUDPThread sendUDPThread;

    private DatagramSocket socket = null;
    /**
     * Base directory for recordings. Each initUDP overload resets it to the external storage
     * directory plus the app name, so setPath only lasts if it is called after initUDP.
     */
    private String Path;

    /**
     * The multicast lock is held only around each single receive or send call, not for the whole
     * session.
     */
    private WifiManager.MulticastLock lock;
    private WifiManager manager;

    /**
     * A receive loop runs only while it is the thread stored here, so starting a newer one makes
     * the older loop stop after its current receive returns.
     */
    private Thread thread;

    /**
     * isplay decides whether incoming fragments are assembled at all, and hn_UDP_Pause clears it;
     * isRev keeps the receive loop alive until hn_UDP_release clears it.
     */
    private boolean isplay = true, isRev = true;
    /**
     * Delay in milliseconds before the first timer tick after initUDP or resume.
     */
    private int delay_time = 200;

    /**
     * Carries whole reassembled frames from the receive thread to the handler's thread. It exists
     * only when frame_number was nonzero at initUDP time; while it is null, frames are decoded
     * directly on the receive thread.
     */
    private Queue<byte[]> videoQueue = null;

    /**
     * Set when the first SPS reaches video_decode; pause and release clear it, so decoding waits
     * for a fresh SPS.
     */
    private boolean is_sps_pps_ready = false;
    /**
     * Recording armed by hn_socket_video(1) and disarmed by hn_socket_video(0).
     */
    private boolean is_video_flag = false;
    /**
     * Becomes true once the first SPS or PPS after arming has started a fresh abc.h264, so the
     * file always opens with a parameter set.
     */
    private boolean is_video_i_ready_flag = false;

    private Handler msghandler;

    /**
     * Command bytes read by SendUDPThread; only the first three ever go into a packet.
     */
    private byte[] send_udp_state = new byte[10];
    private Timer timer;
    /**
     * Current tick period in milliseconds: 33 normally, or 40 or 25 while the queue is low or
     * high.
     */
    private int decode_time = 33;
    private TimerTask task;
    /**
     * Frames received in the last 30-tick window, shown in the status text; fps1 counts the window
     * in progress.
     */
    private int fps = 0;
    private int fps1 = 0;//帧率计算变量
    /**
     * Frames received since the last hn_UDP_release; it also gates hn_UDP_Resume.
     */
    private int cur = 0;
    /**
     * Counts ticks to mark each 30-tick frame-rate window and wraps to 0 at 6000.
     */
    private int fps_sec_flag = 0;
    /**
     * Target queue depth from setBufferNum; 0 means no queue.
     */
    private int frame_number = 0;
    private MediaCodeSurface mediaCodeSurface;
    private HsnGLSurfaceView hsnGLSurfaceView;
    /**
     * True while the tick period is 40 or 25 ms instead of 33.
     */
    private boolean is_frame_time_flag = false;

    /**
     * The field initialiser of handler uses the no-argument Handler constructor, which binds to
     * the calling thread's Looper. The first call must therefore come from a thread that has a
     * Looper, and that thread then runs all handler work.
     */
    public static HNSocketSingleFrameUDP getHNSocketSingleFrameUDP() {
        if (hnSocketSingleFrameUDP == null) {
            hnSocketSingleFrameUDP = new HNSocketSingleFrameUDP();
        }
        return hnSocketSingleFrameUDP;
    }

    /**
     * SurfaceView mode: MediaCodePlay renders to the surface and MediaCodePhoto decodes the same
     * frames for stills. Their decoders are set up 100 ms later on msghandler, while the receive
     * thread starts at once.
     */
    public void initUDP(Context context, Handler msghandler, SurfaceView surface, HNSingleFrameListener frameListener) {
        this.context = context;
        this.surface = surface;
        this.msghandler = msghandler;
        Path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name);

        mediaCodePlay = new MediaCodePlay(frameListener);
        mediaCodePhoto = new MediaCodePhoto(frameListener);

        msghandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaCodePlay.initDecoder(surface);
                mediaCodePhoto.initDecoder();
            }
        }, 100);

        initUDP();
    }

    /**
     * OpenGL mode with MediaCodePlayOpenGL as the only decoder, set up before the receive thread
     * starts; no surface is passed here.
     */
    public void initUDP(Context context, HNSingleFrameListener frameListener) {
        this.context = context;
        Path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name);

        mediaCodePlayOpenGL = new MediaCodePlayOpenGL(frameListener);
        mediaCodePlayOpenGL.initDecoder();
        initUDP();
    }


    /**
     * HsnGLSurfaceView mode: MediaCodeSurface is set up only when the renderer reports its Surface
     * through the callback below.
     */
    public void initUDP(Context context, HsnGLSurfaceView hsnGLSurfaceView, HNSingleFrameListener frameListener) {
        this.context = context;
        this.hsnGLSurfaceView = hsnGLSurfaceView;
        Path = Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name);

        mediaCodeSurface = new MediaCodeSurface(frameListener);
        hsnGLSurfaceView.getHsnRender().setHNSingleFrameListener(frameListener);
        hsnGLSurfaceView.getHsnRender().setOnSurfaceCreateListener(new HsnRender.OnSurfaceCreateListener() {
            @Override
            public void onSurfaceCreate(Surface surface) {
                // Only the SurfaceView overload sets the surface field, so on the shared instance
                // this skips the GL decoder setup once that mode has been used.
                if (HNSocketSingleFrameUDP.this.surface == null) {
                    hsnGLSurfaceView.getHsnRender().setRenderType(2);
                    mediaCodeSurface.initDecoder(surface);
                    Log.d(TAG, "onSurfaceCreate: ");
                }
            }
        });

        initUDP();
    }

    /**
     * Shared tail of every overload. It makes the queue if a buffer size was set, prepares the
     * multicast lock and the H264 folder, starts the receive thread and schedules the first tick
     * 200 ms out.
     */
    private void initUDP() {
        // setBufferNum must run before this; a later call changes the rate checks but never
        // creates the queue.
        if (frame_number != 0) {
            videoQueue = new ConcurrentLinkedQueue<>();
        }

        manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("test wifi");
        File file = new File(Path + "/H264");
        if (!file.exists()) {
            file.mkdirs();
        }
        // Each fragment has a 9-byte header: byte 0 must be 0x03, byte 3 is the fragment index
        // starting at 0, and byte 4 is the fragment count. Indices must arrive as 0, 1, 2, ... and
        // their payloads are appended to pre_data. For example, a frame split into three fragments
        // with count 3 is passed on after index 2, and a one-fragment frame (index 0, count 1) is
        // passed on at once.
        Runnable mreceive = new Runnable() {

            @Override
            public void run() {
                int len = 0;
                int flag = -1; // index of the last fragment taken; -1: no frame being assembled
                // data holds one datagram of up to 64000 bytes; pre_data holds one reassembled
                // frame of up to 500000 bytes.
                byte[] data = new byte[64000];
                byte[] pre_data = new byte[500000];
                isRev = true;
                isplay = true;

                try {
                    while (true) {
                        // The same bound socket is used both to receive and, through
                        // SendUDPThread, to send. If binding fails, this thread ends and nothing
                        // is received.
                        socket = new DatagramSocket(6666);
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                DatagramPacket packages = new DatagramPacket(data, data.length);
                // Closing the socket in hn_UDP_release makes a blocked receive throw; the catch
                // below absorbs it, and then this condition ends the loop.
                while (isRev == true && thread == Thread.currentThread()) {
                    try {
                        lock.acquire();
                        try {
                            socket.receive(packages);
                        } finally {
                            lock.release();
                        }
                        // The buffer is reused for every packet, so only the first getLength bytes
                        // belong to the current one.
                        data = packages.getData();
                        byte[] b = new byte[20];
                        System.arraycopy(data, 0, b, 0, 20);
                        Log.d("fff", "video_decode: " + UIUtils.byte2hex(b));

                        // Packets with another first byte, and every packet while paused, are
                        // ignored without touching the frame being assembled.
                        if (data[0] == 0x03 && isplay) {
                            int payload = packages.getLength() - 9;
                            if (payload < 0) {
                                // fragment shorter than its header: drop the frame being assembled
                                flag = -1;
                                len = 0;
                                continue;
                            }
                            // Index 0 is exempt because it resets len to 0, and a single payload
                            // of at most 63991 bytes always fits.
                            if ((data[3] & 0xff) != 0 && payload > pre_data.length - len) {
                                // frame larger than the assembly buffer: drop it
                                flag = -1;
                                len = 0;
                                continue;
                            }
                            // Index 0 always starts a new frame and discards any partial one.
                            if ((data[3] & 0xff) == 0) {
                                flag = data[3] & 0xff;
                                len = 0;
                                System.arraycopy(data, 9, pre_data, len, packages.getLength() - 9);
                                len += (packages.getLength() - 9);
                            } else if ((data[3] & 0xff) == flag + 1) {
                                flag = (data[3] & 0xff);
                                System.arraycopy(data, 9, pre_data, len, packages.getLength() - 9);
                                len += (packages.getLength() - 9);
                            } else {
                                // out-of-order fragment: drop the frame being assembled
                                flag = -1;
                                len = 0;
                                continue;
                            }

                            // This also runs after index 0, so a count of 1 completes the frame on
                            // its first fragment. fengbao receives pre_data itself, which is
                            // reused for the next frame right after this call.
                            if ((data[4] & 0xff) == flag + 1) {
                                fengbao(pre_data, len);
                                flag = -1;
                                len = 0;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread = new Thread(mreceive);
        thread.start();
        startTimer(delay_time, 33);


    }


    /**
     * Runs on the receive thread with one whole frame in data[0..len). With a queue it stores a
     * copy, because the receive thread reuses the array; without one it decodes right here. It
     * also counts the frame toward cur and the frame-rate window. Byte 1 of the frame is shown as
     * flag in the status line.
     */
    public void fengbao(byte[] data, int len) {
        fps1++;
        cur++;
        if (videoQueue != null) {
            byte[] b_queue = new byte[len];
            System.arraycopy(data, 0, b_queue, 0, len);
            videoQueue.add(b_queue);
        } else {
            video_decode(data, len);
        }

        int flag = data[1] & 0xff;
        // The TextView is updated through handler, so the change runs on handler's thread rather
        // than the receive thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (tv_rev_state != null)
                    tv_rev_state.setText("接受数据：" + "len=" + len + "  flag=" + flag + " fps=" + fps);
            }
        });

        Log.d("aaa", "run: rev socket接受数据：" + "len=" + len + "  flag=" + flag + " fps=" +fps);
    }

    /**
     * Sends a frame to exactly one decoder setup: MediaCodePlayOpenGL if it exists, otherwise
     * MediaCodeSurface, otherwise both MediaCodePlay and MediaCodePhoto. It runs on the receive
     * thread when there is no queue, and on handler's thread when there is one.
     */
    public void video_decode(byte[] data, int len) {
        Log.d("ccc", "video_decode: " + len);
        // Byte 4 is the NAL header after a 4-byte start code. Type 7 is SPS and type 8 is PPS. All
        // other frames, PPS too, are dropped until the first SPS has been seen.
        if (((data[4] & 0x1f) == 7) & (!is_sps_pps_ready)) {
            if(mediaCodePlayOpenGL!=null){
                mediaCodePlayOpenGL.onFrame(data, 0, len);
            }else if(mediaCodeSurface!=null){
                mediaCodeSurface.onFrame(data, 0, len);
            }else{
                mediaCodePlay.onFrame(data, 0, len);
                mediaCodePhoto.onFrame(data, 0, len);
            }
            is_sps_pps_ready = true;
        } else if (is_sps_pps_ready & ((data[4] & 0x1f) == 7 | (data[4] & 0x1f) == 8)) {
            if(mediaCodePlayOpenGL!=null){
                mediaCodePlayOpenGL.onFrame(data, 0, len);
            }else if(mediaCodeSurface!=null){
                mediaCodeSurface.onFrame(data, 0, len);
            }else{
                mediaCodePlay.onFrame(data, 0, len);
                mediaCodePhoto.onFrame(data, 0, len);
            }

            if (is_video_flag == true) {
                if (is_video_i_ready_flag == false) {
                    UIUtils.deleteFile(Path + "/H264/abc.h264");
                    UIUtils.deleteFile(Path + "/abc.mp4");
                    write(Path + "/H264/abc.h264", data, 0, len);
                    is_video_i_ready_flag = true;
                } else {
                    write(Path + "/H264/abc.h264", data, 0, len);
                }
            }
            Log.d("ccc", "run: is_sps_pps_read:" + is_sps_pps_ready);
        } else if (is_sps_pps_ready) {
            if(mediaCodePlayOpenGL!=null){
                mediaCodePlayOpenGL.onFrame(data, 0, len);
            }else if(mediaCodeSurface!=null){
                mediaCodeSurface.onFrame(data, 0, len);
            }else{
                mediaCodePlay.onFrame(data, 0, len);
                mediaCodePhoto.onFrame(data, 0, len);
            }

            if (is_video_flag == true && is_video_i_ready_flag == true) {
                write(Path + "/H264/abc.h264", data, 0, len);
            }
        }
    }

    /**
     * sendbyte must be at most 10 bytes long, and bytes past its length keep their earlier values.
     * One command packet is then sent on a new SendUDPThread.
     */
    public void send_UDP_data(byte[] sendbyte) {
        for (int i = 0; i < sendbyte.length; i++) {
            send_udp_state[i] = sendbyte[i];
        }
        sendUDPThread = null;
        sendUDPThread = new SendUDPThread();
        sendUDPThread.interrupt();
        sendUDPThread.start();
    }

    /**
     * Fills the first three command bytes for modes 0, 1 and 2, while any other value keeps the
     * previous command. The command is then sent five times, each copy on its own thread, so the
     * copies may leave in any order.
     */
    public void send_UDP_data(int open) {
        if (open == 0) {
            send_udp_state[0] = 1;
            send_udp_state[1] = 1;
            send_udp_state[2] = 16;
        } else if (open == 1) {
            send_udp_state[0] = 2;
            send_udp_state[1] = 1;
            send_udp_state[2] = 32;
        } else if (open == 2) {
            send_udp_state[0] = 2;
            send_udp_state[1] = 0;
            send_udp_state[2] = 32;
        }
        for (int i = 0; i < 5; i++) {
            sendUDPThread = null;
            sendUDPThread = new SendUDPThread();
            sendUDPThread.interrupt();
            sendUDPThread.start();
        }

    }

    /**
     * Sends mode 0 at 100 ms and mode 1 at 200 ms, five copies each. The socket must already be
     * bound by initUDP; otherwise SendUDPThread logs an error and sends nothing.
     */
    public void send_UDP_open_signalframe() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send_UDP_data(0);
            }
        }, 100);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send_UDP_data(1);
            }
        }, 200);
    }

    public void setHsnGLSurfaceView(HsnGLSurfaceView hsnGLSurfaceView) {
        this.hsnGLSurfaceView = hsnGLSurfaceView;
    }

    /**
     * Handles each timer tick on the thread that created the instance. fps_sec_flag counts ticks,
     * and every 30th tick copies fps1 into fps, which is about one second at 33 ms. 6000 is a
     * multiple of 30, so wrapping there keeps the windows aligned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 520756:
                    fps_sec_flag++;
                    if (fps_sec_flag % 30 == 0) {
                        fps = fps1;
                        fps1 = 0;
                        if (fps_sec_flag == 6000) {
                            fps_sec_flag = 0;
                        }
                    }

                    // These checks apply only with a queue and a buffer size of at least 3. For
                    // example, with frame_number = 5, ticks slow to 40 ms when the queue is at or
                    // below 3 and speed up to 25 ms at 8 or more. Ticks return to 33 ms once the
                    // queue holds 6 or more after slowing, or 6 or fewer after speeding up.
                    if (videoQueue != null && videoQueue.size() != 0 && frame_number >= 3) {
                        if ((videoQueue.size() <= frame_number - 2) & (!is_frame_time_flag)) {
                            stopTimer();
                            startTimer(0, 40);
                            is_frame_time_flag = true;
                            decode_time = 40;
                            Log.e("aaa", "handleMessage: 11111");
                        } else if ((videoQueue.size() >= frame_number + 3) & (!is_frame_time_flag)) {
                            stopTimer();
                            startTimer(0, 25);
                            is_frame_time_flag = true;
                            decode_time = 25;
                            Log.e("aaa", "handleMessage: 22222");
                        } else if (is_frame_time_flag & (decode_time == 40 ? frame_number + 1 <= videoQueue.size()
                                : videoQueue.size() <= frame_number + 1)) {
                            stopTimer();
                            startTimer(0, 33);
                            is_frame_time_flag = false;
                            decode_time = 33;
                            Log.e("aaa", "handleMessage: 33333");
                        }
                    }

                    // At most one frame is decoded per tick, so the tick period sets playback
                    // speed: 33 ms gives about 30 frames per second, 25 ms gives 40, and 40 ms
                    // gives 25.
                    if (videoQueue != null) {
                        if (videoQueue.size() > 0) {
                            byte[] data = videoQueue.poll();
                            if (data != null) {
                                video_decode(data, data.length);
                                Log.d("aaa", "handleMessage: " + fps_sec_flag);
                            }
                        }
                    }
                    // Signal strength and link speed are read again on every tick for the status
                    // line.
                    WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifi_service.getConnectionInfo();
                    int wifiRssi = wifiInfo.getRssi();
                    int speed = wifiInfo.getLinkSpeed();

                    // Without a queue, the display shows a size of 0.
                    if (tv_rev_display != null && videoQueue != null) {
                        tv_rev_display.setText("display cur=" + cur
                                + "\tqueue.size:" + videoQueue.size()
                                + "\twifiRssi:" + wifiRssi
                                + " decode_time:" + decode_time + "ms"
                                + " speed:" + speed);
                    } else if (tv_rev_display != null) {
                        tv_rev_display.setText("display cur=" + cur
                                + "\tqueue.size:" + 0
                                + "\twifiRssi:" + wifiRssi
                                + " decode_time:" + decode_time + "ms"
                                + " speed:" + speed);
                    }

                    break;


                default:
                    break;
            }
        }
    };

    /**
     * A TimerTask can be scheduled only once, so this must run only while task is null. Each rate
     * change above calls stopTimer first, which nulls both fields so that new ones are made here.
     * The task runs on the Timer thread and only posts a message, so all tick work happens on
     * handler's thread.
     */
    private void startTimer(long delay_time, long decode_time) {
        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new TimerTask() {        //周期性执行此TimerTask类
                @Override
                public void run() {
                    //将定时器信息发送给Handler，处理信息。
                    Message message = new Message();
                    message.what = 520756;
                    handler.sendMessage(message);
                }
            };
        }
        timer.schedule(task, delay_time, decode_time); //按所设置的decode_time毫秒周期定时。
    }

    /**
     * A cancelled Timer drops its pending ticks and cannot be reused, hence both references are
     * nulled.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Must be called before initUDP for a queue to exist. Values of 1 or 2 keep the queue but
     * leave the tick fixed at 33 ms, because rate changes need at least 3.
     */
    public void setBufferNum(int num) {
        this.frame_number = num;
    }

    /**
     * Sets photo_codec_flag on the GL decoder, or on MediaCodePhoto when that flag is not already
     * set. Otherwise, if an HsnGLSurfaceView was given, it has the renderer capture at the size
     * MediaCodeSurface reports.
     */
    public void hn_socket_photo() {
        if (mediaCodePlayOpenGL != null) {
            mediaCodePlayOpenGL.photo_codec_flag = true;
        } else if (mediaCodePhoto != null && !mediaCodePhoto.photo_codec_flag) {
            mediaCodePhoto.photo_codec_flag = true;
        } else if (hsnGLSurfaceView != null) {
            hsnGLSurfaceView.getHsnRender().talkPhoto(mediaCodeSurface.getVideoWidth(), mediaCodeSurface.getVideoHeight());
        }

    }

    /**
     * This returns false and does nothing until an SPS has been seen. Passing 1 arms recording.
     * Passing 0 while recording stops it and converts abc.h264 into an MP4 named by the current
     * time after 50 ms, on a thread of its own.
     */
    public boolean hn_socket_video(int video) {
        if (is_sps_pps_ready) {
            File file = new File(Path + "/H264");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (is_video_flag == true & video == 0) {
                is_video_flag = false;
                // Clearing this makes the next recording start a fresh abc.h264 at its first
                // parameter set.
                is_video_i_ready_flag = false;
                // The conversion runs on a new thread so handler's thread is not held up while
                // abc.h264 is read. The MP4 name is the current time in milliseconds, taken when
                // this delayed runnable runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String mp4_name = System.currentTimeMillis() + ".mp4";
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                H264toMP4(Path + "/" + mp4_name, Path + "/H264/abc.h264", "", false);
                            }
                        }).start();
                    }
                }, 50);
            } else if (video == 1) {
                is_video_flag = true;
            }
            return is_sps_pps_ready;
        }
        return false;
    }

    /**
     * Redirects both abc.h264 and the MP4 output. Each initUDP overload resets Path, so call this
     * afterwards.
     */
    public void setPath(String path) {
        this.Path = path;
        File file = new File(Path + "/H264");
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public String getPath() {
        return Path;
    }

    public void hn_UDP_Resume() {
        // Resume is skipped until at least 20 frames have been received since the last release,
        // unless the stream was paused.
        if (cur < 20 && isplay) {
            return;
        }

        // Only the SurfaceView mode acts on resume; the GL and Surface modes do nothing here.
        if (mediaCodePlayOpenGL != null) {

        } else if (mediaCodeSurface != null) {
        } else {
            if (mediaCodePlay != null) {
                mediaCodePlay.release();
            }

            if (mediaCodePhoto != null) {
                mediaCodePhoto.release();
            }
            // The decoders are rebuilt 50 ms after release, and isplay is set only then, so
            // fragments are ignored until the new decoders exist. Pause cleared is_sps_pps_ready,
            // so decoding restarts at the next SPS.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaCodePlay.initDecoder(surface);
                    mediaCodePhoto.initDecoder();
                    isplay = true;
                }
            }, 50);
            // Pause stopped the timer; this check keeps a task that is still scheduled from being
            // scheduled twice.
            if (timer == null) {
                startTimer(delay_time, 33);
            }
            Log.d("aaa", "run: onResume111111");
        }


    }

    /**
     * SurfaceView mode only. The receive thread ignores fragments, the next SPS is awaited again
     * and ticks stop, so frames already queued stay in the queue until resume.
     */
    public void hn_UDP_Pause() {
        if (mediaCodePlayOpenGL != null) {

        } else if (mediaCodeSurface != null) {
        } else {
            isplay = false;
            is_sps_pps_ready = false;
            stopTimer();
        }

    }

    /**
     * isRev ends the receive loop, and closing the socket unblocks its pending receive. Dropping
     * the queue lets a later initUDP build a new one if a buffer size is set. is_video_flag is not
     * touched, so an armed recording stays armed.
     */
    public void hn_UDP_release() {
        cur = 0;
        isRev = false;
        is_sps_pps_ready = false;
        if (mediaCodePlay != null) {
            mediaCodePlay.release();
        }

        if (mediaCodePhoto != null) {
            mediaCodePhoto.release();
        }

        if (mediaCodePlayOpenGL != null) {
            mediaCodePlayOpenGL.release();
        }

        if (mediaCodeSurface != null) {
            mediaCodeSurface.release();
        }

        stopTimer();
        if (videoQueue != null) {
            videoQueue.clear();
            videoQueue = null;
        }

        if (socket != null)
            socket.close();
    }

    /**
     * Appends len bytes from data[start..] to the end of the file and creates the file if needed.
     * Nothing is written unless external storage is mounted, and errors are only printed.
     */
    public void write(String path, byte[] data, int start, int len) {

        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File file = new File(path);
                File dirFile = new File(file.getAbsolutePath());
                if (!dirFile.exists()) {
                    dirFile.createNewFile();
                }
                try (RandomAccessFile raf = new RandomAccessFile(dirFile, "rw")) {
                    raf.seek(dirFile.length());
                    raf.write(data, start, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Muxes a raw H.264 stream, plus an AAC stream when acc_flag is true, into an MP4 at mp4_Path
     * with mp4parser. The tracks go into a Movie, DefaultMp4Builder builds the box container, and
     * the container is written through the file's channel. Failures are printed, and the output
     * stream is closed in every case.
     */
    public void H264toMP4(String mp4_Path, String h264_path, String acc_path, boolean acc_flag) {
        Movie m = null;
        FileOutputStream fos = null;
        try {
            H264TrackImpl h264Track = new H264TrackImpl(new FileDataSourceImpl(h264_path));
            if (acc_flag == false) {//判断是否有音频
                m = new Movie();
                m.addTrack(h264Track);

            } else {
                AACTrackImpl aacTrack = new AACTrackImpl(new FileDataSourceImpl(acc_path));
                m = new Movie();
                m.addTrack(h264Track);
                m.addTrack(aacTrack);
            }


            Container out = new DefaultMp4Builder().build(m);
            fos = new FileOutputStream(mp4_Path);
            FileChannel fc = fos.getChannel();
            out.writeContainer(fc);
            for (Track track : m.getTracks()) {
                track.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Sends one 4-byte command packet from the receiving socket to port 6666 of the host named by
     * the device.ip system property. The bytes are state[0], state[1], their sum truncated to a
     * byte, and state[2]. For mode 0 (1, 1, 16) that gives 01 01 02 10, and for mode 1 (2, 1, 32)
     * it gives 02 01 03 20.
     */
    public class SendUDPThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                if (socket == null) {
                    Log.e("aaa", "send_udp: socket=null");
                    return;
                }
                InetAddress serverAddress = InetAddress
                        .getByName(System.getProperty("device.ip", "192.168.39.1"));// device address, from the device.ip setting
                byte data_send[] = new byte[4];
                DatagramPacket package_send = new DatagramPacket(data_send,
                        data_send.length, serverAddress, 6666);
                data_send[0] = send_udp_state[0];
                data_send[1] = send_udp_state[1];
                // data_send starts zeroed, so after the loop byte 2 is byte 0 plus byte 1.
                for (int i = 0; i < 2; i++) {
                    data_send[2] = (byte) (data_send[2] + data_send[i]);
                }
                data_send[3] = (byte) (send_udp_state[2]);
                Log.d("aaa", "send_udp: " + UIUtils.byte2hex(data_send));
                package_send.setData(data_send);
                lock.acquire();
                try {
                    socket.send(package_send);
                } finally {
                    lock.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Either view may be null; both status updates check for null before writing.
     */
    public void setTEXT(TextView tv_rev_state, TextView tv_rev_display) {
        this.tv_rev_state = tv_rev_state;
        this.tv_rev_display = tv_rev_display;
    }
}
