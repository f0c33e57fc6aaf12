/*
 * Failure report that stamps the current CPU and memory readings from CpuWatcher at build time,
 * then sends itself to Qos.get().onFail.
 */
package tv.danmaku.ijk.media.player.qos;

import tv.miroro.zues.monitor.CpuWatcher;

public class PullFailBean {
    /**
     * Failure categories for type; a builder with no type set gives TYPE_ERR_UNKNOW (0).
     */
    public static int TYPE_ERR_UNKNOW = 0;
    public static int TYPE_STREAM = 1;
    public static int TYPE_ROOM = 2;

    public int type;
    public String message;
    public String cpuRate;
    public String memRate;

    /**
     * cpuRate and memRate are read here, so they reflect the moment build is called, not the
     * moment send is called.
     */
    public PullFailBean(Builder builder) {
        this.type = builder.type;
        this.message = builder.message;
        cpuRate = CpuWatcher.getInstance().getCpuUsage();
        memRate = CpuWatcher.getInstance().getMemoryUsage();
    }

    public static class Builder {
        int type;
        String message;

        public Builder setType(final int type){
            this.type = type;
            return this;
        }

        public Builder setMessage(final String message){
            this.message = message;
            return this;
        }

        public PullFailBean build(){
            return new PullFailBean(this);
        }
    }

    /**
     * Skipped silently when Qos has no proxy.
     */
    public void send(){
        Qos.get().onFail(this);
    }

    @Override
    public String toString() {
        return "PullFailBean{" +
                "type=" + type +
                ", message='" + message + '\'' +
                ", cpuRate='" + cpuRate + '\'' +
                ", memRate='" + memRate + '\'' +
                '}';
    }
}
