package tv.miroro.record.utils;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.record.datastruct.NewShareinfo;

/**
 * Keeps the share-platform lists fetched from api/share/list, by request key, for the process life
 * (cleared on logout).
 */
public class ShareInfoCache {
    private static final ShareInfoCache instance = new ShareInfoCache();
    private final Map<String, NewShareinfo> cache = new HashMap<>();

    public static ShareInfoCache getInstance() {
        return instance;
    }

    public synchronized NewShareinfo getShareInfo(String key) {
        return cache.get(key);
    }

    public synchronized void putShareInfo(String key, NewShareinfo info) {
        cache.put(key, info);
    }

    public synchronized void clearCache() {
        cache.clear();
    }
}
