package com.jalvebex.miroro;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * The device fingerprint "fs": "<device id>-<r><e><h>", where the three digits tell whether the
 * device is rooted (a su binary on the path), an emulator, and hooked (Xposed loaded). Tell.getInfo
 * reads the digits back.
 */
public class KSDeviceFS {

    public interface Callback {
        void onResult(String s);
    }

    /**
     * Runs the checks on the caller's thread (the app calls it off the main thread) and hands the
     * fingerprint to the callback.
     */
    public static void getDKAsyn(Context context, String deviceId, Callback callback) {
        String fs = deviceId + "-" + (isRooted() ? 1 : 0) + (isEmulator() ? 1 : 0) + (isHooked() ? 1 : 0);
        if (callback != null) {
            callback.onResult(fs);
        }
    }

    private static boolean isRooted() {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(":")) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }

    private static boolean isHooked() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
