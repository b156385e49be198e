package com.privavio.shift.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaActionSound;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Vector;

/**
 * File, bitmap and sound helpers for the screens.
 */
public class UIUtils {
    private static MediaActionSound sound;

    /** Deletes a plain file. Returns true only if it existed and was removed. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Names (not paths) of the plain files in a folder; empty if the folder is missing. */
    public static Vector<String> getFileName(String dir) {
        Vector<String> names = new Vector<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        return names;
    }

    /** Decodes an image file; null if it cannot be read. */
    public static Bitmap filetobitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** A frame of a video file; null if none can be read. */
    public static Bitmap getVideoBitmap(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Shutter sound after a photo. */
    public static void shootSound(Context context) {
        shootSound(context, MediaActionSound.SHUTTER_CLICK);
    }

    /** Plays one MediaActionSound; 0 is the shutter click, used as the countdown tick. */
    public static synchronized void shootSound(Context context, int soundName) {
        if (sound == null) {
            sound = new MediaActionSound();
        }
        sound.play(soundName);
    }

    /** Sound for a recording that has just started. */
    public static void startAlarm(Context context) {
        shootSound(context, MediaActionSound.START_VIDEO_RECORDING);
    }
}
