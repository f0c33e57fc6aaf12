/*
 * Keeps a bounded number of strings in a process-wide LRU memory cache. The cache is created on
 * the first put. clear discards it, after which get returns null for every key until the next put.
 */
package com.meldavel.drarero.live.utils;

import tv.miroro.zues.toolkit.cache.memory.LruMemoryCache;
import tv.miroro.zues.toolkit.cache.memory.SizeOf;

public class StringCache {

    private LruMemoryCache<String> cache;
    private static StringCache instance;
    private static final int CACHE_SIZE = 50;

    public static StringCache getInstance() {
        if (instance == null) {
            synchronized (StringCache.class) {
                if (instance == null) {
                    instance = new StringCache();
                }
            }
        }
        return instance;
    }

    private StringCache(){
    }

    public void clear() {
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    public String get(String key) {
        if (cache != null) {
            return cache.get(key);
        }
        return null;
    }

    public void put(String key, String value) {
        if (cache == null) {
            // Each entry counts as 1, so CACHE_SIZE limits the number of entries rather than their
            // length.
            cache = new LruMemoryCache<String>(CACHE_SIZE, new SizeOf<String>() {
                @Override
                public int sizeOf(String key, String value) {
                    return 1;
                }
            });
        }
        cache.put(key, value);
    }
}
