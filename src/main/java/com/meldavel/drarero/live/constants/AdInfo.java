package com.meldavel.drarero.live.constants;

/**
 * The opening-screen ad.
 */
public class AdInfo {
    public String imageUrl = "";
    public String clickUrl = "";
    public int duration;
    public boolean unskippable;
}
