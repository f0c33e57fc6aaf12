/*
 * Keeps one room's details and one user's profile in a shared instance. Two init methods fill it
 * from JSON, and a few getters read it.
 */
package tv.miroro.record.datastruct;

import org.json.JSONObject;

public class UserProfile {

    private static UserProfile _sInstance = null;

    long roomId = 0;
    String name = "";
    String announcement = "";
    String logoUrl = "";
    String creatorUid = "";
    String creatorNickName = "";
    String creatorAvatar = "";
    String creatorGender = "";
    int creatorRank = 0;
    int subscriberCount = 0;
    String shareUrl = "";

    String userUid = "";
    String userNickName = "";
    String userAvatar = "";
    String userGender = "";
    int userRank = 0;

    public UserProfile() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards; the
     * public constructor still allows separate instances.
     */
    public static UserProfile getInstance() {
        if (null == _sInstance) {
            _sInstance = new UserProfile();
        }
        return _sInstance;
    }

    public void initRoomInfo(JSONObject infoJson) {
        // The strict getters throw on a missing or mistyped key, and the catch ignores the error,
        // so fields are updated in order up to the first failure and the rest keep their old
        // values. For example, with no "creator" object, id, name, announcement and logo change,
        // but the creator and share fields do not.
        try {
            this.roomId = infoJson.getLong("id");
            this.name = infoJson.getString("name");
            this.announcement = infoJson.getString("announcement");
            this.logoUrl = infoJson.getString("logo");
            JSONObject creatorData = infoJson.getJSONObject("creator");
            this.creatorUid = creatorData.getString("uid");
            this.creatorNickName = creatorData.getString("nickname");
            this.creatorAvatar = creatorData.getString("avatar");
            this.creatorGender = creatorData.getString("gender");
            this.creatorRank = creatorData.getJSONObject("rank").getInt("point");
            this.subscriberCount = infoJson.getInt("subscriberCount");
            this.shareUrl = infoJson.getString("shareUrl");
        } catch (Exception e) {
        }
    }

    public void initUserProfile(JSONObject userDataJson) {
        // Updates fields partially in the same way: a missing "rank" object leaves userRank
        // unchanged after the four strings have been set.
        try {
            userUid = userDataJson.getString("uid");
            userNickName = userDataJson.getString("nickname");
            userAvatar = userDataJson.getString("avatar");
            userGender = userDataJson.getString("gender");
            userRank = userDataJson.getJSONObject("rank").getInt("point");
        } catch (Exception e) {
        }
    }

    public String getUserUid() {
        return userUid;
    }

    public String getRoomAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

}
