/*
 * Decodes H.264 into buffers and can turn one picture into a photo. A caller sets
 * photo_codec_flag; the next picture's bytes are copied out, converted to an ARGB Bitmap using the
 * stride, slice height and colour format the decoder reports, and handed to takePhotoSuccssed. The
 * flag is then cleared, so each request yields exactly one photo.
 */
package com.privavio.hnsocketsingleframe.decode;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.privavio.hnsocketsingleframe.Listener.HNSingleFrameListener;

import java.nio.ByteBuffer;

/**
 * H.264 decoder into buffers. While photo_codec_flag is set, the next picture out becomes a Bitmap
 * for takePhotoSuccssed, and the flag clears.
 */
public class MediaCodePhoto extends MediaCodeSurface {
    public volatile boolean photo_codec_flag = false;

    public MediaCodePhoto(HNSingleFrameListener listener) {
        super(listener);
    }

    public void initDecoder() {
        // A null surface makes the decoder write to buffers, which yuv reads.
        initDecoder(null);
    }

    @Override
    protected void onPicture(int index, MediaCodec.BufferInfo info) {
        if (photo_codec_flag) {
            photo(yuv(index));
        }
    }

    /** The picture's bytes as the decoder wrote them. */
    protected byte[] yuv(int index) {
        ByteBuffer buffer = mediaCodec.getOutputBuffer(index);
        // The bytes are copied before onFrame hands the buffer back to the decoder.
        byte[] yuv = new byte[buffer.remaining()];
        buffer.get(yuv);
        return yuv;
    }

    protected void photo(byte[] yuv) {
        listener.takePhotoSuccssed(toBitmap(yuv));
        // Cleared only after the listener returns.
        photo_codec_flag = false;
    }

    /** YUV 4:2:0 to RGB (BT.601): I420 if the output format says planar, otherwise NV12. */
    private Bitmap toBitmap(byte[] yuv) {
        int w = getVideoWidth(), h = getVideoHeight();
        int stride = getFormat(MediaFormat.KEY_STRIDE, w);
        // Offset where the chroma planes begin. For stride 1280 and slice height 720 that is
        // 921600.
        int chroma = stride * getFormat(MediaFormat.KEY_SLICE_HEIGHT, h);
        boolean planar = getFormat(MediaFormat.KEY_COLOR_FORMAT, 0)
                == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        int[] argb = new int[w * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // For pixel (3,5) with stride 1280: planar gives 921600 + 2*640 + 1 = 922881, with
                // V a quarter-plane (230400) further on. NV12 gives 921600 + 2*1280 + 2 = 924162,
                // with V at the next byte.
                int c = planar ? chroma + j / 2 * (stride / 2) + i / 2 : chroma + j / 2 * stride + (i & ~1);
                // Fixed-point math scaled by 256. Y=16 gives 128, which clamps to 0 (black). Y=235
                // gives 65390, which shifts down to 255 (white).
                int y = 298 * ((yuv[j * stride + i] & 0xff) - 16) + 128;
                int u = (yuv[c] & 0xff) - 128;
                int v = (yuv[planar ? c + chroma / 4 : c + 1] & 0xff) - 128;
                argb[j * w + i] = 0xff000000 | clamp(y + 409 * v) << 16
                        | clamp(y - 100 * u - 208 * v) << 8 | clamp(y + 516 * u);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int x) {
        // The shift by 8 undoes the 256 scale, and the result is held to 0..255.
        return Math.max(0, Math.min(255, x >> 8));
    }
}
