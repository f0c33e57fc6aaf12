package com.meldavel.drarero.live.event;

/**
 * Posted when a follow state changes: name is the followed room/user id, subscribed the new
 * state. Posted empty when only a refresh is asked for.
 */
public class NamedFlag {
    public String name;
    public boolean subscribed;

    public NamedFlag() {
    }

    public NamedFlag(String name, boolean subscribed) {
        this.name = name;
        this.subscribed = subscribed;
    }
}
