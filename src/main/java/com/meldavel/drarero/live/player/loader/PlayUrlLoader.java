/*
 * Fetches live-room play URLs and video play info from the API host, stamping each request with a
 * timestamp aligned to the server clock. getPlayUrl blocks the caller for a live result, while
 * getPlayUrlAsync and getPlayInfoAsync deliver results on a new thread through PlayUrlCallback.
 * Both request paths share HttpManager's static serverTimestamp and syncLocalTime: a pair younger
 * than five minutes is extended locally, otherwise a fresh timestamp is fetched. A 6002 response
 * clears the pair and retries once. A missing timestamp, an empty response, bad JSON or a failed
 * wait yields an ApiResponse with code -1.
 */
package com.meldavel.drarero.live.player.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

@SuppressLint("NewApi")
public class PlayUrlLoader {
    private static volatile PlayUrlLoader instance;
    private static String baseUrl = null;

    /**
     * Runs prepare, then starts warmUp, which assigns the shared instance on a background thread.
     */
    public static void init(Context context) {
        PlayUrlLoader.prepare();
        PlayUrlLoader.warmUp();
    }

    public static void prepare() {
    }

    public static PlayUrlLoader getInstance() {
        if (instance == null) {
            synchronized (PlayUrlLoader.class) {
                instance = new PlayUrlLoader();
            }
        }
        return instance;
    }

    /**
     * Drops the shared loader when the app exits; the next getInstance builds a new one.
     */
    public static void reset() {
        instance = null;
    }

    public static void setBaseUrl(String baseUrl) {
        PlayUrlLoader.baseUrl = baseUrl;
    }

    private static void warmUp() {
        new Thread(new Runnable() {
            public void run() {
                PlayUrlLoader.instance = new PlayUrlLoader();
            }
        }).start();
    }

    PlayUrlLoader() {
    }

    /**
     * The request runs on a new thread, but task.get makes the caller wait for it to finish. An
     * exception from the request, or an interrupt, leaves the preset code -1 response.
     */
    public ApiResponse getPlayUrl(final String id, final String extra, final String userId) {
        ApiResponse ret = new ApiResponse();
        ret.code = -1;
        try {
            Callable<ApiResponse> callable = new Callable<ApiResponse>() {
                public ApiResponse call() throws Exception {
                    return this.loadPlayUrl();
                }

                public ApiResponse loadPlayUrl() throws Exception {
                    return PlayUrlLoader.this.requestLivePlayUrl(id, extra, userId, true);
                }
            };
            FutureTask<ApiResponse> task = new FutureTask<>(callable);
            new Thread(task).start();
            ret = task.get();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * A null callback does nothing. An empty id reports code -1 straight away on the calling
     * thread. Otherwise the callback runs on the worker thread, so UI work inside it must be
     * posted to the main thread.
     */
    public void getPlayUrlAsync(final String id, final String extra, final PlayUrlCallback callback, final String userId) {
        if (callback != null) {
            ApiResponse ret = new ApiResponse();
            ret.code = -1;
            if (StringUtils.isEmpty(id)) {
                callback.onResult(ret);
            } else {
                (new Thread(new Runnable() {
                    public void run() {
                        ApiResponse ret = PlayUrlLoader.this.requestLivePlayUrl(id, extra, userId, true);
                        callback.onResult(ret);
                    }
                })).start();
            }

        }
    }

    /**
     * Builds the _t value, requests get-play-url with roomId, protocols, _t and v=3, and parses
     * the JSON reply into an ApiResponse.
     */
    private ApiResponse requestLivePlayUrl(final String id, final String extra, final String userId, boolean bRetry) {
        ApiResponse ret = new ApiResponse();
        ret.code = -1;
        long currentTimeMillis;
        String t = "";
        HttpManager httpManager = HttpManager.getInstance();
        // reuse the cached server time while it is less than five minutes old
        if (HttpManager.serverTimestamp > 0L && HttpManager.syncLocalTime > 0L) {
            // For example, if serverTimestamp is 1,700,000 and syncLocalTime was set 60,000 ms
            // ago, t becomes 1,760,000. A gap of zero or less, or of five minutes or more, clears
            // the pair and fetches a fresh timestamp instead.
            currentTimeMillis = System.currentTimeMillis() - HttpManager.syncLocalTime;
            if (currentTimeMillis > 0L && currentTimeMillis < 300000L) {
                t = String.valueOf(HttpManager.serverTimestamp + currentTimeMillis);
            } else {
                HttpManager.syncLocalTime = HttpManager.serverTimestamp = 0L;
                t = httpManager.fetchTimestampSync();
            }
        } else {
            t = httpManager.fetchTimestampSync();
        }
        // Without a timestamp no request is sent, and code -1 is returned.
        if (TextUtils.isEmpty(t)) {
            return ret;
        }

        String resp = httpManager.requestSync(HttpManager.apiHost + "api/live-room/get-play-url.htm?",
                new Object[]{"roomId", id, "protocols", extra, "_t", t, "v", "3"});
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                ret = LiveApiParser.parseLivePlayUrl(jsonObject);
                // reset the cached server time and retry once
                if (bRetry && ret.code == 6002) {
                    HttpManager.syncLocalTime = HttpManager.serverTimestamp = 0L;
                    return requestLivePlayUrl(id, extra, userId, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return ret;
    }

    /**
     * Follows the same null-callback, empty-id and threading rules as getPlayUrlAsync, but fetches
     * video play info.
     */
    public void getPlayInfoAsync(final String id, final PlayUrlCallback callback, final String userId) {
        if (callback != null) {
            ApiResponse ret = new ApiResponse();
            ret.code = -1;
            if (StringUtils.isEmpty(id)) {
                callback.onResult(ret);
            } else {
                (new Thread(new Runnable() {
                    public void run() {
                        ApiResponse ret = PlayUrlLoader.this.requestVideoPlayInfo(id, userId, true);
                        callback.onResult(ret);
                    }
                })).start();
            }

        }
    }

    /**
     * Uses the same timestamp and single-retry handling as requestLivePlayUrl, but sends only id
     * and _t to get-play-info and parses the reply with parseVideoPlayInfo.
     */
    private ApiResponse requestVideoPlayInfo(final String id, final String userId, boolean bRetry) {
        ApiResponse ret = new ApiResponse();
        ret.code = -1;
        long currentTimeMillis;
        String t = "";
        HttpManager httpManager = HttpManager.getInstance();
        // reuse the cached server time while it is less than five minutes old
        if (HttpManager.serverTimestamp > 0L && HttpManager.syncLocalTime > 0L) {
            currentTimeMillis = System.currentTimeMillis() - HttpManager.syncLocalTime;
            if (currentTimeMillis > 0L && currentTimeMillis < 300000L) {
                t = String.valueOf(HttpManager.serverTimestamp + currentTimeMillis);
            } else {
                HttpManager.syncLocalTime = HttpManager.serverTimestamp = 0L;
                t = httpManager.fetchTimestampSync();
            }
        } else {
            t = httpManager.fetchTimestampSync();
        }
        if (TextUtils.isEmpty(t)) {
            return ret;
        }

        String resp = httpManager.requestSync(HttpManager.apiHost + "api/video/get-play-info.htm?",
                new Object[]{"id", id, "_t", t});
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                ret = LiveApiParser.parseVideoPlayInfo(jsonObject);
                // reset the cached server time and retry once
                if (bRetry && ret.code == 6002) {
                    HttpManager.syncLocalTime = HttpManager.serverTimestamp = 0L;
                    return requestVideoPlayInfo(id, userId, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return ret;
    }

    public interface PlayUrlCallback {
        void onResult(ApiResponse response);
    }
}
