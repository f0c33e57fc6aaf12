/*
 * Serializable record of one game comment: the author's details, ids, text, creation time and a
 * breakpoint.
 */
package tv.miroro.record.datastruct;

import java.io.Serializable;

/**
 * 游戏评论消息
 */
public class GameCommentItem implements Serializable {

    /**
     * 评论人的信息
     */
    public UserInfo mReplyUser = null;

    /**
     * 评论id
     */
    public long mId = 0;
    /**
     * 视频ID
     */
    public String mVideoId = "";
    /**
     * 用户ID
     */
    public String mUid = "";
    /**
     * 用户Name
     */
    public String mNickName = "";
    /**
     * 用户头像
     */
    public String mAvatar = "";
    /**
     * 用户性别
     */
    public String mGender = "";
    /**
     * 用户的评论
     */
    public String mComment = "";
    /**
     * 评论创建时间
     */
    public long mCreatedTime = 0;
    public String mBreakPoint = "";

    public int mReplyId = 0;


    /**
     * Resets the ids and the time to 0 and the strings to null; mReplyUser and mReplyId keep their
     * values.
     */
    public void release() {
        mId = 0;
        mVideoId = null;
        mUid = null;
        mNickName = null;
        mAvatar = null;
        mGender = null;
        mComment = null;
        mCreatedTime = 0;
        mBreakPoint = null;
    }

}
