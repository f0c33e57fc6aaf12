package com.meldavel.drarero.live.event;

/**
 * A bare signal with no data.
 */
public class Marker {
}
