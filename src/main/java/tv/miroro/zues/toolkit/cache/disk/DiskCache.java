/*
 * Stores values as one file per key under a directory, handing the reading and writing of each
 * file to a FileStorage and the naming to a KeyGenerator2.
 */
package tv.miroro.zues.toolkit.cache.disk;

import android.support.annotation.Nullable;

import java.io.File;

import tv.miroro.zues.toolkit.cache.Cache;

public class DiskCache<T> implements Cache<T> {

    protected final File cacheDir;
    protected final File backupDir;
    protected final KeyGenerator2 keyGenerator;
    protected final FileStorage<T> storage;

    public DiskCache(File cacheDir, File backupDir, KeyGenerator2 keyGenerator, FileStorage<T> storage) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir is null");
        }
        if (keyGenerator == null) {
            // The default name is the key's hash code in decimal, so keys with equal hash codes
            // share a file, e.g. "Aa" and "BB" both map to "2112".
            this.keyGenerator = new KeyGenerator2() {
                @Override
                public String generate(String key) {
                    return String.valueOf(key.hashCode());
                }
            };
        } else {
            this.keyGenerator = keyGenerator;
        }
        this.cacheDir = cacheDir;
        this.backupDir = backupDir;
        this.storage = storage;
    }

    @Override
    public void put(String key, T data) {
        File file = getFile(key);
        // With no storage set, put writes nothing and get returns null.
        if (storage != null) {
            storage.put(file, data);
        }
    }

    @Nullable
    @Override
    public T get(String key) {
        File file = getFile(key);
        if (storage != null) {
            return storage.get(file);
        }
        return null;
    }

    protected File getFile(String key) {
        String filename = keyGenerator.generate(key);
        File dir = cacheDir;
        // The directory is checked, and created if needed, on every lookup; if that fails, an
        // existing or creatable backupDir is used, and if that fails too the path still points
        // into cacheDir.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (backupDir != null && (backupDir.exists() || backupDir.mkdirs())) {
                dir = backupDir;
            }
        }
        return new File(dir, filename);
    }

    @Nullable
    @Override
    public T remove(String key) {
        return null;
    }

    @Override
    public void clear() {

    }
}
