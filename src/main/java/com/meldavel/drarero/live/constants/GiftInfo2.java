package com.meldavel.drarero.live.constants;

/**
 * A gift of a room's gift bar.
 */
public class GiftInfo2 {
    public int id = -1;
    public String name = "";
    public String desc = "";
    public int point;
    public String icon = "";
    public String background = "";
    public String unit = "";
    public boolean selected;
    public String imagePath = "";
    public int comboDuration;
    public String comboBackground = "";
}
