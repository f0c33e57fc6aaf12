/*
 * Collects room fields into one RoomInfo through chained setters, each of which writes straight
 * into the held object and returns this builder. A pending text string is kept beside the RoomInfo
 * rather than inside it. There is no separate build step, so getRoomInfo returns the same instance
 * the setters have been filling.
 */
package tv.miroro.record;

import tv.miroro.record.datastruct.RoomInfo;
import tv.miroro.record.datastruct.UserInfo;

public class RoomInfoBuilder {
    private RoomInfo roomInfo = null;
    private String pendingText = null;
    private UserInfo userInfo = null;

    public RoomInfoBuilder() {
        roomInfo = new RoomInfo();
    }

    public RoomInfoBuilder setRoomId(String roomID) {
        this.roomInfo.mRoomID = roomID;
        return this;
    }

    public RoomInfoBuilder setPendingText(String text) {
        this.pendingText = text;
        return this;
    }

    public RoomInfoBuilder setShareUrl(String shareUrl) {
        this.roomInfo.mShareUrl = shareUrl;
        return this;
    }

    public RoomInfoBuilder setCreatorUid(String uid) {
        this.roomInfo.mCreatorUID = uid;
        return this;
    }

    public RoomInfoBuilder setCreatorAvatar(String creatorAvatar) {
        this.roomInfo.mCreatorAvatar = creatorAvatar;
        return this;
    }

    public RoomInfoBuilder setCreatorNickname(String nickname) {
        this.roomInfo.mCreatorNickname = nickname;
        return this;
    }

    public RoomInfoBuilder setAnnouncement(String announcement) {
        this.roomInfo.mAnnouncement = announcement;
        return this;
    }

    /**
     * Replaces the held object outright, so fields set earlier through the other setters are
     * dropped; setter calls made afterwards write into the passed instance.
     */
    public RoomInfoBuilder setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        return this;
    }

    public RoomInfoBuilder setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }
    
    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public String getPendingText() {
        return pendingText;
    }
}
