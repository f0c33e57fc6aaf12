/*
 * Every call returns Tracker.NONE as the stats tracker.
 */
package com.drarero.live.provider;

import com.meldavel.drarero.stats.Tracker;

public class PayProvider {
    public static Tracker getProvider(){
        return Tracker.NONE;
    }
}
