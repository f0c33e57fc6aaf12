/*
 * Plain holder for a user's avatar, id, nickname and gender.
 */
package com.meldavel.drarero.live.bean;

public class UserBean {
    public String avatar;
    public String userId;
    public String nickname;
    public String gender;
}
