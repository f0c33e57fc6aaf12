/*
 * Network helpers that read state through the application Context held by RecordManager. One
 * reports whether the active network is in the CONNECTED state. The other appends an app key, the
 * stored token and a positive room id to a URL as query parameters, encoded by
 * HttpRequester.getSyncBody.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

import tv.miroro.record.RecordManager;
import tv.miroro.record.network.b.HttpRequester;
import tv.miroro.zues.utils.LogUtils;

/**
 * 网络 Utils
 */

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * 判断是否连接网络
     */
    public static boolean isNetworkConnected() {
        Context context = RecordManager.getInstance().getApplication();
        // Before RecordManager holds an application, the device is reported as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }

        return false;
    }

    /**
     * 构建带有_appkey、token和roomId参数(token和roomId有无不一定)的url字符串
     */
    public static String buildRecUrl(String url) {
        StringBuilder recUrl = new StringBuilder(url);
        if (url != null) {
            // A URL with neither '?' nor '&' gets '?' appended, so the body from getSyncBody
            // follows it directly.
            if (!url.contains("?") && !url.contains("&")) {
                recUrl.append("?");
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("_appkey", "YOUR_APP_KEY");
            String token = AppPreferences.getInstance().getToken();
            if (token != null) {
                map.put(RecordConstants.TOKEN, token);
            }

            long roomId = AppPreferences.getInstance().getRoomId();
            // A room id of zero or less is treated as absent and left out of the parameters.
            if (roomId > 0) {
                map.put("roomId", String.valueOf(roomId));
            }
            String params = HttpRequester.getInstance().getSyncBody(url, map);
            // 已有查询参数时，去掉首字符后以&拼接
            if (url.contains("?")) {
                recUrl.append("&");
                recUrl.append(params.substring(1));
            } else {
                recUrl.append(params);
            }
        }
        // Logs the URL as passed in, not the built result.
        LogUtils.debug(TAG, "rec url = " + url);
        return recUrl.toString();
    }
}
