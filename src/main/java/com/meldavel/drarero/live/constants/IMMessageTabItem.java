package com.meldavel.drarero.live.constants;

/**
 * A row of the message tab.
 */
public class IMMessageTabItem {
    public String id = "";
    public String name = "";
    public String icon = "";
    public String title = "";
    public String desc = "";
    public String message = "";
    public String time = "";
}
