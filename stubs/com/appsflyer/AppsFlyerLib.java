// Stand-in for AppsFlyer's AppsFlyerLib (af-android-sdk 4.8, not served on Maven Central): keeps the events it is given; installs are organic.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Tracked events, oldest first; each is the event name and its values. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    public volatile String devKey;
    public volatile String uninstallToken;
    private AppsFlyerConversionListener conversionListener;
    private String appsFlyerUid;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /** Starts tracking; with no campaign behind the install, the conversion data says it is organic. */
    public void startTracking(Application application) {
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> conversion = new HashMap<>();
                conversion.put("af_status", "Organic");
                listener.onInstallConversionDataLoaded(conversion);
            }
        });
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUid == null) {
            appsFlyerUid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
        }
        return appsFlyerUid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Object[]{eventName, eventValues});
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
