package com.meldavel.drarero.live.constants;

/**
 * A hot search word.
 */
public class BannerItem {
    public String id = "";
    public String keyword = "";
    public String link = "";
    public int position;
    public int order;
    public int state;
    public int markType;
    public String markIcon = "";
    public String changeIcon = "";
    public boolean highlighted;
    public boolean showDivider;
}
