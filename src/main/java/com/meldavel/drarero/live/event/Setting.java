package com.meldavel.drarero.live.event;

/**
 * A keyboard/panel setting: mode tells which panel, value the panel height.
 */
public class Setting {
    public static final int MODE_FIRST = 1;
    public int mode;
    public int value;
}
