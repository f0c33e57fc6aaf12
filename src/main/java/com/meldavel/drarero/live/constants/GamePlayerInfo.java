/*
 * Serializable record of one user's video entry for the game lobby and game rooms, holding creator
 * details, counters, labels, a gift, share data, and like and follow flags. Counters such as
 * giftCount, playCount, commentCount, fansCount and likeCount are kept as strings, so numeric use
 * needs parsing and must cope with the empty starting value. The constructor and reset leave the
 * object in very different states, so code that reuses an instance after reset must null-check
 * every reference field.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 游戏大厅，游戏房间，用户信息
 */
public class GamePlayerInfo implements Serializable {

    private static final long serialVersionUID = 3173733454349840149L;
    //是否已关注
    public boolean isSubscribed;
    public String videoId;
    public String gameId;
    public String videoTitle;
    public String creatorUid;
    public String giftCount;
    public String creatorNickname;
    public String creatorAvatar;
    public String creatorGender;
    public String creatorPoint;
    public String description;
    public String playCount;
    public String commentCount;
    public String screenshot;
    public String roomId;
    //粉丝数
    public String fansCount;
    //小秀的名片二级列表
    public List<TimelineLabel> labels;
    public TimeLineCategory category;
    //打赏礼物
    public GiftInfo2 gift;
    //小秀Id
    public String playerId;
    public ShareInfo shareInfo;
    //是否认证用户
    public boolean isProfessional;
    //是否已点赞
    public boolean isLiked;
    //点赞数
    public String likeCount;
    //视频发布时间
    public long createTime;

    /**
     * Strings, gift, shareInfo and labels start non-null. isProfessional, isLiked and category keep
     * Java defaults (false, false, null).
     */
    public GamePlayerInfo() {
        isSubscribed = false;
        videoId = "";
        gameId = "";
        videoTitle = "";
        creatorUid = "";
        giftCount = "";
        creatorNickname = "";
        creatorAvatar = "";
        playerId = "";
        creatorGender = "";
        creatorPoint = "";
        description = "";
        playCount = "";
        commentCount = "";
        screenshot = "";
        fansCount = "";
        // gift and shareInfo are fresh objects for each instance, so two entries do not share them
        // unless one is assigned from the other.
        gift = new GiftInfo2();
        shareInfo = new ShareInfo();
        likeCount = "";
        createTime = 0;
        labels = new ArrayList<>();
    }

    /**
     * Nulls references instead of restoring constructor values. likeCount, createTime, category, isProfessional
     * and isLiked are left unchanged.
     */
    public void reset() {
        isSubscribed = false;
        videoId = null;
        gameId = null;
        videoTitle = null;
        creatorUid = null;
        creatorNickname = null;
        creatorAvatar = null;
        creatorGender = null;
        creatorPoint = null;
        description = null;
        playCount = null;
        commentCount = null;
        screenshot = null;
        fansCount = null;
        giftCount = null;
        gift = null;
        playerId = null;
        shareInfo = null;
        // Clearing before nulling empties the list for any other object that still holds the same
        // reference, not only for this one.
        if (labels != null) {
            labels.clear();
            labels = null;
        }
    }
}
