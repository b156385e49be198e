package com.privavio.hnmjpeg.Listener;

import android.graphics.Bitmap;

/**
 * Callbacks of the device link (HnDevice). revDataHNSocketTCP gets the first byte of each TCP
 * message, the device status; createHNTCPSusscced is called once the TCP connection is up.
 */
public interface HNMjpegListener {
    void revDataHNSocketUDP(byte[] bytes, int length);

    void videoDecodeSuccssed();

    void takePhotoSuccssed(Bitmap bitmap);

    void revDataHNSocketTCP(int status);

    void decodeYuvSusscced(byte[] yuv, int width, int height);

    void createHNTCPSusscced(int ret);
}
