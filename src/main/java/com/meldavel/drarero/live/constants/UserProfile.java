/*
 * Holds one user's profile for serialization: identity strings, counters, flags, manage levels and
 * lists of medals, comment labels and favorite games. Strings start as "" and counters at 0, but
 * the three lists start null until a caller sets them.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable {
    public long videoCount;
    public boolean isBanned;
    public int rank;


    public String userId = "";
    public String avatar = "";
    public String nickname = "";
    public String gender = "";
    public String signature = "";
    public String roomId = "";
    public long fansCount;
    public long subscriberCount;

    public long timeLineCount;
    public long statCount;
    public boolean isAuthenticated;
    public long giftPointCount;
    public long bangCount;
    public boolean isSubscribed;
    public String myManageLevel = "";
    public String hisManageLevel = "";

    public boolean inImBlackList;

    /**
     * These three lists start null, so readers must check before iterating; toString prints them
     * as null until set.
     */
    public ArrayList<Medal> medal;
    public ArrayList<String> commentLabel;
    public ArrayList<FavoriteGame> favoriteGames;


    /**
     * Static nested, so a Medal can be built without a UserProfile.
     */
    public static class Medal implements Serializable{
        private static final long serialVersionUID = -1692610700031195241L;
        public String name = "";
        public String icon = "";


    }

    /**
     * An inner class, not static: each FavoriteGame holds a hidden reference to its UserProfile,
     * is built as profile.new FavoriteGame(), and serializing it also writes that enclosing
     * profile.
     */
    public class FavoriteGame implements Serializable {
        private static final long serialVersionUID = 7296748283233271860L;

        public String gameName = "";
        public String gameIcon = "";

        public FavoriteGame() {

        }
    }

    /**
     * Prints identity, counters, flags and lists under m-prefixed labels with strings in quotes;
     * videoCount, isBanned, rank and statCount are not part of the output.
     */
    @Override
    public String toString() {
        return "UserProfile{" +
                "mUserId='" + userId + '\'' +
                ", mAvatar='" + avatar + '\'' +
                ", mUserNickname='" + nickname + '\'' +
                ", mGender='" + gender + '\'' +
                ", mSignature='" + signature + '\'' +
                ", mRoomID='" + roomId + '\'' +
                ", mFansCount=" + fansCount +
                ", mSubscriberCount=" + subscriberCount +
                ", mTimeLineCount=" + timeLineCount +
                ", mIsAuthenticated=" + isAuthenticated +
                ", mGiftPointCount=" + giftPointCount +
                ", mBangCount=" + bangCount +
                ", mIsSubscribed=" + isSubscribed +
                ", mMyManageLevel='" + myManageLevel + '\'' +
                ", mHisManageLevel='" + hisManageLevel + '\'' +
                ", mInImBlackList=" + inImBlackList +
                ", mMedal=" + medal +
                ", mCommentLabel=" + commentLabel +
                ", mFavoriteGames=" + favoriteGames +
                '}';
    }
}
