// Stand-in for Tencent Bugly's CrashReport: keeps the reports it is given in memory instead of uploading them.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {

    public static final List<Throwable> caughtExceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    public static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
    public static final Map<String, String> userData = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    public static volatile String appId;
    public static volatile String userId;
    public static volatile UserStrategy strategy;
    private static boolean handlerInstalled;

    public static class UserStrategy {
        public String appChannel;
        public String appVersion;
        public long appReportDelay;

        public UserStrategy(Context context) {
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UserStrategy setAppReportDelay(long appReportDelay) {
            this.appReportDelay = appReportDelay;
            return this;
        }
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.strategy = strategy;
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                crashes.add(throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void postCatchedException(Throwable throwable) {
        caughtExceptions.add(throwable);
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    public static void setUserId(String userId) {
        CrashReport.userId = userId;
    }
}
