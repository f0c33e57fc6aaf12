/*
 * Pairs an LRU memory cache with a disk cache built from one Builder, and exposes each tier on its
 * own: get and put touch only memory, getDisk and putDisk only disk, and nothing copies entries
 * between them.
 */
package tv.miroro.zues.toolkit.cache;

import java.io.File;

import tv.miroro.zues.toolkit.cache.disk.DiskCache;
import tv.miroro.zues.toolkit.cache.disk.FileStorage;
import tv.miroro.zues.toolkit.cache.disk.KeyGenerator2;
import tv.miroro.zues.toolkit.cache.memory.LruMemoryCache;
import tv.miroro.zues.toolkit.cache.memory.SizeOf;

public class TieredCache<T> {

    private final DiskCache<T> diskCache;
    private final LruMemoryCache<T> memoryCache;

    /**
     * Unset Builder fields fall to the tiers' own handling: a maxSize of 0 or less and a null
     * sizeOf give LruMemoryCache's defaults, a null key generator gives hash-code names, a null
     * storage makes disk calls do nothing, and a null cacheDir makes DiskCache throw
     * IllegalArgumentException.
     */
    public TieredCache(Builder<T> builder) {
        this.memoryCache = new LruMemoryCache<>(builder.maxSize, builder.sizeOf);
        this.diskCache = new DiskCache<>(builder.cacheDir, builder.backupDir, builder.keyGenerator, builder.storage);
    }

    public T get(String key) {
        return memoryCache.get(key);
    }

    public T getDisk(String key) {
        return diskCache.get(key);
    }

    public void put(String key, T data) {
        memoryCache.put(key, data);
    }

    public void putDisk(String key, T data) {
        diskCache.put(key, data);
    }

    /**
     * Consumed by passing it to the TieredCache constructor.
     */
    public static class Builder<T> {
        private int maxSize;
        private File cacheDir;
        private File backupDir;
        private KeyGenerator2 keyGenerator;
        private SizeOf<T> sizeOf;
        private FileStorage<T> storage;

        public Builder setMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setSizeOf(SizeOf<T> sizeOf) {
            this.sizeOf = sizeOf;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setBackupDir(File backupDir) {
            this.backupDir = backupDir;
            return this;
        }

        public Builder setKeyGenerator(KeyGenerator2 keyGenerator) {
            this.keyGenerator = keyGenerator;
            return this;
        }

        public Builder setStorage(FileStorage<T> storage) {
            this.storage = storage;
            return this;
        }
    }
}
