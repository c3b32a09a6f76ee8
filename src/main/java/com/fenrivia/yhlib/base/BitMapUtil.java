package com.fenrivia.yhlib.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitMapUtil {

    /**
     * Decodes the image file at path, halved while it stays at least width by height; -1 leaves
     * that side free, and -1 for both decodes at full size. Returns null when the file is missing
     * or is no image.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        if (!new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (width > 0 || height > 0) {
            while ((width <= 0 || options.outWidth / (sampleSize * 2) >= width)
                    && (height <= 0 || options.outHeight / (sampleSize * 2) >= height)) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
