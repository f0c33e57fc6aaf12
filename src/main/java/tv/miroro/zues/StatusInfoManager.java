/*
 * Keeps one process-wide record of the current pull or push stream session, which toString
 * renders. getInstance creates the record lazily. begin starts a session of the given type, bumps
 * that type's counter and resets the per-session fields to placeholders; callers then fill the
 * fields through the setters. getCount reports the counter for whichever type begin set last.
 */
package tv.miroro.zues;

public class StatusInfoManager {
    public static final int TYPE_PULL = 0;
    public static final int TYPE_PUSH = 1;
    private String sourceId;
    private String uid;
    private String roomId;
    private String stream;
    private String streamBitrate;
    private String streamFrame;
    private String connectivityType;
    private String connectivityPower;
    private String networkType;
    private String targetIp;
    /**
     * Stays -1 until begin is first called; while it matches neither TYPE_PULL nor TYPE_PUSH,
     * getCount returns an empty string.
     */
    private int curType = -1;
    /**
     * The counters are never reset, so they count every session started over the life of the
     * instance.
     */
    private int pullCount = 0;
    private int pushCount = 0;
    private String protocol;

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile StatusInfoManager instance=null;

    public  static StatusInfoManager getInstance(){
        if(instance==null){
            synchronized (StatusInfoManager.class){
                // Two threads can both pass the outer check; this second check under the lock
                // makes sure only the first one to enter creates the instance.
                if(instance==null){
                    instance = new StatusInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only a push session clears targetIp; a pull session keeps the previous value.
     * connectivityType, connectivityPower and networkType are never reset here and carry over
     * between sessions. A type other than 0 or 1 bumps no counter but still resets the fields.
     */
    public void begin(int type){
        curType = type;
        if(curType==TYPE_PULL){
            pullCount ++;
        }else if(TYPE_PUSH==curType){
            pushCount ++;
            targetIp="";
        }
        sourceId="0";
        uid="-1";
        roomId="-1";
        stream="";
        streamBitrate="";
        streamFrame="";
        protocol="";
    }

    /**
     * Example: after begin(TYPE_PULL) twice and then begin(TYPE_PUSH), this returns "1". A further
     * begin(TYPE_PULL) makes it return "3", because pullCount kept its value.
     */
    public String getCount() {
        if(curType==TYPE_PULL){
            return ""+pullCount;
        }else if(TYPE_PUSH==curType){
            return ""+pushCount;
        }

        return "";
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getStreamBitrate() {
        return streamBitrate;
    }

    public void setStreamBitrate(String streamBitrate) {
        this.streamBitrate = streamBitrate;
    }

    public String getStreamFrame() {
        return streamFrame;
    }

    public void setStreamFrame(String streamFrame) {
        this.streamFrame = streamFrame;
    }

    public String getConnectivityType() {
        return connectivityType;
    }

    public void setConnectivityType(String connectivityType) {
        this.connectivityType = connectivityType;
    }

    public String getConnectivityPower() {
        return connectivityPower;
    }

    public void setConnectivityPower(String connectivityPower) {
        this.connectivityPower = connectivityPower;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
    @Override
    public String toString() {
        return "StatusInfoManager{" +
                "sourceId='" + sourceId + '\'' +
                ", uid='" + uid + '\'' +
                ", roomId='" + roomId + '\'' +
                ", stream='" + stream + '\'' +
                ", streamBitrate='" + streamBitrate + '\'' +
                ", streamFrame='" + streamFrame + '\'' +
                ", connectivityType='" + connectivityType + '\'' +
                ", connectivityPower='" + connectivityPower + '\'' +
                ", networkType='" + networkType + '\'' +
                ", targetIp='" + targetIp + '\'' +
                ", mCurType=" + curType +
                ", protocol=" + protocol +
                '}';
    }

}
