package com.meldavel.drarero.live.event;

/**
 * Posted when a room manager or blacklist entry was removed.
 */
public class KeyValuePair {
    public String key;
    public String value;
}
