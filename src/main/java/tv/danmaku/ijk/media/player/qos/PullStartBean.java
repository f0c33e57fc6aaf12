/*
 * Report made when a pull starts or restarts. type carries an outcome code and message carries one
 * of the reason constants, while frameCost and roomCost hold two cost values. All are filled
 * through the Builder and sent with send to Qos.get().onStart.
 */
package tv.danmaku.ijk.media.player.qos;

public class PullStartBean {
    /**
     * Outcome codes for type: 1 for success and negative values for the three named failure kinds.
     * A builder with no type set yields 0, which matches none of them.
     */
    public static final int TYPE_OK = 1;
    public static final int TYPE_GET_PALY_URL_FAILED = -1;
    public static final int TYPE_GET_ROOM_FALIED = -2;
    public static final int TYPE_GET_LIVE_FAILED = -3;

    public int type;
    /**
     * Reason strings for the message field; none of them are read inside this class.
     */
    public static final String MSG_RELOAD = "重新加载";
    public static final String MSG_ENTER_ROOM = "进入直播间";
    public static final String MSG_PLAYER_ERR_LIVE = "播放器出错重新播放";
    public static final String MSG_PLAYER_RECONNECT = "拉流重连";
    public static final String MSG_REFRESH = "刷新拉流";

    public static final String MSG_STOP_PLAY = "流停止后重新点击播放按钮";
    public static final String MSG_STOP_RESUSME = "流停止后点击刷新按钮";
    public static final String MSG_SWITCH_ENGINE = "切换播放引擎";
    public static final String MSG_GETURL_FAILED = "获取播放地址失败";
    public static final String MSG_PLAYER_ACTIVITY_RESUME = "后台切回前台";
    public static final String MSG_SWICTH_HD = "切换分辨率";
    public static final String MSG_STREAMER_OFFLINE = "主播已下线";

    public String message;
    public long frameCost;

    //获取房间信息耗时
    public long roomCost;


    /**
     * Plain copy of the four builder fields with no defaults applied, so unset costs read as 0 and
     * an unset message as null.
     */
    public PullStartBean(Builder builder) {
        this.type = builder.type;
        this.message = builder.message;
        this.frameCost = builder.frameCost;
        this.roomCost = builder.roomCost;

    }

    public static class Builder {
        int type;
        String message;
        long frameCost;
        long roomCost;

        public Builder setType(final int type){
            this.type = type;
            return this;
        }

        public Builder setMessage(final String message){
            this.message = message;
            return this;
        }

        public Builder setFrameCost(final long frameCost){
            this.frameCost = frameCost;
            return this;
        }

        public Builder setRoomCost(final long roomCost){
            this.roomCost = roomCost;
            return this;
        }

        public PullStartBean build(){
            return new PullStartBean(this);
        }
    }

    /**
     * Returns after the proxy call, or at once if Qos has no proxy.
     */
    public void send(){
        Qos.get().onStart(this);
    }

    @Override
    public String toString() {
        return "PullStartBean{" +
                "type=" + type +
                ", message='" + message + '\'' +
                ", frameCost=" + frameCost +
                ", roomCost=" + roomCost +
                '}';
    }
}
