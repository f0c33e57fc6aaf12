/*
 * Memory cache in two layers: a size-bounded LRU holds strong references, and entries it evicts
 * move into a map of weak references, so a get can revive a value the garbage collector has not
 * yet reclaimed. Every access to either structure happens under the instance lock.
 */
package tv.miroro.zues.toolkit.cache.memory;

import android.support.annotation.Nullable;
import android.support.v4.util.LruCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import tv.miroro.zues.toolkit.cache.Cache;
import tv.miroro.zues.utils.StringUtils;

public class LruMemoryCache<T> implements Cache<T> {

    /**
     * With no SizeOf every entry weighs 1, so this default caps the count at 8,388,608 entries.
     */
    private static final int DEFAULT_MAX_SIZE = 1024 * 1024 * 8;
    private final LruCache<String, T> lruCache;
    private final Map<String, WeakReference<T>> weakReferences = new HashMap<>();

    public LruMemoryCache(int maxSize, final SizeOf<T> sizeOf) {
        maxSize = maxSize <= 0 ? DEFAULT_MAX_SIZE : maxSize;

        lruCache = new LruCache<String, T>(maxSize) {
            @Override
            protected int sizeOf(String key, T value) {
                return sizeOf == null ? 1 : sizeOf.sizeOf(key, value);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, T oldValue, T newValue) {
                if (evicted && oldValue != null) {
                    // Only evictions go to the weak map; an explicit remove and a replacing put
                    // both pass evicted as false.
                    LruMemoryCache.this.weakReferences.put(key, new WeakReference<>(oldValue));
                }
            }
        };
    }

    @Override
    public void put(String key, T data) {
        if (StringUtils.isEmpty(key) || data == null) {
            return;
        }
        synchronized (this) {
            lruCache.put(key, data);
        }
    }

    @Nullable
    @Override
    public T get(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        synchronized (this) {
            T res = lruCache.get(key);
            if (res == null) {
                WeakReference<T> reference = weakReferences.get(key);
                if (reference != null) {
                    res = reference.get();
                    if (res != null) {
                        // A revived value goes back into the LRU, while its weak entry stays in
                        // the map.
                        lruCache.put(key, res);
                    }
                }
            }
            return res;
        }
    }

    @Nullable
    @Override
    public T remove(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        synchronized (this) {
            T res = lruCache.remove(key);
            WeakReference<T> weakReference = weakReferences.remove(key);
            return res != null ? res : weakReference == null ? null : weakReference.get();
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            // evictAll reports each entry as evicted, which fills the weak map, so the map must be
            // cleared after it, not before.
            lruCache.evictAll();
            weakReferences.clear();
        }
    }
}
