package com.meldavel.drarero.stats;

import android.content.Context;

/**
 * The usage-statistics tracker. NONE is a tracker that was never set up.
 */
public class Tracker {
    public static final Tracker NONE = new Tracker();

    private Context context;
    private String screen = "";
    private boolean enabled;

    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.enabled = true;
    }

    public void init(Context context, String screen, boolean enabled) {
        this.context = context.getApplicationContext();
        this.screen = screen;
        this.enabled = enabled;
    }
}
