package com.meldavel.drarero.live.constants;

public class PlayRecord {

    /**
     * The string fields start null; subscribeState starts at 0 and isPinned false.
     */
    public String uid;
    public String title;
    public String cover;
    public String gender;
    public String signature;
    public int subscribeState = 0;
    public long time;
    public boolean isPinned = false;
    public boolean isLive;

}
