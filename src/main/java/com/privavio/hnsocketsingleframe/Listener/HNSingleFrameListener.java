/*
 * Callbacks a client implements to receive raw UDP and TCP byte chunks (TCP with a card flag),
 * decoded YUV frames with their size, a photo bitmap, and decode and connection notices.
 */
package com.privavio.hnsocketsingleframe.Listener;

import android.graphics.Bitmap;

/**
 * 文件名：HNSingleFrameListener.java
 *
 */
public interface HNSingleFrameListener {
    void revDataHNSocketUDP(byte[] bytes, int length);

    void videoDecodeSuccssed();

    void takePhotoSuccssed(Bitmap bitmap);

    void revDataHNSocketTCP(byte[] bytes, int length, boolean TFCardFlag);

    void decodeYuvSusscced(byte[] yuv, int width, int height);

    void createHNTCPSusscced();
}
