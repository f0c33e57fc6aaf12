package com.meldavel.drarero.live.constants;

/**
 * A system notice.
 */
public class NoticeItem {
    public String id = "";
    public String title = "";
    public String content = "";
    public String icon = "";
    public String url = "";
    public long createdTime;
    public String breakPoint = "";
}
