package com.meldavel.drarero.live.event;

/**
 * A notification with a count code.
 */
public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
