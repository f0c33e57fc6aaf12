package com.meldavel.drarero.live.bean.game;

import java.util.List;

/**
 * Reply of the follow list (api/subscriber/remix-list), read with Gson.
 */
public class FollowFriendBean {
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
        private List<FriendItemBean> items;
        private int count;
        private String breakpoint;

        public int getCount() {
            return count;
        }

        public String getBreakpoint() {
            return breakpoint;
        }

        public List<FriendItemBean> getItems() {
            return items;
        }
    }
}
