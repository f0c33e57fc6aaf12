package com.drarero.live.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

/**
 * App-wide usage statistics. Every call becomes one Firebase Analytics event; a null context is
 * ignored.
 */
public class Analytics {
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics.getInstance(context.getApplicationContext()).setAnalyticsCollectionEnabled(true);
    }

    public static void onResume(Context context) {
        if (context instanceof Activity) {
            FirebaseAnalytics.getInstance(context).setCurrentScreen((Activity) context,
                    context.getClass().getSimpleName(), null);
        }
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String page) {
        onEvent(context, "page_start", page);
    }

    public static void onPageEnd(Context context, String page) {
        onEvent(context, "page_end", page);
    }

    /**
     * args are name/value pairs added to the event after the label.
     */
    public static void onEvent(Context context, String name, String label, Object... args) {
        Bundle params = new Bundle();
        if (label != null) {
            params.putString("label", label);
        }
        if (args != null) {
            for (int i = 0; i + 1 < args.length; i += 2) {
                params.putString(String.valueOf(args[i]), String.valueOf(args[i + 1]));
            }
        }
        log(context, name, params);
    }

    public static void trackRecharge(Context context, String fromView, boolean portrait) {
        onEvent(context, "recharge", fromView, "portrait", portrait);
    }

    public static void trackLogin(Context context, String uid, int type, String nickname) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics.getInstance(context).setUserId(uid);
        onEvent(context, FirebaseAnalytics.Event.LOGIN, String.valueOf(type), "nickname", nickname);
    }

    public static void trackClick(Context context, JSONObject dataInfo) {
        onEvent(context, "click", dataInfo == null ? null : dataInfo.toString());
    }

    public static void trackClickType(Context context, JSONObject dataInfo) {
        onEvent(context, "click_type", dataInfo == null ? null : dataInfo.toString());
    }

    public static void trackView(Context context, JSONObject dataInfo, String roomId) {
        onEvent(context, "view", dataInfo == null ? null : dataInfo.toString(), "roomId", roomId);
    }

    public static void trackViewType(Context context, JSONObject dataInfo, String roomId) {
        onEvent(context, "view_type", dataInfo == null ? null : dataInfo.toString(), "roomId", roomId);
    }

    public static void onDefinitionSwitch(Context context, boolean video, boolean portrait) {
        onEvent(context, "definition_switch", null, "video", video, "portrait", portrait);
    }

    public static void onDecodeSwitch(Context context, boolean video, boolean portrait) {
        onEvent(context, "decode_switch", null, "video", video, "portrait", portrait);
    }

    private static void log(Context context, String name, Bundle params) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
