/*
 * Periodic progress report for an active pull. A Builder collects type, message, byte count, frame
 * rate and delay, buffering totals, bandwidth, bitrates and a sequence number. build copies them
 * into the bean and samples CpuWatcher for CPU and memory strings, and send forwards the bean
 * through Qos.get().onProcess. Any builder field not set stays 0 or null, including sequence, so
 * the bean's own initializer of 0 is always replaced by the builder value.
 */
package tv.danmaku.ijk.media.player.qos;

import tv.miroro.zues.monitor.CpuWatcher;

public class PullProcessBean {

    /**
     * Type codes 1 and -1; because they are not static, they can only be read from an existing
     * bean instance.
     */
    public final int TYPE_OK = 1;
    public final int TYPE_BUFFER = -1;

    public int type;
    public String message;
    public long dataBytes;
    public int vFrameRate;
    public long vFrameDelay;
    public long bufferingCost;
    public int bufferingTimes;
    public String cpuRate;
    public String memRate;
    public int downBandwidth;
    public long videoBitrate;
    public long audioBitrate;
    /**
     * Overwritten in the constructor by the builder's sequence, which itself defaults to 0.
     */
    public int sequence = 0;


    /**
     * Copies the eleven builder fields in turn; the CPU and memory strings are taken after them,
     * at construction time.
     */
    public PullProcessBean(Builder builder) {
        this.type = builder.type;
        this.message = builder.message;
        this.dataBytes = builder.dataBytes;
        this.vFrameRate = builder.vFrameRate;
        this.vFrameDelay = builder.vFrameDelay;
        this.bufferingCost = builder.bufferingCost;
        this.bufferingTimes = builder.bufferingTimes;
        this.downBandwidth = builder.downBandwidth;
        this.videoBitrate = builder.videoBitrate;
        this.audioBitrate = builder.audioBitrate;
        this.sequence = builder.sequence;
        cpuRate = CpuWatcher.getInstance().getCpuUsage();
        memRate = CpuWatcher.getInstance().getMemoryUsage();
    }

    /**
     * Setters return the builder for chaining, and each set call replaces the earlier value. One
     * builder can be built several times; each build makes a new bean with fresh CPU and memory
     * readings.
     */
    public static class Builder {
        int type;
        String message;
        long dataBytes;
        int vFrameRate;
        long vFrameDelay;
        long bufferingCost;
        int bufferingTimes;
        int downBandwidth;
        long videoBitrate;
        long audioBitrate;
        int sequence;

        public Builder setType(final int type){
            this.type = type;
            return this;
        }

        public Builder setMessage(final String message){
            this.message = message;
            return this;
        }

        public Builder setDataBytes(final long dataBytes){
            this.dataBytes = dataBytes;
            return this;
        }

        public Builder setvFrameRate(final int vFrameRate){
            this.vFrameRate = vFrameRate;
            return this;
        }

        public Builder setvFrameDelay(final long vFrameDelay){
            this.vFrameDelay = vFrameDelay;
            return this;
        }

        public Builder setBufferingCost(final long bufferingCost){
            this.bufferingCost = bufferingCost;
            return this;
        }

        public Builder setBufferingTimes(final int bufferingTimes){
            this.bufferingTimes = bufferingTimes;
            return this;
        }

        public Builder setDownBandwidth(final int downBandwidth){
            this.downBandwidth = downBandwidth;
            return this;
        }

        public Builder setVideoBitrate(final long videoBitrate){
            this.videoBitrate = videoBitrate;
            return this;
        }

        public Builder setAudioBitrate(final long audioBitrate){
            this.audioBitrate = audioBitrate;
            return this;
        }

        public Builder setSequence(final int sequence){
            this.sequence = sequence;
            return this;
        }

        public PullProcessBean build(){
            return new PullProcessBean(this);
        }
    }

    /**
     * Ends at Qos.get(), which drops the bean when no proxy is set.
     */
    public void send(){
        Qos.get().onProcess(this);
    }

    /**
     * sequence is left out of this string.
     */
    @Override
    public String toString() {
        return "PullProcessBean{" +
                "type=" + type +
                ", message='" + message + '\'' +
                ", dataBytes=" + dataBytes +
                ", vFrameRate=" + vFrameRate +
                ", vFrameDelay=" + vFrameDelay +
                ", bufferingCost=" + bufferingCost +
                ", bufferingTimes=" + bufferingTimes +
                ", cpuRate='" + cpuRate + '\'' +
                ", memRate='" + memRate + '\'' +
                ", downBandwidth=" + downBandwidth +
                ", videoBitrate=" + videoBitrate +
                ", audioBitrate=" + audioBitrate +
                '}';
    }
}
