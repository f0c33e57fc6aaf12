package tv.miroro.zues.analytics;

import java.util.HashMap;

/**
 * 打点事件
 */
public interface EventTracker {

    void track(String tag);

    void trackWithParams(String name, HashMap<String, Object> params);

    /**
     * args 为 key, value 交替
     */
    void trackVarargs(String tag, Object... args);
}
