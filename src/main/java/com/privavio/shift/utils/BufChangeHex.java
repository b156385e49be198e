package com.privavio.shift.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Byte helpers for reading AVI headers.
 */
public class BufChangeHex {
    /** The bytes as an unsigned number, least significant byte first if littleEndian. */
    public static long getLong(byte[] bytes, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < bytes.length; i++) {
            int j = littleEndian ? bytes.length - 1 - i : i;
            value = (value << 8) | (bytes[j] & 0xff);
        }
        return value;
    }

    /** Lower-case hex, two digits a byte. */
    public static String encodeHexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Writes bytes to dir/fileName, creating dir. Returns false if writing fails. */
    public static boolean byte2File(byte[] bytes, String dir, String fileName) {
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
