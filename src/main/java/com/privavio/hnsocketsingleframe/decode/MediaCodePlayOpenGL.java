package com.privavio.hnsocketsingleframe.decode;

import android.media.MediaCodec;

import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;

/**
 * H.264 decoder into buffers that hands every picture's YUV bytes to decodeYuvSusscced. Photos are
 * taken as in MediaCodePhoto.
 */
public class MediaCodePlayOpenGL extends MediaCodePhoto {

    public MediaCodePlayOpenGL(HNSingleFrameListener listener) {
        super(listener);
    }

    @Override
    protected void onPicture(int index, MediaCodec.BufferInfo info) {
        byte[] yuv = yuv(index);
        listener.decodeYuvSusscced(yuv, getVideoWidth(), getVideoHeight());
        if (photo_codec_flag) {
            photo(yuv);
        }
    }
}
