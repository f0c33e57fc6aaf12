package tv.miroro.zues.analytics;

/**
 * 开播（推流）事件
 */
public interface PageTracker {

    /**
     * 开播成功
     */
    void trackStart();

    /**
     * 开播失败
     */
    void trackError(int errno, String err);

    /**
     * 断线重连
     */
    void trackEnd();

    /**
     * 直播中断
     */
    void trackPage(String page);

    /**
     * 积压 200
     */
    void trackRetry();

    /**
     * 积压 500
     */
    void trackPause();

    /**
     * 积压 1000
     */
    void trackResume();
}
