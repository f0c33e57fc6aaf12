package com.meldavel.drarero.live.constants;

/**
 * A user row of the room manager and blacklist pages.
 */
public class BillBoardItem {
    public String uid = "";
    public String nickname = "";
    public String avatar = "";
    public String gender = "";
    public String point = "";
    public String desc = "";
    public String silentTypeName = "";
}
