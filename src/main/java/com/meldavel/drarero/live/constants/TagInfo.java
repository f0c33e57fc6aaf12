/*
 * Holds a tag title, url, selection flag and int type; the strings start null, isSelected false
 * and type 0.
 */
package com.meldavel.drarero.live.constants;

public class TagInfo {
    public String title;
    public String url;
    public boolean isSelected;

    public int type;

}
