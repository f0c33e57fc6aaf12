/*
 * Holds values only through weak references in an ArrayMap, so any value may vanish once nothing
 * else refers to it. All map access is synchronized on the instance, and keys rejected by
 * StringUtils.isEmpty and null values are ignored.
 */
package tv.miroro.zues.toolkit.cache.memory;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.miroro.zues.toolkit.cache.Cache;
import tv.miroro.zues.utils.StringUtils;

public class WeakMemoryCache<T> implements Cache<T> {

    private static final int DEFAULT_CAPACITY = 4;
    private final Map<String, WeakReference<T>> map;

    public WeakMemoryCache() {
        this.map = new ArrayMap<>(DEFAULT_CAPACITY);
    }

    public WeakMemoryCache(int capacity) {
        // A capacity of 0 or less falls back to 4; it only sizes the ArrayMap at the start and is
        // not a limit.
        capacity = capacity <= 0 ? DEFAULT_CAPACITY : capacity;
        this.map = new ArrayMap<>(capacity);
    }

    @Override
    public void put(String key, T data) {
        if (StringUtils.isEmpty(key) || data == null) {
            return;
        }
        synchronized (this) {
            map.put(key, new WeakReference<>(data));
        }
    }

    @Nullable
    @Override
    public T get(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        synchronized (this) {
            WeakReference<T> ref = map.get(key);
            T res = null;
            if (ref != null) {
                res = ref.get();
                // A reference found cleared is pruned here; otherwise cleared entries only leave
                // through remove, clear or an overwriting put.
                if (res == null) {
                    map.remove(key);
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
            WeakReference<T> ref = map.remove(key);
            T res = ref == null ? null : ref.get();
            return res;
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            map.clear();
        }
    }
}
