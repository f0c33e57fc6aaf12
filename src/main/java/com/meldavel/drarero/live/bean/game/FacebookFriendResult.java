package com.meldavel.drarero.live.bean.game;

import java.util.List;

/**
 * Reply of api/facebook/friends, read with Gson.
 */
public class FacebookFriendResult {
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
        private List<FbfriendBean> roomList;

        public List<FbfriendBean> getRoomList() {
            return roomList;
        }
    }
}
