package com.meldavel.drarero.live.bean.game;

/**
 * A Facebook friend who has a room here (read with Gson): the same room shape as the follow lists.
 */
public class FbfriendBean extends FriendItemBean.RoomBean {
}
