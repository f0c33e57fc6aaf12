/*
 * Fixed tag strings for log output, one per area; changing a value changes which log filters match
 * those lines.
 */
package tv.miroro.zues;

public class LogTag {
    public static final String FS_TAG = "TAG_FS";
    public static final String API_TAG = "TAG_API";
    public static final String RTMP_WORKER_TAG = "RtmpWorker";
    public static final String REC_QOS_TAG = "RecQos";
    public static final String PULL_QOS_TAG = "PullQos";
    public static final String PLAYER_TAG = "ijkMediaPlayer";
}
