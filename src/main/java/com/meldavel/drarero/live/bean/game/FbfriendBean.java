package com.meldavel.drarero.live.bean.game;

/**
 * A Facebook friend who has a room here (read with Gson).
 */
public class FbfriendBean {
    private String lastLiveTimeDesc;

    public String getLastLiveTimeDesc() {
        return lastLiveTimeDesc;
    }

    private CreatorBean creator;
    private LiveStatusBean liveStatus;

    public CreatorBean getCreator() {
        return creator;
    }

    public LiveStatusBean getLiveStatus() {
        return liveStatus;
    }

    public static class CreatorBean {
        private String uid;
        private String nickname;
        private String gender;
        private String avatar;
        private String signature;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSignature() {
            return signature;
        }

    }

    public static class LiveStatusBean {
        private String roomId;
        private String name;
        private String onlineCount;

        public String getRoomId() {
            return roomId;
        }

        public String getName() {
            return name;
        }

        public String getOnlineCount() {
            return onlineCount;
        }

    }
}
