/*
 * Global holder of a pluggable ITimeStamp source, read through the static instance.
 */
package tv.danmaku.ijk.media.player.qos;

public class TimeStamp {
    public volatile static TimeStamp sInstance = new TimeStamp();
    ITimeStamp provider = null;

    public static TimeStamp get() {
        return sInstance;
    }

    /**
     * Returns 0 until setTimeStamp supplies a provider, and again after it is given null.
     */
    public long getTimeStamp() {
        if (provider != null) {
            return provider.get();
        }

        return 0;
    }

    public void setTimeStamp(ITimeStamp provider) {
        this.provider = provider;
    }
}
