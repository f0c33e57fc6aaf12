package tv.miroro.record.datastruct;

import java.util.List;

/**
 * Gson shape of the live-end summary: typed counters (2 minutes live, 6 new fans, 7 peak viewers,
 * 8 gifts) and the anchor's space page.
 */
public class LiveEndInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<LiveInfoBean> liveInfo;
        private String userSpaceUrl;

        public List<LiveInfoBean> getLiveInfo() {
            return liveInfo;
        }

        public String getUserSpaceUrl() {
            return userSpaceUrl;
        }

        public static class LiveInfoBean {
            private int type;
            private float number;

            public int getType() {
                return type;
            }

            public float getNumber() {
                return number;
            }
        }
    }
}
