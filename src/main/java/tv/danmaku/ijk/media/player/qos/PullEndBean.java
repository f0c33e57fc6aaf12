/*
 * Describes how one stream pull ended and hands itself to the Qos singleton. Callers fill a
 * Builder, call build to copy its fields into the bean, then call send to route it through
 * Qos.get().onEnd to whatever proxy is set. Fields left unset in the builder keep Java defaults,
 * so type becomes TYPE_UNKNOW (0), numbers become 0 and strings stay null.
 */
package tv.danmaku.ijk.media.player.qos;

public class PullEndBean {
    /**
     * End reasons stored in type; the values defined here run from 0 through 6.
     */
    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_EXIST = 1;
    public static final int TYPE_PLAY_END = 2;
    public static final int TYPE_SKIP = 3;
    public static final int TYPE_SWITCH_DEFINITION = 4;
    public static final int TYPE_ENTERBACK_GROUND = 5;
    public static final int TYPE_CLICK_RESUME = 6;

    public int type;
    public static final String MSG_SWITCH_HD = "切换清晰度";
    public String message;
    public long cost;
    public long bufferingCost;
    public long bufferingTimes;
    //拉流结束时播放的IP
    public String targetIp;

    /**
     * Copies every builder field once, so later changes to the builder do not reach this bean.
     */
    public PullEndBean(Builder builder) {
        type = builder.type;
        message = builder.message;
        cost = builder.cost;
        bufferingCost = builder.bufferingCost;
        bufferingTimes = builder.bufferingTimes;
        targetIp = builder.targetIp;

    }

    public static class Builder {

        int type;
        String message;
        long cost;
        long bufferingCost;
        long bufferingTimes;
        String targetIp;

        public Builder setType(final int type){
            this.type = type;
            return this;
        }

        public Builder setMessage(final String message){
            this.message = message;
            return this;
        }

        public Builder setCost(final long cost){
            this.cost = cost;
            return this;
        }

        public Builder setBufferingCost(final long bufferingCost){
            this.bufferingCost = bufferingCost;
            return this;
        }

        public Builder setBufferingTimes(final long bufferingTimes){
            this.bufferingTimes = bufferingTimes;
            return this;
        }

        public Builder setTargetIp(final String targetIp){
            this.targetIp = targetIp;
            return this;
        }

        public PullEndBean build(){
            return new PullEndBean(this);
        }
    }


    /**
     * Does nothing if Qos has no proxy set.
     */
    public void send(){
        Qos.get().onEnd(this);
    }

    /**
     * targetIp is not included in this string.
     */
    @Override
    public String toString() {
        return "PullEndBean{" +
                "type=" + type +
                ", message='" + message + '\'' +
                ", cost=" + cost +
                ", bufferingCost=" + bufferingCost +
                ", bufferingTimes=" + bufferingTimes +
                '}';
    }
}
