package com.meldavel.drarero.live.bean;

import java.util.List;

/**
 * Reply of api/get-general-config (read with Gson).
 */
public class GeneralConfigBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private TingyunConfigBean tingyunConfig;

        public TingyunConfigBean getTingyunConfig() {
            return tingyunConfig;
        }

        public static class TingyunConfigBean {
            private List<String> open;

            public List<String> getOpen() {
                return open;
            }
        }
    }
}
