package com.fenrivia.yhlib.Util.ImageLoaderUtil;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenrivia.yhlib.base.BitMapUtil;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images into ImageViews off the UI thread, each scaled to its view. Bitmaps are kept in
 * memory by path; images from the net are also kept in the cache directory.
 */
public class ImageLoader {
    private static ImageLoader mInstance;

    private final LruCache<String, Bitmap> mLruCache;
    private final ExecutorService mThreadPool;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * The path each view was last asked to show, so a late load does not overwrite a newer one.
     * Touched on the UI thread only.
     */
    private final Map<ImageView, String> mViewPaths = new WeakHashMap<ImageView, String>();

    /**
     * The order in which waiting loads are started: first asked first, or last asked first.
     */
    public enum Type {
        FIFO, LIFO
    }

    private ImageLoader(int threadCount, Type type) {
        mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        BlockingQueue<Runnable> queue = type == Type.LIFO ? new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable runnable) {
                return offerFirst(runnable);
            }
        } : new LinkedBlockingDeque<Runnable>();
        mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, "ImageLoader");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    /**
     * The first call decides the thread count and queue type for the whole app.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    /**
     * Shows path in imageView: an http url when isFromNet, a file path otherwise. A path that
     * cannot be loaded leaves the view as it is. Call on the UI thread.
     */
    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
        mViewPaths.put(imageView, path);
        Bitmap bitmap = mLruCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        final ImageSizeUtil.ImageSize size = ImageSizeUtil.getImageViewSize(imageView);
        final File cacheDir = imageView.getContext().getCacheDir();
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                File file = isFromNet ? new File(cacheDir, "imageloader_" + md5(path)) : new File(path);
                if (isFromNet && !file.exists() && !DownloadImgUtils.downloadImgByUrl(path, file)) {
                    file.delete();
                    return;
                }
                final Bitmap loaded = BitMapUtil.getBitmap(file.getAbsolutePath(), size.width, size.height);
                if (loaded == null) {
                    return;
                }
                mLruCache.put(path, loaded);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(mViewPaths.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
