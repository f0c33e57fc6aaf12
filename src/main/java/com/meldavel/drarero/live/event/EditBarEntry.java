package com.meldavel.drarero.live.event;

/**
 * A room status change for the player's edit bar.
 */
public class EditBarEntry {
    public int level;
    public long count;
    public long total;
}
