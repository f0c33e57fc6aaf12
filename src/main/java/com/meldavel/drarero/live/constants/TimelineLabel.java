/*
 * Serializable label with a target key that starts as "", and a name and icon url that start null.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class TimelineLabel implements Serializable {
    public String targetKey = "";

    private static final long serialVersionUID = -4748902491827555930L;
    public String name;
    public String iconUrl;

}
