/*
 * Decodes H.264 straight onto a SurfaceView's surface. It reports videoDecodeSuccssed once, when
 * the first picture comes out of each decoder started by initDecoder.
 */
package com.privavio.hnsocketsingleframe.decode;

import android.media.MediaCodec;
import android.view.SurfaceView;

import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;

/**
 * H.264 decoder onto a SurfaceView. The first picture out is reported as videoDecodeSuccssed.
 */
public class MediaCodePlay extends MediaCodeSurface {
    private boolean decoded;

    public MediaCodePlay(HNSingleFrameListener listener) {
        super(listener);
    }

    public void initDecoder(SurfaceView surfaceView) {
        // Reset here so each new decoder reports its first picture again.
        decoded = false;
        initDecoder(surfaceView.getHolder().getSurface());
    }

    @Override
    protected void onPicture(int index, MediaCodec.BufferInfo info) {
        if (!decoded) {
            decoded = true;
            listener.videoDecodeSuccssed();
        }
    }
}
