/*
 * Holds one upload quality report in public mutable fields and prints all of them through toString
 * for logging; nothing here fills in or checks the values.
 */
package tv.miroro.record.datastruct;

public class RecUploadQos {
    /**
     * NETWORK_NOT_STABLE and WIFI_BROKEN occupy separate bits, 0x2 and 0x4, so they can be OR-ed
     * together and tested with a mask.
     */
    public static final int NETWORK_NOT_STABLE = 0x2;
    public static final int WIFI_BROKEN = 0x4;

    /**
     * Every new report starts at 1 unless a caller overwrites it.
     */
    public int type = 1;
    public long speed;
    public long backlogVideo;
    public long backlogAudio;
    public String _appVersion;
    public String _osVersion;
    public String _modelName;
    public long bitrate;
    public String pushIP;
    public String ret;

    public String pingIP;
    public String pingLoss;
    public String pingRTT;
    public String pingURL;

    @Override
    public String toString() {
        return "RecUploadQos{" +
                "type=" + type +
                ", speed=" + speed +
                ", backlogVideo=" + backlogVideo +
                ", backlogAudio=" + backlogAudio +
                ", _appVersion='" + _appVersion + '\'' +
                ", _osVersion='" + _osVersion + '\'' +
                ", _modelName='" + _modelName + '\'' +
                ", bitrate=" + bitrate +
                ", pushIP='" + pushIP + '\'' +
                ", ret='" + ret + '\'' +
                ", pingIP='" + pingIP + '\'' +
                ", pingLoss='" + pingLoss + '\'' +
                ", pingRTT='" + pingRTT + '\'' +
                ", pingURL='" + pingURL + '\'' +
                '}';
    }
}
