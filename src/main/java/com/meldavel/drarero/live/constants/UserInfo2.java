/*
 * Carries one user's account, login, profile, sign-in, location, coin balance and list-position
 * data as public fields. Nested holders describe linked accounts, a cp id and suggested profile
 * data. Every field is set directly by callers, and only clearCollections has logic.
 */
package com.meldavel.drarero.live.constants;

import java.util.List;

/**
 * 玩家实体
 */
public class UserInfo2 {
    /**
     * One linked account entry, kept as an element of snsAccounts, with its own uid, access token
     * and source code.
     */
    public static class UserBadge {
        public String title;
        public String value;
        public int index;
        public String snsUid;
        public String accessToken;
        public int source;
    }
    public static class CpInfo {
        public String cpId;
    }
    /**
     * Profile data shown as a suggestion, stored in suggestedProfile.
     */
    public static class UserMedal {
        public String nickname;
        public String avatar;
        public String gender;
        public String label;
        public String url;
        public String key;
    }

    public String loginType = null;
    public String token;
    public String phone;
    public String phoneNum;
    public String age;
    public String hdAvatar;
    public String bankCard;
    public String idCard;
    public boolean isFirst;
    public boolean isNewUser;
    public int forceUpdateProfile;
    public boolean forcePhoneNumVerified;
    public String hasSigned;
    public String signDesc;
    public String signTip;
    public int continuousDays;
    public CpInfo cpInfo;
    public String sessionKey;
    public String username;
    public String password;
    public String nickname;
    public String userId;
    public String gender;
    public String birthday;
    public String status;
    public String bio;
    public String avatarUrl;
    public String countryCode;
    public String country;
    public String city;
    public String province;
    public String language;
    public List<UserBadge> snsAccounts;
    public RoomInfo room;

    public long    coins;

    public int     loginTypeCode;

    public int rank;
    /**
     * sortOrder starts at -1 and pageNo at 0, while rank and the other ints default to 0; visible
     * starts true and the other flags false.
     */
    public int sortOrder = -1;
    public int     pageNo = 0;

    public UserMedal suggestedProfile; //推荐资料

    public boolean verified;
    public boolean visible = true;

    public boolean online;
    public boolean blocked;
    public String remark; //备注

    /**
     * Empties snsAccounts before dropping it, so any other reference to the same list also sees it
     * empty. The room is only detached, and its contents are left as they were.
     */
    public void clearCollections(){
        if(snsAccounts != null){
            snsAccounts.clear();
            snsAccounts = null;
        }
        if(room != null){
            room = null;
        }
    }
}
