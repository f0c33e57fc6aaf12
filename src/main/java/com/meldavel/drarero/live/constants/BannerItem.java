package com.meldavel.drarero.live.constants;

/**
 * A hot search word.
 */
public class BannerItem {
    public String id = "";
    public String keyword = "";
    public String content = "";
    public String link = "";
    public int index;
    public int position;
    public int order;
    public int state;
    public int tag;
    public int markType;
    public String markIcon = "";
    public String changeIcon = "";
    public String tagIcon = "";
    public String stateIcon = "";
    public boolean highlighted;
    public boolean showDivider;
}
