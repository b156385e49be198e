package com.privavio.hnsocketsingleframe.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;

/**
 * H.264 decoder onto a given Surface (with none, into buffers). After each frame in, every picture
 * the decoder has ready is taken out and passed to onPicture, which subclasses fill in.
 */
public class MediaCodeSurface {
    // Configured size; the output format's size replaces it where the decoder reports one.
    protected static final int WIDTH = 1280, HEIGHT = 720;
    protected HNSingleFrameListener listener;
    protected MediaCodec mediaCodec;
    private volatile MediaFormat outputFormat = new MediaFormat();

    public MediaCodeSurface(HNSingleFrameListener listener) {
        this.listener = listener;
    }

    public synchronized void initDecoder(Surface surface) {
        try {
            mediaCodec = MediaCodec.createDecoderByType("video/avc");
            mediaCodec.configure(MediaFormat.createVideoFormat("video/avc", WIDTH, HEIGHT), surface, null, 0);
            mediaCodec.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void onFrame(byte[] buf, int offset, int length) {
        try {
            int index = mediaCodec.dequeueInputBuffer(10000);
            if (index >= 0) {
                mediaCodec.getInputBuffer(index).put(buf, offset, length);
                mediaCodec.queueInputBuffer(index, 0, length, System.nanoTime() / 1000, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while ((index = mediaCodec.dequeueOutputBuffer(info, 10000)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    outputFormat = mediaCodec.getOutputFormat();
                } else if (index >= 0) {
                    try {
                        onPicture(index, info);
                    } finally {
                        // Renders to the surface if there is one; without one, true is ignored.
                        mediaCodec.releaseOutputBuffer(index, true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Called for each picture out, before its buffer goes back to the decoder. */
    protected void onPicture(int index, MediaCodec.BufferInfo info) {
    }

    public synchronized void release() {
        try {
            mediaCodec.stop();
            mediaCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getFormat(String key, int value) {
        MediaFormat format = outputFormat;
        return format.containsKey(key) ? format.getInteger(key) : value;
    }

    public int getVideoWidth() {
        return getFormat(MediaFormat.KEY_WIDTH, WIDTH);
    }

    public int getVideoHeight() {
        return getFormat(MediaFormat.KEY_HEIGHT, HEIGHT);
    }
}
