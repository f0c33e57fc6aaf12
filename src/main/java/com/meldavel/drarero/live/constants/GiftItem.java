package com.meldavel.drarero.live.constants;

/**
 * A user as seen in a room (gift sender, chat user, managed user), with the rights they hold
 * there, and the gift plugin or rich tip they sent.
 */
public class GiftItem {
    public String uid = "";
    public String nickname = "";
    public String roomId = "";
    public RoleInfo roleInfo = new RoleInfo();
    public RoleInfo privilege = new RoleInfo();
    public int pluginId;
    public String pluginParams = "";
    public String richText = "";
    public String content = "";

    public static class RoleInfo {
        public String role = "";
        public String level = "";
    }
}
