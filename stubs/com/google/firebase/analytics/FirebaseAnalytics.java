// Stand-in for Firebase's FirebaseAnalytics (firebase-analytics): keeps the events, screens and user id it is given.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Logged events, oldest first; each is the event name and its parameters. */
    public final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());
    public final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
    public volatile String userId;
    public volatile boolean collectionEnabled = true;

    public static final class Event {
        public static final String LOGIN = "login";
        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    public static final class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        screens.add(screenName);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            events.add(new Object[]{name, params});
        }
    }
}
