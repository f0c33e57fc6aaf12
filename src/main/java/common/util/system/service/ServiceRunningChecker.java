package common.util.system.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

import java.util.List;

/**
 * Tells whether a service of this app is running, and names a screen orientation.
 */
public class ServiceRunningChecker {

    public static boolean isServiceRunning(Context context, String className) {
        if (context == null || className == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static String check(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }
}
