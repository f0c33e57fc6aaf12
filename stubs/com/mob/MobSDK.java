// Stand-in for MobTech's MobSDK (vendor SDK, not on Maven Central): keeps the app key it is set up with.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile Context context;
    private static volatile String appKey;

    public static void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext();
        MobSDK.appKey = appKey;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppkey() {
        return appKey;
    }
}
