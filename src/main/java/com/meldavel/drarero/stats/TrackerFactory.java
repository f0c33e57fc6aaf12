package com.meldavel.drarero.stats;

/**
 * Hands out the app's one tracker.
 */
public class TrackerFactory {
    private static final Tracker tracker = new Tracker();

    public static Tracker getTracker() {
        return tracker;
    }
}
