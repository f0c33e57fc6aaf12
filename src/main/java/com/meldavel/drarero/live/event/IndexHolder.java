package com.meldavel.drarero.live.event;

/**
 * Posted after a batch follow: index is how many were followed.
 */
public class IndexHolder {
    public int index;

    public IndexHolder(int index) {
        this.index = index;
    }
}
