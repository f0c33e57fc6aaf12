/*
 * Reads and writes a single value to a given file for DiskCache.
 */
package tv.miroro.zues.toolkit.cache.disk;

import android.support.annotation.Nullable;

import java.io.File;

public interface FileStorage<T> {

    void put(File file, T data);

    @Nullable
    T get(File file);

}
