/*
 * Mutable public holder of playback counters, with no logic besides a debug string.
 */
package tv.danmaku.ijk.media.player.qos;

public class ProcessStatus {
    public long audioSize;
    public long videoSize;
    public long renderFrameCnt;
    public long getPushTimeStamp;
    public long getRenderDelay;

    public long readSize;
    public long bufferCnt;
    public long downBandwidth;
    public int sequence;
    public long bufferingCost;

    /**
     * Prints only six of the fields; audioSize, videoSize, sequence and bufferingCost are left
     * out.
     */
    @Override
    public String toString() {
        return "ProcessStatus{" +
                "renderFrameCnt=" + renderFrameCnt +
                ", getPushTimeStamp=" + getPushTimeStamp +
                ", getRenderDelay=" + getRenderDelay +
                ", readSize=" + readSize +
                ", bufferCnt=" + bufferCnt +
                ", downBandwidth=" + downBandwidth +
                '}';
    }
}
