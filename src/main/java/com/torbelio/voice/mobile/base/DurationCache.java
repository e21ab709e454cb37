/*
 * Process-wide LRU cache that maps a file path to its duration text, created lazily on the first
 * getInstance call.
 */
package com.torbelio.voice.mobile.base;

import android.util.LruCache;

public class DurationCache {
    private LruCache<String, String> mCache = null;
    private static DurationCache sInstance;

    public static synchronized DurationCache getInstance() {
        if (sInstance == null) {
            sInstance = new DurationCache();
        }
        return sInstance;
    }

    private DurationCache() {
        // Capacity is an eighth of the VM's maximum heap but is measured in characters by sizeOf,
        // so a 256 MB heap gives a budget of 33,554,432 chars of cached values.
        mCache = new LruCache<String, String>((int) (Runtime.getRuntime().maxMemory() / 8)) {

            @Override
            protected int sizeOf(String key, String value) {
                return value.length();
            }
        };
    }

    public String get(String path) {
        return mCache.get(path);
    }

    public String put(String path, String duration) {
        return mCache.put(path, duration);
    }
}
