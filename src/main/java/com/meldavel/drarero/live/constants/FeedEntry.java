/*
 * Plain holder for one feed post: author, timeline, creation time and text.
 */
package com.meldavel.drarero.live.constants;

public class FeedEntry {
    public SimpleUser author = new SimpleUser();
    public TimeLine timeline = new TimeLine();
    public long createTime;
    public String content;
}
