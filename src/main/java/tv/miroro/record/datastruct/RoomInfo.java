/*
 * A Serializable holder for one live room's details, read and written through public fields.
 */
package tv.miroro.record.datastruct;

import java.io.Serializable;

public class RoomInfo implements Serializable {

    /**
     * The string fields start as empty strings rather than null, so readers see "" until release
     * is called.
     */
    public String mRoomID = "";
    public String mName = "";
    public String mAnnouncement = "";
    public String mCreatorUID = "";
    public String mCreatorNickname = "";
    public String mCreatorAvatar = "";
    public String mCreatorGender = "";
    public String mSubscriberCount = "";
    public boolean misSubscribed = false;
    public String mShareUrl = "";
    public String mCover = "";  //直播间封面
    public String mOnlineCount = "";
    public String mGameId = "";
    public String mGameName = "";
    public String mBreakpoint = "";
    public Integer professional = 0;

    /**
     * Drops the string references by setting them to null and resets professional to 0;
     * misSubscribed keeps its value, and anyone reading the strings afterwards must handle null.
     */
    public void release() {
        mRoomID = null;
        mName  = null;
        mAnnouncement = null;
        mCreatorUID = null;
        mCreatorNickname = null;
        mCreatorAvatar = null;
        mCreatorGender = null;
        mSubscriberCount = null;
        mShareUrl = null;
        mCover = null;
        mOnlineCount  = null;
        mGameId = null;
        mGameName = null;
        mBreakpoint = null;
        professional = 0;
    }
}
