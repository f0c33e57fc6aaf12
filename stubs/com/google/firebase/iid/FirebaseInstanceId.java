// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): makes this install's push token and announces it to the app's INSTANCE_ID_EVENT service.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    public static final String INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        synchronized (this) {
            if (token != null) {
                return token;
            }
            token = "standin-fcm-" + UUID.randomUUID().toString().replace("-", "");
        }
        FirebaseApp app = FirebaseApp.getInstance();
        if (app != null) {
            Context context = app.getApplicationContext();
            try {
                context.startService(new Intent(INSTANCE_ID_EVENT).setPackage(context.getPackageName()));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return token;
    }
}
