package com.meldavel.drarero.live.event;

/**
 * The app-wide bus message: a type code and the value that goes with it (a Boolean, a String, a
 * list, an activity ... as the type implies).
 */
public class BusEvent {
    public int type;
    public Object data;

    public BusEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
