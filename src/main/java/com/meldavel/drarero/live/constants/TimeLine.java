/*
 * Holds one timeline post for serialization: text and media urls, counts, author, topics,
 * attachments, likes and comments. Every list starts empty and author starts as a new SimpleUser,
 * while category, shareInfo, location, imageUrl, videoUrl and content start null.
 */
package com.meldavel.drarero.live.constants;

import com.meldavel.drarero.live.bean.dynamic.CommentBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TimeLine implements Serializable {
    public String videoId = "";
    public String failReason = "";
    public boolean isSubscribed;
    public int followState;
    public boolean expanded;

    /**
     * Pins the serialization id; changing it makes TimeLine data serialized under the old id fail
     * to load.
     */
    private static final long serialVersionUID = 2994593907950912064L;

    public String imageUrl;
    public String videoUrl;
    public String content; // 说说内容
    public long createTime;
    public TimeLineCategory category;
    public String topicName;
    public int commentCount = 0;
    /**
     * isLiked starts true, not false, so a new post reads as liked until set.
     */
    public boolean isLiked = true;
    public long likeCount = 0;// 点赞数
    public long viewCount = 0;// 观看数
    public String gameName = "";
    public String text = "";
    public int type = 0; //Feed的类型
    public ShareInfo shareInfo;
    public String location;
    /**
     * A new SimpleUser here keeps author non-null on a new post.
     */
    public SimpleUser author = new SimpleUser();
    public String title = "";

    public boolean isPrivate = false;
    public boolean  isTop;

    public List<TimeLineComment> comments = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<TimeLineAttachment> attachments = new ArrayList<>();
    public List<TimeLineLikeBean> likes = new ArrayList<>();
    /**
     * latestComments holds CommentBean from the bean.dynamic package, a different type from the
     * TimeLineComment entries in comments.
     */
    public List<CommentBean> latestComments = new ArrayList<>();

    public int status = 0;


}
