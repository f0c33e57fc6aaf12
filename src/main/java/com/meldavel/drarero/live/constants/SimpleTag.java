/*
 * Holds a tag title, url and level; the strings start null and level at 0.
 */
package com.meldavel.drarero.live.constants;

public class SimpleTag {
    public String title;
    public String url;
    public int level;
}
