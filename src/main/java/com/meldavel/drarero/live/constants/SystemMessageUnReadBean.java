package com.meldavel.drarero.live.constants;

import java.io.Serializable;

/**
 * Unread counts of the message tab, as text the server sends ("0" or empty when none).
 */
public class SystemMessageUnReadBean implements Serializable {
    public String type = "";
    public String desc = "";
    public long time;
    public String unreadCount = "";
    public String replyCount = "";
    public String likeCount = "";
    public String dynamicUnread = "";
    public String interactUnread = "";
    public String noticeUnread = "";
}
