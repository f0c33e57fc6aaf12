/*
 * Maps a cache key to the file name DiskCache stores it under.
 */
package tv.miroro.zues.toolkit.cache.disk;

public interface KeyGenerator2 {

    String generate(String key);

}
