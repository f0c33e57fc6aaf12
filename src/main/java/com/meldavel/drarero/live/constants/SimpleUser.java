package com.meldavel.drarero.live.constants;

/**
 * The short form of a user shown beside posts, likes and tips.
 */
public class SimpleUser {
    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public String gender = "";
    public String signature = "";
    public boolean isProfessional;
}
