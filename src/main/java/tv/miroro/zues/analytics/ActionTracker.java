package tv.miroro.zues.analytics;

/**
 * 播放（拉流）事件
 */
public interface ActionTracker {

    /**
     * 播放成功，首屏时间
     */
    void trackDuration(long firstScreenTime);

    /**
     * 播放失败
     */
    void trackLevel(int errorCode);

    /**
     * 轻度卡顿（1-4 次）
     */
    void trackStep(String totalTime, String bufTimes, String bufCost, String roomId, String hdType, String playUrl, String net);

    /**
     * 中度卡顿（5-9 次）
     */
    void trackStepEnd(String totalTime, String bufTimes, String bufCost, String roomId, String hdType, String playUrl, String net);

    /**
     * 重度卡顿（10 次以上）
     */
    void trackStepFailure(String totalTime, String bufTimes, String bufCost, String roomId, String hdType, String playUrl, String net);
}
