// Stand-in for the photo-picker plugin's com.jointem.plugin.photo.util.Util (bitmap helpers).
package com.jointem.plugin.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Util {

    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * The image file decoded at the largest power-of-two reduction that still covers
     * 480 x 800; null when the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_WIDTH
                && options.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
