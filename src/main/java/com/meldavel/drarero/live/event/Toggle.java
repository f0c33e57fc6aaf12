package com.meldavel.drarero.live.event;

/**
 * Posted when an on/off setting (hardware decoding) is switched.
 */
public class Toggle {
    public boolean enabled;

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }
}
