/*
 * Reads the head of a .avi or .AVI file into a 300 KB buffer in 1 KB reads and finds the first
 * frame stored in it. Both methods run the same loop. It buffers bytes and waits until 1024 are
 * held. It then reads frame count, per-frame rate, width and height from fixed header offsets and
 * searches for the first "00dc" chunk to get its 4-byte size. It keeps reading until that whole
 * payload plus 1024 more bytes are buffered. getJpegFormAvi writes the payload to a file and
 * returns its path; getJpegFormAvi2 decodes it into a Bitmap and adds a duration string.
 */
package com.privavio.shift.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AviUtils {
    private final static String TAG = "AviUtils";

    /**
     * Returns outFile after the first frame's bytes are written there, or null when the file is
     * missing, outFile is empty, the name lacks the .avi or .AVI suffix, no nonzero frame size is
     * found, or the write fails.
     */
    public static String getJpegFormAvi(String name, String outFile) {
        // Count of bytes held in bb so far; it is also the write position for the next read.
        int index = 0;
        // Offset just past the "00dc" marker, or 0 while the marker is unknown; a zero value makes
        // each read re-run the header parse and search.
        int temp = 0;
        long picSize = 0;
        String videoName = null;
        byte[] b = new byte[1024]; // read buffer
        byte[] bb = new byte[300 * 1024]; // head of the file
        byte[] bs = new byte[4]; // size of the first frame

        File videoFile = new File(name);
        if (!videoFile.exists() || !videoFile.isFile()) return videoName;
        FileInputStream FIn = null;
        try {
            FIn = new FileInputStream(videoFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (FIn != null) {
            try {
                // Checked before any read, so an empty target ends the call without touching the
                // stream.
                if (TextUtils.isEmpty(outFile)) return videoName;
                int len = 0;
                while ((len = FIn.read(b)) != -1) {
                    if ((name.endsWith(".AVI")) || (name.endsWith(".avi"))) {
                        // A read that would not fit is dropped rather than partly copied, so once
                        // bb is nearly full index stops growing.
                        if (index + len <= bb.length) {
                            System.arraycopy(b, 0, bb, index, len);
                            index = index + len;
                        }
                        // The header fields end at byte 71, so nothing is parsed until the first
                        // 1024 bytes are buffered.
                        if (index < 1024) {
                            continue;
                        }
                        if (0 == temp) {
                            byte[] bb1 = new byte[4];
                            byte[] bb3 = new byte[4];
                            byte[] bb4 = new byte[4];
                            byte[] bb5 = new byte[4];
                            // Offsets 32, 48, 64 and 68 are read as rate, total frames, width and
                            // height, each decoded by BufChangeHex.getLong.
                            System.arraycopy(bb, 32, bb3, 0, 4);
                            System.arraycopy(bb, 48, bb1, 0, 4);
                            System.arraycopy(bb, 64, bb4, 0, 4);
                            System.arraycopy(bb, 68, bb5, 0, 4);
                            long totalFrames = BufChangeHex.getLong(bb1, true);
                            long rate = BufChangeHex.getLong(bb3, true);
                            long width = BufChangeHex.getLong(bb4, true);
                            long height = BufChangeHex.getLong(bb5, true);

                            long videoTime = 0;
                            if (rate > 0) {
                                // rate is used as microseconds per frame. Example: rate 33333
                                // gives fps 30, and 95 total frames give 95 / 30 = 3 with
                                // remainder 5, so videoTime rounds up to 4 seconds. A rate above
                                // 1000000 gives fps 0, and videoTime stays 0.
                                long fps = 1000000 / rate;
                                if (fps > 0) {
                                    if (totalFrames % fps == 0)
                                        videoTime = totalFrames / fps;
                                    else
                                        videoTime = totalFrames / fps + 1;
                                }
                            }

                            // locate the first "00dc" video chunk
                            for (int i = 3; i < bb.length; i++) {
                                // Zero bytes never match '0', so only buffered data can hold the
                                // marker. Until it is found, the search runs again after each read
                                // from the first 1024 bytes on, for as long as the buffer has room.
                                if ((bb[i - 3] == '0') && (bb[i - 2] == '0') && (bb[i - 1] == 'd') && (bb[i] == 'c')) {
                                    // The 4 bytes after the marker hold the frame size, and the
                                    // payload itself starts at temp + 4.
                                    temp = i + 1;
                                    break;
                                }
                            }
                            if (temp != 0) {
                                System.arraycopy(bb, temp, bs, 0, 4);
                                picSize = BufChangeHex.getLong(bs, true);
                            }
                            // Also covers the case where no "00dc" marker was found in the whole
                            // buffer, since picSize then stays 0.
                            if (picSize == 0) {
                                // No "00dc" yet: read on while the buffer has room for more.
                                if (temp == 0 && index + b.length <= bb.length) continue;
                                // Reached when the marker was found with a size of 0, or when bb
                                // has no room for another read. The loop ends and null is
                                // returned.
                                Log.e(TAG, " picSize is 0, this video is null!");
                                break;
                            } else {
                                // From here on temp is nonzero, so later reads skip the header
                                // block and only check whether the frame is fully buffered.
                                Log.w(TAG, "firstThumbPos ==> " + temp);
                                Log.w(TAG, "frameSize ==> " + BufChangeHex.encodeHexStr(bs) + " ===== " + picSize);
                                Log.w(TAG, "totalFrames ==> " + BufChangeHex.encodeHexStr(bb1) + " ===== " + totalFrames);
                                Log.w(TAG, "rate ==> " + BufChangeHex.encodeHexStr(bb3) + " ===== " + rate);
                                Log.w(TAG, "time =====> " + videoTime);
                                Log.w(TAG, "width ==> " + BufChangeHex.encodeHexStr(bb4) + " ===== " + width);
                                Log.w(TAG, "height ==> " + BufChangeHex.encodeHexStr(bb5) + " ===== " + height);
                            }
                        }
                        if ((temp > 0) && (picSize > 0L)) {
                            // Example: temp 2048 and picSize 40000 need index of at least 43072,
                            // past the payload end at 2048 + 4 + 40000 = 42052.
                            if ((index >= temp + picSize + 1024L)) {
                                byte[] bp = new byte[(int) picSize];
                                if (temp + picSize + 4L <= bb.length) {
                                    System.arraycopy(bb, temp + 4, bp, 0, bp.length);
                                }

                                // outFile must contain '/'. Without one, substring(0, -1) throws
                                // StringIndexOutOfBoundsException, which the IOException handler
                                // below does not catch.
                                String dir = outFile.substring(0, outFile.lastIndexOf("/"));
                                String fileName = outFile.substring(outFile.lastIndexOf("/") + 1, outFile.length());
                                Log.i(TAG, "save image name : " + fileName + ", dir : " + dir);
                                // byte2File reports success as a boolean. On failure, any file
                                // left at outFile is deleted so no path is returned for it.
                                if (BufChangeHex.byte2File(bp, dir, fileName)) {
                                    videoName = outFile;
                                } else {
                                    videoName = null;
                                    Log.d(TAG, "save image failed!");

                                    File file = new File(outFile);
                                    if (file.exists() && file.isFile()) {
                                        if (file.delete())
                                            Log.e(TAG, "delete file ok");
                                    }
                                }

                                // Only the first frame is wanted, so reading stops once it has
                                // been handled.
                                break;
                            }
                        }
                    } else {
                        // A name without the suffix ends the loop after its first read, so nothing
                        // is parsed.
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // FIn is non-null inside this block, and closing it here covers every exit
                    // from the loop, including the early return for an empty outFile.
                    FIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return videoName;
    }


    /**
     * Uses the same scan as getJpegFormAvi but writes no file. It always returns a PhotoVideoData,
     * which keeps its default blank time and null bitmap when the file is missing, not an AVI, or
     * has no frame.
     */
    public static PhotoVideoData getJpegFormAvi2(String name) {
        int index = 0;
        int temp = 0;
        long picSize = 0;
        PhotoVideoData photoVideoData = new PhotoVideoData();
        byte[] b = new byte[1024]; // read buffer
        byte[] bb = new byte[300 * 1024]; // head of the file
        byte[] bs = new byte[4]; // size of the first frame

        File videoFile = new File(name);
        if (!videoFile.exists() || !videoFile.isFile()) return photoVideoData;
        FileInputStream FIn = null;
        try {
            FIn = new FileInputStream(videoFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (FIn != null) {
            try {
                int len = 0;
                while ((len = FIn.read(b)) != -1) {
                    if ((name.endsWith(".AVI")) || (name.endsWith(".avi"))) {
                        if (index + len <= bb.length) {
                            System.arraycopy(b, 0, bb, index, len);
                            index = index + len;
                        }
                        if (index < 1024) {
                            continue;
                        }
                        if (0 == temp) {
                            byte[] bb1 = new byte[4];
                            byte[] bb3 = new byte[4];
                            byte[] bb4 = new byte[4];
                            byte[] bb5 = new byte[4];
                            System.arraycopy(bb, 32, bb3, 0, 4);
                            System.arraycopy(bb, 48, bb1, 0, 4);
                            System.arraycopy(bb, 64, bb4, 0, 4);
                            System.arraycopy(bb, 68, bb5, 0, 4);
                            long totalFrames = BufChangeHex.getLong(bb1, true);
                            long rate = BufChangeHex.getLong(bb3, true);
                            long width = BufChangeHex.getLong(bb4, true);
                            long height = BufChangeHex.getLong(bb5, true);

                            long videoTime = 0;
                            if (rate > 0) {
                                long fps = 1000000 / rate;
                                if (fps > 0) {
                                    if (totalFrames % fps == 0)
                                        videoTime = totalFrames / fps;
                                    else
                                        videoTime = totalFrames / fps + 1;
                                }
                            }

                            // locate the first "00dc" video chunk
                            for (int i = 3; i < bb.length; i++) {
                                if ((bb[i - 3] == '0') && (bb[i - 2] == '0') && (bb[i - 1] == 'd') && (bb[i] == 'c')) {
                                    temp = i + 1;
                                    break;
                                }
                            }
                            if (temp != 0) {
                                System.arraycopy(bb, temp, bs, 0, 4);
                                picSize = BufChangeHex.getLong(bs, true);
                            }
                            if (picSize == 0) {
                                // No "00dc" yet: read on while the buffer has room for more.
                                if (temp == 0 && index + b.length <= bb.length) continue;
                                Log.e(TAG, " picSize is 0, this video is null!");
                                break;
                            } else {
                                Log.w(TAG, "firstThumbPos ==> " + temp);
                                Log.w(TAG, "frameSize ==> " + BufChangeHex.encodeHexStr(bs) + " ===== " + picSize);
                                Log.w(TAG, "totalFrames ==> " + BufChangeHex.encodeHexStr(bb1) + " ===== " + totalFrames);
                                Log.w(TAG, "rate ==> " + BufChangeHex.encodeHexStr(bb3) + " ===== " + rate);
                                Log.w(TAG, "time =====> " + videoTime);
                                Log.w(TAG, "width ==> " + BufChangeHex.encodeHexStr(bb4) + " ===== " + width);
                                Log.w(TAG, "height ==> " + BufChangeHex.encodeHexStr(bb5) + " ===== " + height);

                                // DateUtil.convertSecToTimeString turns the rounded-up seconds
                                // into text. Below one hour its first three characters are dropped
                                // before storing.
                                String time = DateUtil.convertSecToTimeString(videoTime); // second
                                if (videoTime < 3600) {
                                    photoVideoData.time = time.substring(3); // mm:ss
                                } else {
                                    photoVideoData.time = time; // hh:mm:ss
                                }

                            }
                        }
                        // The wait condition is the same as in getJpegFormAvi: the full payload
                        // plus 1024 bytes must be buffered.
                        if ((temp > 0) && (picSize > 0L)) {
                            if ((index >= temp + picSize + 1024L)) {
                                byte[] bp = new byte[(int) picSize];
                                if (temp + picSize + 4L <= bb.length) {
                                    System.arraycopy(bb, temp + 4, bp, 0, bp.length);
                                }
                                // BitmapFactory.decodeByteArray returns null when the bytes are
                                // not a decodable image, so bitmap can stay null even though time
                                // was set.
                                photoVideoData.bitmap = BitmapFactory.decodeByteArray(bp, 0, bp.length);
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    FIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return photoVideoData;
    }

    /**
     * Result holder filled by getJpegFormAvi2, which sets only bitmap and time. Its defaults are
     * what callers get back when extraction fails.
     */
    public static class PhotoVideoData {
        public String name = "";
        public Bitmap bitmap = null;
        public String time = "";
    }

}
