package com.meldavel.drarero.live.toolkit.fmcpush;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Binds this install's FCM pushes to the signed-in user and to the chosen area, as FCM topics.
 * A new user or area replaces the old topic; unbindAll drops both.
 */
public class FmcPushManager {
    private static String userTopic;
    private static String areaTopic;

    public static void bindUser(String uid) {
        unsubscribe(userTopic);
        userTopic = topicOf("user_", uid);
        subscribe(userTopic);
    }

    public static void setArea(String area) {
        unsubscribe(areaTopic);
        areaTopic = topicOf("area_", area);
        subscribe(areaTopic);
    }

    public static void unbindAll() {
        unsubscribe(userTopic);
        unsubscribe(areaTopic);
        userTopic = null;
        areaTopic = null;
    }

    private static String topicOf(String prefix, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        // FCM topic names allow only [a-zA-Z0-9-_.~%].
        return prefix + value.replaceAll("[^a-zA-Z0-9\\-_.~%]", "_");
    }

    private static void subscribe(String topic) {
        if (topic != null) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    private static void unsubscribe(String topic) {
        if (topic != null) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }
}
