package com.meldavel.drarero.live.event;

/**
 * Posted after a gift was sent; label carries the server's gift count.
 */
public class LabelHolder {
    public String label = "";
}
