package com.privavio.shift.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Thumbnails of image files.
 */
public class BitmapUtils {
    public static Bitmap createImageThumbnailScale(String path, int size) {
        return createImageThumbnailScale(path, size, true);
    }

    /**
     * Decodes the image so that its longer side is at most size pixels; filter is passed to
     * Bitmap.createScaledBitmap. Returns null if the file cannot be decoded.
     */
    public static Bitmap createImageThumbnailScale(String path, int size, boolean filter) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), filter);
    }
}
