package tv.miroro.zues.analytics;

import java.util.HashMap;

/**
 * 打点实现的注册处；未设置时为空实现
 */
public class AnalyticsRegistry {

    private static final AnalyticsRegistry INSTANCE = new AnalyticsRegistry();

    private volatile EventTracker eventTracker = new EventTracker() {
        @Override
        public void track(String tag) {
        }

        @Override
        public void trackWithParams(String name, HashMap<String, Object> params) {
        }

        @Override
        public void trackVarargs(String tag, Object... args) {
        }
    };

    private volatile PageTracker pageTracker = new PageTracker() {
        @Override
        public void trackStart() {
        }

        @Override
        public void trackError(int errno, String err) {
        }

        @Override
        public void trackEnd() {
        }

        @Override
        public void trackPage(String page) {
        }

        @Override
        public void trackRetry() {
        }

        @Override
        public void trackPause() {
        }

        @Override
        public void trackResume() {
        }
    };

    private volatile ActionTracker actionTracker = new ActionTracker() {
        @Override
        public void trackDuration(long firstScreenTime) {
        }

        @Override
        public void trackLevel(int errorCode) {
        }

        @Override
        public void trackStep(String totalTime, String bufTimes, String bufCost, String roomId, String hdType, String playUrl, String net) {
        }

        @Override
        public void trackStepEnd(String totalTime, String bufTimes, String bufCost, String roomId, String hdType, String playUrl, String net) {
        }

        @Override
        public void trackStepFailure(String totalTime, String bufTimes, String bufCost, String roomId, String hdType, String playUrl, String net) {
        }
    };

    public static AnalyticsRegistry getInstance() {
        return INSTANCE;
    }

    public EventTracker getEventTracker() {
        return eventTracker;
    }

    public void setEventTracker(EventTracker tracker) {
        if (tracker != null) {
            eventTracker = tracker;
        }
    }

    public PageTracker getPageTracker() {
        return pageTracker;
    }

    public void setPageTracker(PageTracker tracker) {
        if (tracker != null) {
            pageTracker = tracker;
        }
    }

    public ActionTracker getActionTracker() {
        return actionTracker;
    }

    public void setActionTracker(ActionTracker tracker) {
        if (tracker != null) {
            actionTracker = tracker;
        }
    }
}
