/*
 * Static token facade over a single native risk object. Class initialisation loads two native
 * libraries and creates that object, keeping its handle in mCookie. setup stores the context,
 * appId and parameter map, marks the module as set up and runs native setup on a new thread. Token
 * calls adjust the shared map's "KEY_TOKEN" entry and then call native code after checking the
 * preconditions.
 */
package com.obrevo.mobile.risk;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.mobile.risk.dx.ContextHolder;

import java.util.HashMap;

/**
 * DXRisk 入口
 *
 */

public class DXRisk {

    /**
     * risk模块初始化完成
     */
    private static boolean mIsSetup = false;

    private static final String TAG = "DXRisk";
    /**
     * Holds the native object handle; -1 means creation failed.
     */
    private static long mCookie = -1L;

    private static DXRisk mInstance = null;
    private static String mAppId;
    private static HashMap<String, String> mParamsMap;

    static {
        // Both libraries must be loaded before init(), because init creates the instance and calls
        // createObjectNative.
        DXRisk.loadNativeLibrary();
        System.loadLibrary("DxRiskComm-5.0.7");
        init();
    }

    /**
     * create DXRisk object
     */
    private DXRisk() {
        mCookie = createObjectNative();
        // A failed native creation throws, which fails static initialisation of the class.
        if (mCookie == -1L) {
            throw new DXRiskErrorException("DXRisk init error.");
        }
    }

    private static void loadNativeLibrary() {
        System.loadLibrary("DXRisk-5.0.7");
    }

    private static native long createObjectNative();

    /**
     * 获取短token
     */
    public static synchronized String getLightToken() {
        // Stays in the map until getToken removes it. The map is the same object the caller passed
        // to setup.
        mParamsMap.put("KEY_TOKEN", "LIGHT");
        return getTokenInternal();
    }

    /**
     * 获取token
     */
    public static synchronized String getToken() {
        mParamsMap.remove("KEY_TOKEN");
        return getTokenInternal();
    }

    /**
     * Checks in order: setup done, API level at least 14, not on the main thread, a valid handle,
     * a non-empty appId. The first failure throws.
     */
    private static String getTokenInternal() {
        if (!mIsSetup) {
            throw new DXRiskErrorException("Before call SDK getToken, Must call setup method!");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new DXRiskErrorException("SDK version must bigger the 14");
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new DXRiskErrorException("getToken must be called in no-UI thread!");
        }
        if (mCookie == -1L) {
            throw new DXRiskErrorException("DXRisk init error");
        }
        if (TextUtils.isEmpty(mAppId)) {
            throw new DXRiskErrorException("DXRisk init error( appId is empty.)");
        }

        // Same class lock the synchronized callers already hold, so native token calls never run
        // concurrently.
        synchronized (DXRisk.class) {
            try {
                return getTokenNative(mCookie, mParamsMap);
            } catch (Throwable e) {
                // Any native error, including an Error, is rethrown as the SDK's exception with
                // the cause kept.
                throw new DXRiskErrorException("Native Exception", e);
            }
        }
    }

    private static native String getTokenNative(long paramLong, HashMap<String, String> paramHashMap);

    /**
     * 初始化
     */
    private static void init() {
        ContextHolder.a();
        if (mInstance == null)
            synchronized (DXRisk.class) {
                if (mInstance == null) {
                    mInstance = new DXRisk();
                }
            }
    }

    /**
     * 初始化，native部分在后台线程中执行
     *
     * @param context Context
     */
    public static boolean setup(Context context, String appId) {
        // Uses a fresh empty map, so token calls have a map to write into.
        return setup(context, appId, new HashMap<String, String>());
    }

    public static boolean setup(final Context context, final String appId, final HashMap<String, String> params) {
        if (context == null || TextUtils.isEmpty(appId)) {
            throw new DXRiskErrorException("setup params is null!!");
        }
        // A later call returns true without replacing the stored context, appId or params.
        if (mIsSetup) {
            return true;
        }
        // Set before the background native setup starts. Token calls check only this flag.
        mIsSetup = true;

        ContextHolder.setContext(context);
        mAppId = appId;
        mParamsMap = params;
        new Thread(new Runnable() {

            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                setupNative(mCookie, mAppId, mParamsMap);
                // Logs native setup time in milliseconds.
                Log.i(TAG, "setup cost time: " + (System.currentTimeMillis() - begin));
            }
        }).start();

        return mIsSetup;
    }

    private static native void setupNative(long paramLong, String appId, HashMap<String, String> params);
}
