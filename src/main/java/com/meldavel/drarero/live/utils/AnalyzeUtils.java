/*
 * Wires up the app's analytics. initTracking starts AppsFlyer with a listener that turns install
 * attribution into room and source settings in AppConfig or SourceConfig. It also stores the
 * AppsFlyer id in DeviceInfo.DEVICE_INFO and registers page, action and event trackers with
 * AnalyticsRegistry. Every tracker callback goes through logEvent, which merges each non-empty
 * DeviceInfo entry, app and user fields and the caller's key/value pairs into one map. Only when
 * the server type is rc does logEvent send that map to AppsFlyer and send the same pairs plus
 * event_id to EventReporter. logRemoteEvents fetches a list of event names from the server and
 * logs each one through logEvent.
 */
package com.meldavel.drarero.live.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.AppConfig;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.login.SourceConfig;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.DebugProperties;
import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.analytics.ActionTracker;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.analytics.EventTracker;
import tv.miroro.zues.analytics.PageTracker;
import tv.miroro.zues.utils.StringUtils;

/**
 * 统计，AppsFalyer
 */
public class AnalyzeUtils {
    private static final String TAG = "AnalyzeUtils";
    //-------------------------------统计需要的数据----------------------------------
    private static final String UID_KEY = "koluid";
    /**
     * Conversion data keys checked after UID_KEY: adgroup first, then cp_id, which is only used
     * when activity_id is also present.
     */
    private static final String ADGROUP_KEY = "adgroup";
    private static final String CP_ID_KEY = "cp_id";
    private static final String ACTIVITY_ID_KEY = "activity_id";
    /**
     * Ad group names must start with this prefix. After splitting on "_" the live id is the fourth
     * token, e.g. "drarero_group_x_1024" gives ["drarero","group","x","1024"] and id 1024.
     */
    private static final String GROUP_PREFIX = "drarero_group_";
    /**
     * 初始化AppsFlyer
     */
    public static void initTracking(Application application) {
        // Held in a final local that the anonymous trackers below capture and pass to logEvent as
        // the context.
        final Application app = application;
        /**
         * 用于转化页参数
         */
        AppsFlyerConversionListener loader = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Builds a flat key, value, key, value array of every conversion entry, followed
                // by event_id and 4007. With 3 entries the array has 3*2+2 = 8 slots, and the last
                // two hold event_id and 4007.
                int dataSize = conversionData.size();
                int propsSize = dataSize*2 + 2 ;
                Object[] props = new Object[propsSize];
                int i = 0;
                for (String attrName : conversionData.keySet()) {
                    props[i++] = attrName;
                    props[i++] = conversionData.get(attrName);
                    Log.d(TAG, "source key = "+ attrName + "; value = " + conversionData.get(attrName));
                }
                props[i++] = "event_id";
                props[i] = "4007";
                // The room id starts as the debug property. A koluid entry, or a well-formed
                // adgroup, replaces it and records the source type. A cp_id entry fills
                // SourceConfig instead and leaves this id unchanged.
                String liveId = DebugProperties.getProperty(DebugProperties.KOLUID_KEY);
                if(conversionData.containsKey(UID_KEY)) {
                    liveId = conversionData.get(UID_KEY);
                    AppConfig.getInstance().setSourceType(AppConfig.SOURCE_TYPE_KOLUID);
                } else if (conversionData.containsKey(ADGROUP_KEY)){
                    String gruopStr = conversionData.get(ADGROUP_KEY);
                    if(!TextUtils.isEmpty(gruopStr) && gruopStr.startsWith(GROUP_PREFIX)) {
                        String[] split = gruopStr.split("_");
                        // With fewer than four tokens, both the default id and the source type
                        // stay as they are.
                        if(split != null && split.length >= 4) {
                            liveId = split[3];
                            AppConfig.getInstance().setSourceType(AppConfig.SOURCE_TYPE_ADGROUP);
                        }
                    }
                } else if (conversionData.containsKey(CP_ID_KEY)) {
                    String cpId = conversionData.get(CP_ID_KEY);
                    String activityId = conversionData.get(ACTIVITY_ID_KEY);

                    // Both ids must be non-empty; otherwise SourceConfig is not touched.
                    if(!TextUtils.isEmpty(cpId) && !TextUtils.isEmpty(activityId)) {
                        SourceConfig.getInstance().setSource(SourceConfig.SOURCE_KEY);
                        SourceConfig.getInstance().setRoomId(cpId);
                        SourceConfig.getInstance().setAnchorId(activityId);
                    }
                }
                // The id reaches AppConfig only when KasUtil.isNumeric accepts it, so a
                // non-numeric fourth adgroup token is ignored here.
                if(KasUtil.isNumeric(liveId)) {
                    AppConfig.getInstance().setRoomId(liveId);
                }
                // The attribution report is sent whichever source matched, including when none
                // did.
                EventReporter.report(props);
            }

            @Override
            public void onInstallConversionFailure(String errorString) {
                Log.d("AppsFlyer_4.8.19", "error getting conversion data: " + errorString);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> aa) {
                for (String attrName: aa.keySet()) {
                    Log.d("AppsFlyer_4.8.19", "attribute: " + attrName + " = " + aa.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorString) {
                Log.d("AppsFlyer_4.8.19", "error onAttributionFailure : "  + errorString);
            }
        };
        // init registers the developer key from resources together with the conversion listener,
        // before startTracking begins tracking.
        AppsFlyerLib.getInstance().init(application.getResources().getString(R.string.track_str_appsflyer_key), loader, application);
        AppsFlyerLib.getInstance().startTracking(application);
        // Stored in DEVICE_INFO so that logEvent copies it into every later event's values; an
        // empty id is not stored.
        String appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(application);
        if (!TextUtils.isEmpty(appsflyerId)) {
            DeviceInfo.DEVICE_INFO .put("device_appsly", appsflyerId);
        }
        // Each page callback logs through logEvent and reports the same event name to
        // EventReporter. The failure, reconnect and interruption callbacks also add code, errMsg
        // and type fields.
        AnalyticsRegistry.getInstance().setPageTracker(new PageTracker() {
            @Override
            public void trackStart() {
                logEvent(app, "LIVE_SECCESS");
                EventReporter.reportEvent("LIVE_SECCESS");
            }

            @Override
            public void trackError(int errno, String err) {
                logEvent(app, "LIVE_FAILURE", "code", errno, "errMsg", err, "type", "6");
                EventReporter.reportEvent("LIVE_FAILURE");
            }

            @Override
            public void trackEnd() {
                // Fixed code 3000 and type 6 mark a reconnect; trackPage below uses code 4000 and
                // passes the page as errMsg.
                logEvent(app, "LIVE_RECONNECT", "code", 3000, "errMsg", "断线重连", "type", "6" );
                EventReporter.reportEvent("LIVE_RECONNECT");
            }

            @Override
            public void trackPage(String page) {
                logEvent(app, "LIVE_INTERRUPTED", "code", 4000, "errMsg", page, "type", "6");
                EventReporter.reportEvent("LIVE_INTERRUPTED");
            }

            @Override
            public void trackRetry() {
                logEvent(app, "LIVE_BACKLOG_200");
                EventReporter.reportEvent("LIVE_BACKLOG_200");
            }

            @Override
            public void trackPause() {
                logEvent(app, "LIVE_BACKLOG_500");
                EventReporter.reportEvent("LIVE_BACKLOG_500");
            }

            @Override
            public void trackResume() {
                logEvent(app, "LIVE_BACKLOG_1000");
                EventReporter.reportEvent("LIVE_BACKLOG_1000");
            }
        });

        // Playback callbacks follow the same pattern. The three buffer callbacks send identical
        // fields, differing only in the event name, levels 1 to 3.
        AnalyticsRegistry.getInstance().setActionTracker(new ActionTracker() {
            @Override
            public void trackDuration(long first_screen_time) {
                logEvent(app, "PLAY_SUCCESS", "firstScreenTime", first_screen_time);
                EventReporter.reportEvent("PLAY_SUCCESS");
            }

            @Override
            public void trackLevel(int error_code) {
                logEvent(app, "PLAY_FAILURE", "code", error_code);
                EventReporter.reportEvent("PLAY_FAILURE");
            }

            @Override
            public void trackStep(String totalTime, String bufTimes, String bufCost, String
                    roomId, String hdType, String playUrl, String net) {
                logEvent(app, "PLAY_BUFFER_LEVEL_1", "totaltime", totalTime, "buftimes", bufTimes, "bufcost", bufCost,
                        "roomId", roomId, "hdtype", hdType, "playurl", playUrl, "net", net);
                EventReporter.reportEvent("PLAY_BUFFER_LEVEL_1");
            }

            @Override
            public void trackStepEnd(String totalTime, String bufTimes, String bufCost, String roomId, String hdType, String playUrl, String net) {
                logEvent(app, "PLAY_BUFFER_LEVEL_2", "totaltime", totalTime, "buftimes", bufTimes, "bufcost", bufCost,
                        "roomId", roomId, "hdtype", hdType, "playurl", playUrl, "net", net);
                EventReporter.reportEvent("PLAY_BUFFER_LEVEL_2");
            }

            @Override
            public void trackStepFailure(String totalTime, String bufTimes, String bufCost, String roomId, String hdType, String playUrl, String net) {
                logEvent(app, "PLAY_BUFFER_LEVEL_3", "totaltime", totalTime, "buftimes", bufTimes, "bufcost", bufCost,
                        "roomId", roomId, "hdtype", hdType, "playurl", playUrl, "net", net);
                EventReporter.reportEvent("PLAY_BUFFER_LEVEL_3");
            }
        });

        // Generic events go to logEvent only, without the extra reportEvent call that the other
        // trackers make.
        AnalyticsRegistry.getInstance().setEventTracker(new EventTracker() {
            @Override
            public void track(String tag) {
                logEvent(app, tag);
            }

            @Override
            public void trackWithParams(String name, HashMap<String, Object> objectHashMap) {
            }

            @Override
            public void trackVarargs(String tag, Object... args) {
                logEvent(app, tag, args);
            }
        });
    }

    /**
     * Pairs consecutive strings into a map, so (a, 1, b) gives {a=1}: a trailing odd argument is
     * dropped. Null or empty input gives an empty map, and a repeated key keeps its last value.
     */
    private static HashMap<String, Object> toParamMap(String... args) {
        HashMap<String, Object> param = new HashMap<>();
        if (args != null && args.length>0) {
            int i = 0;
            while (i+1 < args.length) {
                param.put(args[i], args[i+1]);
                i += 2;
            }
        }
        return param;
    }

    /**
     * args are read as name, value pairs. They are added after the device and app fields, so a
     * pair with the same key overrides those.
     */
    public static void logEvent(Context context, String eventName, Object... args) {
        Map<String, Object> eventValues = new HashMap<>();
        for (String key:DeviceInfo.DEVICE_INFO.keySet()) {
            String info = DeviceInfo.DEVICE_INFO.get(key);
            // Empty device values are skipped rather than sent as blanks.
            if (TextUtils.isEmpty(info)) {
                continue;
            }
            eventValues.put(key, info);
        }
        eventValues.put("_appSource", KasUtil.getChannel(null));
        eventValues.put("_appVersion", "218");
        eventValues.put("_locale", KasUtil.getLocale());
        eventValues.put("_language", KasUtil.getLanguage());
        eventValues.put("countryCode", KasUtil.getCountryCode());
        eventValues.put("_appkey", HttpManager.CLIENT_NAME);
        // If reading the user fails, uid is stored as -1 and the event is still sent.
        try {
            if (LoginManager.getInstance().getUser() != null) {
                eventValues.put("uid", LoginManager.getInstance().getUser().coins);
            }
        }catch (Exception ex) {
            eventValues.put("uid", -1);
        }
        try {
            if (args != null && args.length > 0) {
                int length = args.length;
                // An odd count throws before any pair is added. The catch below prints the
                // exception, and the event still goes out with only the default values.
                if (length%2 != 0) {
                    throw new IllegalArgumentException("Supplied arguments must be even");
                }
                for (int i = 0; i < length; i+=2) {
                    String name = String.valueOf(args[i]);
                    String value = String.valueOf(args[i+1]);
                    // Pairs whose name or value text is empty are left out. String.valueOf turns
                    // null into the text null, so a null value passes this check.
                    if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(value)) {
                        eventValues.put(String.valueOf(args[i]), args[i+1]);
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        //只在rc环境上报
        if(!TextUtils.equals(PrefsManager.getInstance().getServerType(), "rc")) {
            return;
        }
        //上传AppsFlyer日志
        AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);

        // The EventReporter array is the raw args, including pairs skipped above, followed by
        // event_id and the name. For example, args (code, 3000) give [code, 3000, event_id, name].
        int length = args.length;
        //上传EventReport日志
        Object[] props = new Object[length + 2];
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                props[i] = args[i];
            }
        }
        props[length++] = "event_id";
        props[length] = eventName;

        EventReporter.report(props);

    }

    /**
     * 拉取服务端的事件列表并逐个上报
     */
    public static void logRemoteEvents(final Context context) {
        // Nothing is fetched while no event list URL is set.
        if(HttpManager.getInstance().eventListUrl == null) {
            return;
        }
        HttpManager.getInstance().getEventList(new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String data, JSONObject code) {
                try {
                    // Parses the raw body rather than the second argument. Only code 0 with a data
                    // array is used, and each element's eventName is logged with no extra pairs.
                    JSONObject obj = new JSONObject(data);
                    int status = obj.getInt("code");
                    if(status == 0) {
                        JSONArray array = obj.getJSONArray("data");
                        if(array != null) {
                            int size = array.length();
                            for(int i = 0; i < size; i++) {
                                String eventName = array.getJSONObject(i).getString("eventName");
                                AnalyzeUtils.logEvent(context, eventName);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed element stops the loop, but names logged before it have already
                    // been sent.
                    ThrowableExtension.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int status, String message) {

            }
        });
    }
}
