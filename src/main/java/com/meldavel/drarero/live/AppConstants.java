/*
 * Holds the fixed storage paths of the app under the external storage root, a user agent string
 * and an API-level flag, all computed once at class load, plus public mutable statics for the URL
 * scheme and the debug, stats and trace switches.
 */
package com.meldavel.drarero.live;

import android.os.Build;
import android.os.Environment;

/**
 * App-wide constants: the storage folders under the external storage root, the scheme of the
 * hosts (set by KasUtil.applyUrlConfig) and a few switches set at run time.
 */
public class AppConstants {
    /**
     * Read once when the class loads, so every path below is a fixed string that won't follow a
     * later change of the storage root.
     */
    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String ROOT_DIR = SDCARD_PATH + "/drarero/";
    public static final String BASE_DIR = ROOT_DIR;
    public static final String MIRORO_DIR = ROOT_DIR + "miroro/";
    public static final String ACCOUNT_THUMB_DIR = ROOT_DIR + "thumb/";
    public static final String THUMB_CACHE_DIR = ROOT_DIR + "cache/";
    public static final String DOWNLOAD_DIR = ROOT_DIR + "download/";
    /**
     * Each folder constant ends in a slash, so names append directly: with a root of "/x" this
     * yields "/x/drarero/thumb/head_icon.jpg".
     */
    public static final String HEAD_ICON_PATH = ACCOUNT_THUMB_DIR + "head_icon.jpg";
    public static final String INI_DIR = ROOT_DIR + "ini/";

    public static final String USER_AGENT = "Drarero/" + Build.VERSION.RELEASE + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    public static final boolean SDK_SUPPORTS_JB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    public static String URL_SCHEME = "https://";

    public static boolean sEnableDebug = false;
    public static boolean sEnableStats = false;
    public static boolean sEnableTrace = false;

    public static class SearchConstants {
        public static final String searchKey = "key_search";
    }
}
