/*
 * Holds playback settings; all ints start at 0 and format starts null.
 */
package com.meldavel.drarero.live.constants;

public class PlayerConfig {
    public int width;
    public int height;
    public int bitrate = 0;
    public int fps = 0;
    public int quality = 0;
    public String format;
}
