/*
 * Reversibly scrambles a byte array from the end backward: the last byte is copied unchanged, and
 * each earlier byte is mixed with the output byte after it and the two fixed key bytes, so Decrypt
 * undoes Encrypt.
 */
package com.privavio.hnmjpeg.utils;

public class Cipher {
    byte key1 = (byte) 0x8a;
    byte key2 = (byte) 0x3c;

    public byte[] Encrypt(byte[] data)//加密
    {
        byte[] dataEncrypt = new byte[data.length];
        // An empty array throws ArrayIndexOutOfBoundsException here, so callers must pass at least
        // one byte; Decrypt has the same requirement.
        dataEncrypt[dataEncrypt.length - 1] = data[data.length - 1];
        for (int i = data.length - 2; i >= 0; i--) {
            dataEncrypt[i] = (byte) ((((data[i] ^ dataEncrypt[i + 1]) + dataEncrypt[i + 1]) ^ key1) + key2);
        }
        return dataEncrypt;
    }

    public byte[] Decrypt(byte[] data)//解密
    {
        byte[] dataDecrypt = new byte[data.length];
        dataDecrypt[dataDecrypt.length - 1] = data[data.length - 1];
        for (int i = data.length - 2; i >= 0; i--) {
            dataDecrypt[i] = (byte) ((((data[i] - key2) ^ key1) - data[i + 1]) ^ data[i + 1]);
        }
        return dataDecrypt;
    }
}
