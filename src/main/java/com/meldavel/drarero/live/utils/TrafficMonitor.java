/*
 * Measures this app's download rate from TrafficStats received-byte counts for its uid, which the
 * constructor looks up by package name. getSpeed divides the kilobytes received since the previous
 * baseline by the elapsed time, then makes the current reading the new baseline. resetBaseline
 * starts a fresh interval.
 */
package com.meldavel.drarero.live.utils;

import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.KasConfigManager;

public class TrafficMonitor {
    private int uid;
    private long lastRxKb = 0;
    private long lastTime = 0;

    public TrafficMonitor() {
        try {
            // If the lookup fails, uid stays 0 and the counter for uid 0 is read.
            uid = KasConfigManager.application.getApplicationContext().getPackageManager().getApplicationInfo("com.meldavel.drarero.live", 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        lastTime = System.currentTimeMillis();
        lastRxKb = getRxKilobytes(uid);
    }

    public void resetBaseline() {
        lastTime = System.currentTimeMillis();
        lastRxKb = getRxKilobytes(uid);
    }

    public int getSpeed() {
        long rx = getRxKilobytes(uid);
        int speed = 0;
        long currTime = System.currentTimeMillis();
        if (currTime > lastTime) {
            // Result is kilobytes per second: 300 KB over 1500 ms gives 1000*300/1500 = 200. If
            // the clock has not advanced, the result stays 0 but the baseline is still updated.
            speed = (int)(1000 * (rx - lastRxKb) / (currTime - lastTime));
        }
        lastTime = currTime;
        lastRxKb = rx;
        return speed;
    }

    private long getRxKilobytes(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        // An unsupported counter reads as 0 KB.
        if (bytes == TrafficStats.UNSUPPORTED)
            return 0L;
        return bytes / 1024;
    }
}
