/*
 * Wraps Universal Image Loader around one static, mutable options builder that displaying,
 * checking and prefetching all share. Each load builds fresh options from it, so placeholders set
 * through setGlobalImageOptions apply to every later load.
 */
package com.lorvivo.ShangYouCJ.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.lorvivo.ShangYouCJ.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ImageLoaderConfig {


    /**
     * The Handler takes no Looper, so it binds to the thread that first touches this class; that
     * thread must have a Looper.
     */
    public static DisplayImageOptions.Builder options_builder = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .showImageOnLoading(R.mipmap.touming)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .handler(new Handler());

    public static void setGlobalImageOptions(int aOnloadingImageId, int aEmptyUriImageId, int aLoadFailImageId) {
        // Replaces the loading placeholder set above and adds images for empty URIs and failures.
        options_builder.showImageOnLoading(aOnloadingImageId).showImageForEmptyUri(aEmptyUriImageId).showImageOnFail(aLoadFailImageId);
    }

    public static void displayImageUrl(String aUrl, ImageView aView, ImageLoadingListener aListener) {
        // A null listener selects the overload without one.
        if (aListener == null)
            ImageLoader.getInstance().displayImage(aUrl, aView, options_builder.build());
        else
            ImageLoader.getInstance().displayImage(aUrl, aView, options_builder.build(), aListener);
    }

    /**
     * Yields false for a null URL, no disk cache, no cached file, or any exception, which is
     * printed rather than thrown.
     */
    public static boolean isImageUrlCached(String url) {
        boolean result = false;
        try {
            if (url != null) {
                DiskCache dc = ImageLoader.getInstance().getDiskCache();
                if (dc != null) {
                    File file = dc.get(url);
                    if (file != null && file.exists())
                        result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void cacheImageUrl(String url, ImageLoadingListener aListener) {
        // Loads into the caches without binding a view; the listener receives the result.
        ImageLoader.getInstance().loadImage(url, options_builder.build(), aListener);
    }

    // Creates the parent directories of the given file path.
    public static void checkPath(String aPath) {
        File file = new File(aPath);
        File fParent = file.getParentFile();
        // aPath needs a parent component, such as "dir/a.png"; the result of mkdirs is ignored.
        fParent.mkdirs();
    }
}
