/*
 * Serializable list entry used across lists and panels, carrying display text, media URLs,
 * counters (mostly strings), flags and an optional nested list of children. Most strings start
 * empty, either at their declaration or in the constructor, and children starts as an empty list.
 * Several fields, such as subscribeCount, extraInfo, description, timeLine, hint and themeColor,
 * are left null. toString prints only a subset of fields, for logging.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表小项数据
 */
public class ListItem implements Serializable {
    /**
     * These declaration-time values are assigned before the constructor body runs, and the
     * constructor then sets a further group of fields.
     */
    public String playCount = "";
    public String liveCount = "";
    public int professional;
    public String gameId = "";
    public String sc = "";
    public String localeStr = "";
    public String liveTagName = "";
    public String gameTargetKey = "";
    public String localeGameId = "";
    public String tagImage = "";
    public String uid = "";
    public boolean hasLike;
    public String timelineId = "";
    /**
     * likeCount starts as the string "0" rather than empty, unlike the other string counters here.
     */
    public String likeCount = "0";
    public String breakpoint = "";
    public String videoId = "";
    public String shareUrl = "";
    public boolean isFollowed;
    public boolean onLive;
    public String signature = "";
    public int position;
    public String count = "";
    public String displayName = "";
    public boolean isMine;
    public boolean showKeyboard;
    public String categoryName = "";
    public String imageUrl = "";
    public boolean isVip;
    public String actionUrl = "";
    public String activityIcon = "";
    public String iconUrl = "";
    public String thumbnail = "";
    public String c = "";


    /**
     * A fixed version id keeps serialised copies readable after fields are added or removed.
     * Changing the type of an existing field still breaks reading them back.
     */
    private static final long serialVersionUID = -6908923527136317390L;
    public String type;
    public String targetKey;
    public String name;
    public String cover;
    public String roomId;
    public String displayStyle;
    public String displayTag;//展示标签
    public String cornerIcon;
    public String avatar;
    public String gender;
    public String creater;
    public String gameName;
    public String giftCount;
    public String commentCount;
    public String onlineCount;
    public String videoDuration;
    public String rank;
    public long createTime;
    public String groupDesc;
    public String totalCount;
    public String url;
    public String subscribeCount;
    public String videoCount;
    public String extraInfo;
    public int authType;
    public int liveState;
    public String scheme;
    /**
     * Transient: Java serialization does not write it, so a deserialised copy always reads false
     * here.
     */
    public transient boolean isSelected;
    //子项
    public List<ListItem> children;
    public String affixIcon;
    public String subtitle;
    public String publisher;
    public String summary;
    public String description;
    public int sortIndex;
    public String locale;
    public String sortOrder;
    public boolean isEnabled;

    public String startTime;
    public String endTime;

    public String tag;
    public String icon;
    public String label;
    public String badge;
    public String source;
    public String extra;
    public String remark;
    public String action;
    public boolean isChecked;
    public boolean isHighlighted;
    public TimeLine timeLine;

    public ListItem() {
        targetKey = "";
        roomId = "";
        type = "";
        name = "";
        avatar = "";
        gameName = "";
        cover = "";
        totalCount = "";
        videoDuration = "";
        rank = "";
        onlineCount = "";
        creater = "";
        url = "";
        displayStyle = "";
        giftCount = "";
        commentCount = "";
        gender = "";
        videoCount = "";
        authType = 0;
        liveState = 0;
        cornerIcon = "";
        subtitle = "";
        scheme = "";
        groupDesc = "";
        isSelected = false;
        displayTag = "";
        affixIcon = "";
        // isFocused is declared further down. That works because every field initialiser runs
        // before the constructor body, whatever its position.
        isFocused = false;
        summary = "";
        locale = "";
        // sortOrder starts as "0", not as an empty string, so a fresh item parses to a number.
        sortOrder = "0";
        isEnabled = false;
        children = new ArrayList<>();
    }

    /**
     * Also transient, so it is not carried through serialization and resets to false on a
     * deserialised copy.
     */
    public transient boolean isFocused;
    public String hint;
    public String themeColor;

    @Override
    public String toString() {
        // Labels use an m prefix, and scheme is printed as mSC. Null fields print as the text
        // null. children is not included, so the output does not recurse into nested items.
        return "ListItem{" +
                "mType='" + type + '\'' +
                ", mTargetKey='" + targetKey + '\'' +
                ", mName='" + name + '\'' +
                ", mCover='" + cover + '\'' +
                ", mRoomId='" + roomId + '\'' +
                ", mDisplayStyle='" + displayStyle + '\'' +
                ", mDisplayTag='" + displayTag + '\'' +
                ", mCornerIcon='" + cornerIcon + '\'' +
                ", mAvatar='" + avatar + '\'' +
                ", mGender='" + gender + '\'' +
                ", mCreater='" + creater + '\'' +
                ", mGameName='" + gameName + '\'' +
                ", mGiftCount='" + giftCount + '\'' +
                ", mCommentCount='" + commentCount + '\'' +
                ", mOnlineCount='" + onlineCount + '\'' +
                ", mVideoDuration='" + videoDuration + '\'' +
                ", mRank='" + rank + '\'' +
                ", mGroupDesc='" + groupDesc + '\'' +
                ", mTotalCount='" + totalCount + '\'' +
                ", mUrl='" + url + '\'' +
                ", mSubscribeCount='" + subscribeCount + '\'' +
                ", mVideoCount='" + videoCount + '\'' +
                ", mCreateTime=" + createTime +
                ", mAuthType=" + authType +
                ", mLiveState=" + liveState +
                ", mSC='" + scheme + '\'' +
                ", mIsSelected=" + isSelected +
                ", mAffixIcon=" + affixIcon +
                ", mSummary=" + summary +
                ", mLocale=" + locale +
                '}';
    }

}
