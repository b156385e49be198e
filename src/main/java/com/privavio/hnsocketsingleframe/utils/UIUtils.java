package com.privavio.hnsocketsingleframe.utils;

import java.io.File;

/**
 * Log and file helpers for the single-frame socket.
 */
public class UIUtils {
    /** Upper-case hex, each byte followed by a space. */
    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b & 0xff));
        }
        return sb.toString();
    }

    /** Deletes a plain file. Returns true only if it existed and was removed. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
