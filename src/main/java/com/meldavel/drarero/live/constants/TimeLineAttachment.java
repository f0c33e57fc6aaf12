package com.meldavel.drarero.live.constants;

/**
 * One attachment of a timeline post: a picture, a video, a live room or a link.
 */
public class TimeLineAttachment {
    public int type = -1;
    public int width;
    public int height;
    public String thumbnail = "";
    public String imageUrl = "";
    public String icon = "";
    public String title = "";
    public String name = "";
    public String desc = "";
    public String tag = "";
    public String videoId = "";
    public String roomId = "";
    public String linkUrl = "";
    public String liveUrl = "";
}
