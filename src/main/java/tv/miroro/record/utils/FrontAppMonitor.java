package tv.miroro.record.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Keeps track of the app the anchor has in front while broadcasting (the game being played), for
 * the live heartbeat. Reads the usage events every 5 s; without usage access it stays on this app.
 */
public class FrontAppMonitor implements Runnable {
    private static final long POLL_MS = 5000L;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String frontAppPackage;
    private String frontAppLabel;

    public FrontAppMonitor(Context context) {
        this.context = context.getApplicationContext();
        this.frontAppPackage = this.context.getPackageName();
        this.frontAppLabel = labelOf(frontAppPackage);
    }

    public void startMonitoring() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stopMonitoring() {
        handler.removeCallbacks(this);
    }

    public String getFrontAppPackage() {
        return frontAppPackage;
    }

    public String getFrontAppLabel() {
        return frontAppLabel;
    }

    @Override
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usm != null) {
                long now = System.currentTimeMillis();
                UsageEvents events = usm.queryEvents(now - POLL_MS * 2, now);
                UsageEvents.Event event = new UsageEvents.Event();
                String last = null;
                while (events != null && events.hasNextEvent()) {
                    events.getNextEvent(event);
                    if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        last = event.getPackageName();
                    }
                }
                if (last != null && !last.equals(frontAppPackage)) {
                    frontAppPackage = last;
                    frontAppLabel = labelOf(last);
                }
            }
        }
        handler.postDelayed(this, POLL_MS);
    }

    private String labelOf(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
