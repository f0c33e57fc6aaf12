package com.meldavel.drarero.live.constants;

/**
 * One entry of the reply/like message lists: who, what they wrote, and what it points at.
 */
public class FeedItem {
    public String type = "";
    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public String gender = "";
    public String content = "";
    public String originalContent = "";
    public String commentId = "";
    public String replyId = "";
    public String timelineId = "";
    public String videoId = "";
    public String roomId = "";
    public String targetKey = "";
    public String url = "";
    public String thumbnail = "";
    public long time;
}
