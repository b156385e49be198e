/*
 * Checks that Cipher.Decrypt reverses Cipher.Encrypt on a single 0xFF byte, an ASCII string, all
 * 256 byte values and 1000 random bytes.
 */
package com.privavio.hnmjpeg.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Random;

public class CipherTest {

    /** Decrypt undoes Encrypt for one byte, text, every byte value and random data. */
    @Test
    public void decryptUndoesEncrypt() {
        byte[] all = new byte[256];
        byte[] random = new byte[1000];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        // The fixed seed gives the same random input on every run.
        new Random(8).nextBytes(random);
        Cipher cipher = new Cipher();
        for (byte[] x : new byte[][] {{-1}, "frame 102".getBytes(StandardCharsets.US_ASCII), all, random}) {
            assertArrayEquals(x, cipher.Decrypt(cipher.Encrypt(x)));
        }
    }
}
