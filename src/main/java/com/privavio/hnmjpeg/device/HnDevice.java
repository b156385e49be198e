/*
 * Links the app to a camera device. start stores the listener and view, opens the HNTCP command
 * link to the device.ip property (or its default) on port 6468, and starts the UDP receiver that
 * feeds pictures to the view. Status messages come back through tcpListener, which keeps the
 * TF-card flag and passes the status on. Photo, recording, pause, resume and VR calls go straight
 * to hnSocketMjpegUDP or the view. hnTcpSend and release need start first, because hnTcp is
 * created there.
 */
package com.privavio.hnmjpeg.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;
import com.privavio.hnmjpeg.socket.HNSocketMjpegUDP;
import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;
import com.privavio.hnsocketsingleframe.socket.HNTCP;

/**
 * The link to the camera device: HNTCP carries the commands and the status messages (TCP 6468),
 * hnSocketMjpegUDP receives the pictures and the audio (UDP 6666). The host is the device.ip
 * setting.
 */
public class HnDevice {
    /**
     * Created with the device, so setListener and setSaveMediaPath work before start.
     */
    public HNSocketMjpegUDP hnSocketMjpegUDP = new HNSocketMjpegUDP();
    private Context context;
    private HNTCP hnTcp;
    private HNMjpegListener listener;
    private HsnImgVideoView view;
    /**
     * Written in tcpListener and read by getTFCardStatus; volatile lets a caller on another thread
     * see the latest value.
     */
    private volatile boolean TFCardFlag = false;
    private int bufferNum;
    private int isTalkPhotoSize;

    /**
     * Hands the HNTCP callbacks on: the first byte of a message is the status.
     */
    private HNSingleFrameListener tcpListener = new HNSingleFrameListener() {
        @Override
        public void revDataHNSocketUDP(byte[] bytes, int length) {
        }

        @Override
        public void videoDecodeSuccssed() {
        }

        @Override
        public void takePhotoSuccssed(Bitmap bitmap) {
        }

        @Override
        public void revDataHNSocketTCP(byte[] bytes, int length, boolean flag) {
            TFCardFlag = flag;
            if (listener != null) {
                // Masking turns the signed byte into 0..255, so 0xC8 arrives as 200, not -56. The
                // message must hold at least one byte.
                listener.revDataHNSocketTCP(bytes[0] & 0xff);
            }
        }

        @Override
        public void decodeYuvSusscced(byte[] yuv, int width, int height) {
        }

        @Override
        public void createHNTCPSusscced() {
            if (listener != null) {
                // HNTCP's callback has no result code, so 0 is always passed on.
                listener.createHNTCPSusscced(0);
            }
        }
    };

    public HnDevice(Context context) {
        this.context = context;
    }

    public void start(HsnImgVideoView view, HNMjpegListener listener) {
        // The listener and view are set before the link opens, so the first callbacks and pictures
        // reach them.
        setListener(listener, view);
        // Each call creates a new HNTCP; an earlier one is not closed here.
        hnTcp = new HNTCP(System.getProperty("device.ip", "192.168.39.1"), 6468, tcpListener);
        hnTcp.start();
        hnSocketMjpegUDP.initUDP();
    }

    public void setListener(HNMjpegListener listener, HsnImgVideoView view) {
        this.listener = listener;
        this.view = view;
        hnSocketMjpegUDP.setView(view);
    }

    public void hnTcpSend(int commandId) {
        // Throws if start has not run, since hnTcp is still null.
        hnTcp.send(commandId);
    }

    public boolean getTFCardStatus() {
        return TFCardFlag;
    }

    public void release() {
        hnTcp.close();
        // Wakes HNTCP's writer, which then ends.
        hnTcp.onResume();
        hnSocketMjpegUDP.hn_UDP_release();
    }

    /**
     * Kept only; every picture is shown as it arrives.
     */
    public void setBufferNum(int bufferNum) {
        this.bufferNum = bufferNum;
    }

    public void setSaveMediaPath(String path) {
        hnSocketMjpegUDP.setPath(path);
    }

    public void setSurfaceBg(Resources res, int id) {
        // Needs a view from start or setListener; otherwise view is null.
        view.setSurfaceBg(res, id);
    }

    /**
     * Kept only.
     */
    public void setIsTalkPhotoSize(int size) {
        this.isTalkPhotoSize = size;
    }

    public void talkPhoto(boolean isTalk) {
        // False does nothing; true saves the picture currently shown.
        if (isTalk) {
            hnSocketMjpegUDP.talkPhoto();
        }
    }

    public boolean startStopRecording(boolean start) {
        // True maps to 1 and starts recording, false maps to 0 and stops it. The result is false
        // until a picture has arrived.
        return hnSocketMjpegUDP.hn_socket_video(start ? 1 : 0);
    }

    public void Resume() {
        hnSocketMjpegUDP.hn_UDP_Resume();
    }

    public void Pause() {
        hnSocketMjpegUDP.hn_UDP_Pause();
    }

    public void setIsVR(boolean isVR) {
        view.setIsVR(isVR);
    }
}
