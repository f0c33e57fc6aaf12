/*
 * Keeps app-wide run-time settings as public mutable fields on a lazily created singleton, next to
 * a static test-mode flag and the Application that MiroRoTVApp stores at startup. MiroRoTVApp's
 * lifecycle callbacks put the resumed activity in currentActivityRef as a weak reference and clear
 * it on pause, so this object never keeps an activity alive.
 */
package com.meldavel.drarero.live;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

public class KasConfigManager {

    private final String logTag = "KasConfigManager";

    private static volatile KasConfigManager instance;

    public static boolean isTestMode;

    public static Application application;

    public String channel = "";

    public boolean isLoginEnabled = false;
    public boolean isWifiOnly = false;
    public boolean isDebugEnabled = false;
    public boolean isPlayerEnabled = false;

    public boolean isPushEnabled = false;

    public boolean isAutoPlay = true;

    public boolean isReportEnabled = false;
    public boolean isCacheEnabled = false;
    public int retryCount = 0;

    public WeakReference<Activity> currentActivityRef;
    public boolean isInitialized = false;
    public boolean isExited = false;

    public KasConfigManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads. The constructor is public, so objects made with new are separate from this shared
     * one.
     */
    public static KasConfigManager getInstance() {
        if (null == instance) {
            synchronized (KasConfigManager.class) {
                if (null == instance) {
                    instance = new KasConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * After a reset, the next getInstance builds a fresh object with default field values, while
     * callers that still hold the old reference keep using the old one.
     */
    public static void resetInstance() {

        if (null != instance) {
            instance.clearActivityRef();
        }
        instance = null;
    }

    private void clearActivityRef() {
        if (null != currentActivityRef) {
            currentActivityRef.clear();
            currentActivityRef = null;
        }
    }

    /**
     * isLoginEnabled is checked first and wins: both flags true give "w", only isWifiOnly gives
     * "g", and neither gives "n".
     */
    public String getNetworkTypeCode() {
        if (isLoginEnabled) {
            return "w";
        } else if (isWifiOnly) {
            return "g";
        }
        return "n";
    }

}
