/*
 * Gives an entry's weight counted against LruMemoryCache's maxSize.
 */
package tv.miroro.zues.toolkit.cache.memory;

public interface SizeOf<T> {

    int sizeOf(String key, T data);
}
