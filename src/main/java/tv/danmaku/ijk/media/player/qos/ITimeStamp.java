/*
 * Supplies a long timestamp to TimeStamp, which falls back to 0 when no supplier is set.
 */
package tv.danmaku.ijk.media.player.qos;

public interface ITimeStamp {
    long get();
}
