/*
 * Key-value cache contract; get and remove may return null for a missing key.
 */
package tv.miroro.zues.toolkit.cache;

import android.support.annotation.Nullable;

public interface Cache<T> {

    void put(String key, T data);

    @Nullable
    T get(String key);

    @Nullable
    T remove(String key);

    void clear();

}
