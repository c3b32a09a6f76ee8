package com.fenrivia.yhlib.base;

import android.util.LruCache;

/**
 * In-memory response bodies keyed by URL, shared by the whole app. The least recently used bodies
 * go first once they take an eighth of the heap.
 */
public class Cache {
    private static Cache instance;
    private final LruCache<String, byte[]> binaryCache;

    private Cache() {
        binaryCache = new LruCache<String, byte[]>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                return value.length;
            }
        };
    }

    public static synchronized Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    /**
     * Returns null when the URL has no stored body.
     */
    public byte[] getbinaryCache(String url) {
        return binaryCache.get(url);
    }

    public void setbinaryCache(String url, byte[] data) {
        binaryCache.put(url, data);
    }
}
