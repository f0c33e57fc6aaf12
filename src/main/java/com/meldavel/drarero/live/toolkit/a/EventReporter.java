/*
 * Sends analytics events and share feedback through the HttpManager singleton. Most methods build
 * a flat array of alternating keys and values, headed by KEY_TYPE with an EVENT_TYPE_ code, and
 * pass it to reportPlayActive. reportShare instead maps a platform name to a PLATFORM_CODE_ and
 * calls shareFeedback.
 */
package com.meldavel.drarero.live.toolkit.a;

import com.meldavel.drarero.live.myhttp.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class EventReporter {
    /**
     * reportShare maps six platform names to the codes 1 to 6. Codes 7 and 8 are not produced by
     * that mapping.
     */
    public static final String PLATFORM_CODE_7 = "7";
    public static final String PLATFORM_CODE_8 = "8";
    public static final String PLATFORM_CODE_1 = "1";
    public static final String PLATFORM_CODE_2 = "2";
    public static final String PLATFORM_CODE_3 = "3";
    public static final String PLATFORM_CODE_4 = "4";
    public static final String PLATFORM_CODE_5 = "5";
    public static final String PLATFORM_CODE_6 = "6";

    public static final String ERROR_CODE_4007 = "4007";
    public static final String ERROR_CODE_4008 = "4008";
    public static final String RECONNECT_REASON = "断线重连";

    /**
     * Within this class, game downloads send type 2, clicks send 4 and named events send 8.
     */
    public static final String EVENT_TYPE_1 = "1";
    public static final String EVENT_TYPE_2 = "2";
    public static final String EVENT_TYPE_3 = "3";
    public static final String EVENT_TYPE_4 = "4";
    public static final String EVENT_TYPE_5 = "5";
    public static final String EVENT_TYPE_6 = "6";
    public static final String EVENT_TYPE_7 = "7";
    public static final String EVENT_TYPE_8 = "8";
    public static final String EVENT_TYPE_9 = "9";
    public static final String EVENT_TYPE_10 = "10";
    public static final String EVENT_TYPE_11 = "11";
    public static final String EVENT_TYPE_12 = "12";
    public static final String EVENT_TYPE_13 = "13";
    public static final String EVENT_TYPE_14 = "14";
    public static final String EVENT_TYPE_15 = "15";
    public static final String KEY_TYPE = "type";
    public static final String EVENT_TYPE_16 = "16";
    public static final String EVENT_TYPE_17 = "17";
    public static final String EVENT_TYPE_18 = "18";
    public static final String EVENT_TYPE_19 = "19";
    public static final String EVENT_TYPE_20 = "20";
    public static final String EVENT_TYPE_21 = "21";

    private static final String TAG = "FeedbackUtil";
    public static final String KEY_VALUE = "value";
    public static final String KEY_DESC = "desc";
    public static final String KEY_VIDEO_ID = "videoid";
    public static final String KEY_GAME_ID = "gameid";
    public static final String KEY_PACKAGE_NAME = "packagename";
    public static final String KEY_DOWNLOAD_URL = "downloadurl";
    public static final String KEY_CLICK_POS = "_clickPos";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_WEBVIEW_URL = "webview_url";
    public static final String KEY_TIMES_DIFF = "timesDiff";
    public static final String KEY_FIRST_LOADED = "first_loaded";
    public static final String KEY_ERR_MSG = "errMsg";
    public static final String KEY_CODE = "code";
    public static final String KEY_SCHEME_URL = "scheme_url";
    public static final String KEY_FROM_AREA = "fromArea";
    public static final String KEY_TO_AREA = "toArea";
    public static final String KEY_LIVE_BITRATE = "live_bitrate";
    public static final String KEY_DISPLAY_TAG = "displayTag";
    public static final String KEY_EVENT_NAME = "eventName";

    public static final String SOURCE_CODE_1 = "1";
    public static final String SOURCE_CODE_2 = "2";
    public static final String SOURCE_CODE_3 = "3";
    public static final String SOURCE_CODE_4 = "4";
    public static final String SOURCE_CODE_5 = "5";
    public static final String SOURCE_CODE_6 = "6";

    /**
     * The arguments are passed through unchanged, so callers must supply them in key, value order
     * like the helpers below (for example KEY_TYPE, EVENT_TYPE_4, KEY_CLICK_POS, pos).
     */
    public static void report(Object... pairs) {
        HttpManager.getInstance().reportPlayActive(pairs);
    }

    public static void reportClick(String clickPos) {
        HttpManager.getInstance().reportPlayActive(new Object[]{KEY_TYPE, EVENT_TYPE_4, KEY_CLICK_POS, clickPos});
    }

    public static void reportEvent(String eventName) {
        HttpManager.getInstance().reportPlayActive(new Object[]{KEY_TYPE, EVENT_TYPE_8, KEY_EVENT_NAME, eventName});
    }

    /**
     * Platform names are matched case-sensitively with equals, so "wechat" finds no code.
     */
    public static void reportShare(String platform, String gameId, String liveId) {
        String code = null;
        if (null != platform) {
            if (platform.equals("SinaWeibo")) {
                code = PLATFORM_CODE_1;
            } else if (platform.equals("QQ")) {
                code = PLATFORM_CODE_2;
            } else if (platform.equals("QZone")) {
                code = PLATFORM_CODE_3;
            } else if (platform.equals("Wechat")) {
                code = PLATFORM_CODE_4;
            } else if (platform.equals("WechatMoments")) {
                code = PLATFORM_CODE_5;
            } else if (platform.equals("IM")) {
                code = PLATFORM_CODE_6;
            }
        }
        // A null or unrecognised platform leaves code null, and the feedback is still sent with
        // that null. "WechatMoments", for instance, sends "5".
        HttpManager.getInstance().shareFeedback(code, gameId, liveId);
    }

    public static void reportGameDownload(String gameInfoStr) {
        // Null or empty input sends nothing.
        if (StringUtils.isEmpty(gameInfoStr)) {
            return;
        }
        String gameId = null;
        String downloadUrl = null;
        String clickPos = null;
        try {
            // optString returns an empty string for an absent key, so a valid object that lacks a
            // field yields an empty value. Only a parse failure leaves the fields null.
            JSONObject obj = new JSONObject(gameInfoStr);
            gameId = obj.optString(KEY_GAME_ID);
            downloadUrl = obj.optString(KEY_DOWNLOAD_URL);
            clickPos = obj.optString(KEY_CLICK_POS);
        } catch (JSONException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

        // reported even when parsing failed, with the fields left null
        HttpManager.getInstance().reportPlayActive(new Object[]{KEY_TYPE, EVENT_TYPE_2, KEY_CLICK_POS, clickPos, KEY_GAME_ID, gameId, KEY_DOWNLOAD_URL, downloadUrl});
    }
}
