/*
 * Loads the app's native libraries through an eagerly built singleton, and does nothing when given
 * a null Application.
 */
package com.jalvebex.miroro.nativeload;

import android.app.Application;

import android4.com.jalvebex.screenrecorder.nativeapi.RecorderUtil;

import com.tencent.bugly.crashreport.CrashReport;

public final class NativeLoader {
    private static NativeLoader instance = new NativeLoader();

    private NativeLoader() {

    }

    public static NativeLoader getInstance() {
        return instance;
    }

    public void loadLibraries(Application context) {
        if (context == null) return;

        // This load sits outside the try, so a link failure here reaches the caller; a failure on
        // the next load is only reported to CrashReport.
        if (RecorderUtil.getInstance().isAND_V4_4()) {
            System.loadLibrary("kasscreenrecordclient");
        }

        try {
            System.loadLibrary("RtrmDump");
        } catch (UnsatisfiedLinkError | Exception e) {
            CrashReport.postCatchedException(e);
        }
    }
}
