/*
 * Wraps the app's server endpoints behind one lazily created singleton: each public method builds
 * a map of string parameters, many first fetch a server timestamp through fetchTimestamp and add
 * it as "_t", then send the request through HttpRequester. Every endpoint response except the
 * push-server and QoS calls goes through parseResponse, which turns HTTP failures, unparsable
 * bodies and nonzero "code" fields into Handler messages and returns null, so callers only
 * continue with a good JSON object. Results and errors never reach an UploadListener directly:
 * notifyFailure, dispatchSuccess and parseResponse post messages to MainHandler, which calls the
 * listener on the main thread. The only shared state is the cached user agent and the static
 * server-time fields.
 */
package tv.miroro.record.network;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.event.ContextHolder;
import tv.miroro.record.datastruct.AlrPubVideoInfo;
import tv.miroro.record.datastruct.ApiResponseInfo;
import tv.miroro.record.datastruct.MsgCountInfo;
import tv.miroro.record.datastruct.NewShareinfo;
import tv.miroro.record.datastruct.RecUploadQos;
import tv.miroro.record.datastruct.ShareInfo;
import tv.miroro.record.datastruct.TopicInfoVo;
import tv.miroro.record.datastruct.UserInfo;
import tv.miroro.record.network.b.HttpRequester;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.RecordManager;
import tv.miroro.zues.Flags;
import tv.miroro.zues.StatusInfoManager;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.StringUtils;

/**
 * API调用封装
 *
 */
public class ApiClient {
    private static final String TAG = "d";

    /**
     * Both a Handler message code and the error code passed to onError when a body cannot be
     * parsed as JSON. fetchTimestamp also returns it as a fixed value. It equals the -1 that
     * parseResponse reads when a body has no "code" field, which is why server codes travel in
     * arg1 rather than in what.
     */
    public static final int CODE_PARSE_ERROR = -1;
    /**
     * 网络错误
     */
    public static final int CODE_NETWORK_ERROR = 1;
    /**
     * 成功
     */
    public static final int CODE_SUCCESS = 2;
    /**
     * Handler message for a server error code, carried in arg1 so that codes such as 1, 2 or -1
     * are not taken for the internal messages above.
     */
    private static final int MSG_SERVER_ERROR = Integer.MIN_VALUE;

    /**
     * 未登录
     */
    public static final int CODE_UNAUTHORIZED = 401;

    /**
     * 没有权限
     */
    public static final int CODE_FORBIDDEN = 403;

    /**
     * handleErrorCode gives this code and CODE_ACCOUNT_BANNED no special action, so they reach
     * listeners as ordinary nonzero server codes through onError and onErrorWithTag.
     */
    public static final int CODE_ACCOUNT_LOCKED = 703;

    public static final int CODE_ACCOUNT_BANNED = 701;

    /**
     * Created on the first getInstance call and then reused for the life of the process; nothing
     * here clears it.
     */
    private static ApiClient instance;

    /**
     * Read once in the constructor from RecordManager.getDeviceId() and used only as the text
     * after the slash in the user agent.
     */
    private String appVersion;

    private String sessionId;

    private String channel;

    /**
     * Set from the parsed timestamp only while Flags.isLogging is true. syncedAt records the local
     * System.currentTimeMillis() at that moment, or 0 when the parsed value was not positive.
     */
    public static long serverTime;
    public static long syncedAt;
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, that is five minutes.
     */
    public static final long SYNC_INTERVAL_MS = 5 * 60 * 1000;

    /**
     * Resolved once when the class loads, from the external storage root; the constructor creates
     * the directory if it is missing.
     */
    private static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kas_rec_log";

    /**
     * Used with matches(), so the whole timestamp body must be one or more ASCII digits: "12345"
     * passes, while an empty body, "12 " or "12a" fail and the timestamp is treated as missing.
     */
    private Pattern digitsPattern = Pattern.compile("\\d+");

    /**
     * Every result and error is posted through this handler, so listeners always run on the main
     * looper and never on the network callback thread.
     */
    private MainHandler handler;

    /**
     * Built lazily on the first getUserAgent call and reused afterwards; appVersion and the Build
     * values are not read again.
     */
    private String userAgent = null;

    /**
     * Sent by login in place of the caller's imei when the caller passes null.
     */
    private String imei; // 原始imei

    private String deviceId;

    public boolean logEnabled = false;

    /**
     * Called exactly once per fetchTimestamp call, with the digits-only body or with null for any
     * failure. It runs on the thread that delivers the OkHttp callback, so the nested request each
     * caller starts is also issued from that thread.
     */
    public interface TimestampCallback {
        void onTimestamp(String timestamp);
    }

    /**
     * The handler is created first so that any later message has a target; the log directory is
     * created here because the constructor runs only once per process.
     */
    private ApiClient() {
        handler = new MainHandler(this);
        appVersion = RecordManager.getInstance().getDeviceId();

        File logDir = new File(LOG_DIR);
        // mkdir creates only the last directory level, and its boolean result is not checked.
        if (!logDir.exists()) {
            logDir.mkdir();
        }
    }

    /**
     * Builds the user agent once and caches it. Example: a model of "Pixel 7" with release "13"
     * gives "Android MiroroTV/<appVersion>(Pixel 7,Android 13)".
     */
    public String getUserAgent() {
        if (userAgent == null) {
            String phoneModel = Build.MODEL;
            // Build.MODEL or Build.VERSION.RELEASE may be null on some devices, so both fall back
            // to the literal "UnKnown" before encoding.
            if (phoneModel == null) {
                phoneModel = "UnKnown";
            }
            try {
                // URLEncoder turns spaces into "+", and the replace puts them back as spaces:
                // "Pixel 7" becomes "Pixel+7" and then "Pixel 7". Other special characters stay
                // percent-encoded, so "(" becomes "%28".
                phoneModel = URLEncoder.encode(phoneModel, "UTF-8");
                phoneModel = phoneModel.replace("+", " ");
            } catch (UnsupportedEncodingException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            String androidVersion = Build.VERSION.RELEASE;
            if (androidVersion == null) {
                androidVersion = "UnKnown";
            }

            try {
                // The version string is encoded but its "+" characters are not turned back into
                // spaces, unlike the model.
                androidVersion = URLEncoder.encode(androidVersion, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            userAgent = "Android MiroroTV/" + appVersion + "(" + phoneModel + ",Android " + androidVersion + ")";
            // trim only strips leading and trailing whitespace; the string built above always
            // starts with "Android" and ends with ")", so in practice it leaves the value as it
            // is.
            userAgent = userAgent.trim();
        }

        return userAgent;
    }

    /**
     * Lazily creates the single client on the first call, which also runs the constructor's
     * directory setup.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Copies uid, nickname, avatar, gender and rank.point into a new UserInfo, setting each field
     * only when its key is present. If "rank" is not an object, getJSONObject throws and the catch
     * leaves every field that was already set, so only mPoint stays at its default.
     */
    public UserInfo parseUserInfo(JSONObject json) {
        UserInfo info = new UserInfo();
        try {
            if (json.has("uid")) {
                info.mUid = json.getString("uid");
            }

            if (json.has("nickname")) {
                info.mNickName = json.getString("nickname");
            }

            if (json.has("avatar")) {
                info.mAvatar = json.getString("avatar");
            }

            if (json.has("gender")) {
                info.mGender = json.getString("gender");
            }

            if (json.has("rank")) {
                JSONObject rank = json.getJSONObject("rank");
                if (rank.has("point")) {
                    info.mPoint = rank.getInt("point");
                }
            }
        } catch (JSONException e) {
            // ignore
        }

        return info;
    }

    /**
     * 登录
     *
     * @param username 用户名
     * @param password 密码
     * @param imei     imei值，为null时使用已保存的imei
     * @param listener 返回结果
     * @return 错误码
     */
    public int login(final String username, final String password, final String imei, final UploadListener listener) {
        // Two asynchronous steps: first the server timestamp, then the login POST. The method
        // returns 0 at once, and the real outcome arrives later on the main thread through the
        // listener.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("username", username);
                // The password is hashed with Md5Util.md5String before it goes into the map, so
                // the raw password is never placed in the request parameters.
                params.put("password", Md5Util.md5String(password));
                params.put("_t", timestamp);
                if (imei != null) {
                    params.put("imei", imei);
                } else {
                    // Falls back to the stored imei field, which may itself be null.
                    params.put("imei", ApiClient.this.imei);
                }

                final String url = ApiPaths.apiBaseUrl + "api/miroro-login.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // info is null here, so on a nonzero server code the listener's
                        // onErrorWithTag receives null as its tag. On success it receives the
                        // whole JSON object, not just "data".
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 发布时间线
     *
     * @param content    时间线内容，为空时传空格
     * @param images     时间线的图片
     * @param pixels     图片像素，有图片时才传递
     * @param categoryId 分类Id
     * @param listener   返回结果的listener
     */
    public void addTimelineEvent(final String content, final String images,
                                 final String pixels, final String categoryId, final UploadListener listener) {
        // Fetches the timestamp first and only then builds and POSTs the timeline entry, so a
        // timestamp failure reports a network error without sending anything.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                // TextUtils.isEmpty is true for both null and "", and either case is sent as a
                // single space so the "content" parameter is never empty.
                if (TextUtils.isEmpty(content)) {
                    params.put("content", " ");
                } else {
                    params.put("content", content);
                }
                params.put("categoryId", categoryId);
                params.put("_t", timestamp);
                // attachments and pixels go together and only when images is non-empty; with
                // images present but pixels null, "pixels" is still put with a null value.
                if (!TextUtils.isEmpty(images)) {
                    params.put("attachments", images);
                    params.put("pixels", pixels);
                }

                final String url = ApiPaths.apiBaseUrl + "api/rec/space/timeline/happen/add.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * 获取消息数量
     *
     * @param listener
     */
    public void getUnreadMsgCount(final UploadListener listener) {
        // A plain GET without a timestamp. The token is added only when it is non-null and
        // non-empty, so a logged-out user sends no token at all.
        final Map<String, String> params = new HashMap<>();
        String token = AppPreferences.getInstance().getToken();
        if (token != null && token.length() > 0) {
            params.put("token", token);
        }

        final String url = ApiPaths.apiBaseUrl + "api/system-message/rec/get-unread-count-v2.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // info is handed to parseResponse so that on a server error the listener's
                // onErrorWithTag gets the filled response info, and on success the same object is
                // reused for the result.
                ApiResponseInfo info = new ApiResponseInfo<MsgCountInfo>();
                JSONObject json = parseResponse(listener, response, info, url, params);
                if (json == null) {
                    return;
                }
                // When "data" is missing all three counts stay 0, and optInt also gives 0 for any
                // single missing or non-numeric field.
                JSONObject dataJson = json.optJSONObject("data");
                MsgCountInfo countInfo = new MsgCountInfo();
                if (dataJson != null) {
                    countInfo.mCommentCount = dataJson.optInt("timelineCommentCount");
                    countInfo.mLeaveCommentCount = dataJson.optInt("messageBoardCount");
                    countInfo.mSysMsgCount = dataJson.optInt("count");
                }
                // Replaces the raw "data" string that parseResponse stored in mData with the
                // parsed counts before delivering info.
                info.mData = countInfo;
                dispatchSuccess(listener, info);
            }
        });
    }

    /**
     * Sends the QoS fields as a GET and skips parseResponse entirely: the raw body string is
     * delivered as success even when the HTTP status is an error, and only a transport failure
     * reaches onError.
     */
    public int reportQos(long roomId, int liveSourceId, RecUploadQos qos, final UploadListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("liveSourceId", String.valueOf(liveSourceId));
        params.put("type", String.valueOf(qos.type));
        params.put("speed", String.valueOf(qos.speed));
        params.put("backlogVideo", String.valueOf(qos.backlogVideo));
        params.put("backlogAudio", String.valueOf(qos.backlogAudio));
        params.put("_osVersion", qos._osVersion);
        params.put("bitrate", String.valueOf(qos.bitrate));
        params.put("pushIP", qos.pushIP);
        params.put("ret", qos.ret);
        params.put("pingIP", qos.pingIP);
        params.put("pingLoss", qos.pingLoss);
        params.put("pingRTT", qos.pingRTT);
        params.put("pingURL", qos.pingURL);

        final String url = ApiPaths.apiBaseUrl + "api/qos/rec.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads and closes the body; an IOException here propagates out of
                // onResponse, and no listener message is posted for it.
                dispatchSuccess(listener, response.body().string());
            }
        });

        return 0;
    }

    /**
     * 获取推流地址
     *
     * @param switchStatus focus参数
     * @param listener     返回结果
     * @return 错误码
     */
    public int getPushUrl(boolean switchStatus, final UploadListener listener) {
        // "focus" carries the boolean as the text "true" or "false".
        final Map<String, String> params = new HashMap<>();
        params.put("focus", String.valueOf(switchStatus));

        final String url = ApiPaths.apiBaseUrl + "api/live-room/get-push-url.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseInfo info = new ApiResponseInfo<String>();
                JSONObject json = parseResponse(listener, response, info, url, params);
                if (json == null) {
                    return;
                }

                // When "data" is absent, info still reaches the listener, holding only the code,
                // the message and the raw data string from parseResponse.
                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson != null) {
                    String pushUrl = dataJson.optString("pushUrl");
                    int liveSourceId = dataJson.optInt("liveSourceId");
                    // The listener reads the push address from mString, the source id from mInt
                    // and, in mData, firstTimeOnline as the text "true" or "false" (false when the
                    // field is missing).
                    info.mString = pushUrl;
                    info.mInt = liveSourceId;
                    info.mData = String.valueOf(dataJson.optBoolean("firstTimeOnline"));

                    // These side effects run on the callback thread before dispatchSuccess posts
                    // the message, so by the time the listener runs, the stream, room id, room
                    // JSON and country are already saved and later calls such as openCamera can
                    // read the room id.
                    int roomId = dataJson.optInt("roomId");
                    String stream = dataJson.optString("stream");
                    StatusInfoManager.getInstance().setStream(stream);
                    String country = dataJson.optString("roomCountry");
                    AppPreferences.getInstance().setRoomId((long) roomId);
                    AppPreferences.getInstance().saveRoomFromJson(dataJson);
                    AppPreferences.getInstance().setOnlineCountry(country);
                }

                dispatchSuccess(listener, info);
            }
        });
        return 0;
    }

    /**
     * 调用此接口表示上线
     *
     * @param style        分辨率样式
     * @param roomId       直播间Id
     * @param liveSourceId 直播间出流Id
     * @param gameName     录屏游戏名称
     * @param localeGameId 面板Id
     * @param roomName     房间标题
     * @param panelName    面板名称
     * @param bitRate      码率
     * @param listener     返回结果
     * @return 错误码
     */
    public int setRoomOnline(final int style, final long roomId, final int liveSourceId, final String gameName, final int localeGameId,
                             final String roomName, final String panelName, final int bitRate, final UploadListener listener) {
        // The parameter map is built now, while the timestamp is fetched; the callback adds "_t"
        // to this same map just before the POST.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("liveSourceId", String.valueOf(liveSourceId));
        params.put("gameName", gameName);
        params.put("roomName", roomName);
        params.put("style", String.valueOf(style));
        // A null panel name is sent as an empty string, while gameName and roomName are put as
        // given, even when null.
        params.put("panelName", panelName == null ? "" : panelName);
        params.put("localeGameId", String.valueOf(localeGameId));
        // The bitrate is sent in thousands by integer division: 1500000 becomes "1500" and 999
        // becomes "0".
        params.put("bitrate", TextUtils.isEmpty(String.valueOf(bitRate)) ? "0" : String.valueOf(bitRate / 1000));

        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                params.put("_t", timestamp);
                final String url = ApiPaths.apiBaseUrl + "api/live-room/online.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 表示下线
     *
     * @param roomId   直播间Id
     * @param listener 返回结果
     * @return 错误码
     */
    public int setRoomOffline(final long roomId, final UploadListener listener) {
        // Only the room id and the timestamp are sent; the listener receives the whole JSON
        // response on success.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("roomId", String.valueOf(roomId));
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/live-room/offline.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 获取截图上传路径
     *
     * @param listener   返回
     * @param type       文件名
     * @param saveStatus 类型
     * @return 错误码
     */
    public int getUploadKey(final UploadListener listener, final String type, final int saveStatus) {
        // The parameters are crossed over relative to their names: the type argument is sent as
        // "filename", and saveStatus is sent as "type".
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(saveStatus));
                params.put("filename", type);
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/upload/key.htm";
                HttpRequester.getInstance().get(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 获取上传token
     *
     * @param listener 返回
     * @return 错误码
     */
    public int getUploadToken(final UploadListener listener, final int type) {
        // Requests an upload token for the given type after the timestamp step; the token is left
        // inside the JSON passed to the listener.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(type));
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/upload/up-token.htm";
                HttpRequester.getInstance().get(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * A GET with an empty parameter map and no timestamp; the listener gets the raw JSON.
     */
    public int getLocaleGamePanel(final UploadListener listener) {
        final Map<String, String> params = new HashMap<>();
        final String url = ApiPaths.apiBaseUrl + "api/locale-game-panel/get.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                dispatchSuccess(listener, json);
            }
        });
        return 0;
    }

    /**
     * The name is sent unchanged in a GET without a timestamp.
     */
    public int suggestGame(final String name, final UploadListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("name", name);
        final String url = ApiPaths.apiBaseUrl + "api/game/suggest.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                dispatchSuccess(listener, json);

            }
        });
        return 0;
    }

    /**
     * 更新房间公告
     *
     * @param roomId       房间id
     * @param announcement 房间公告
     * @param listener
     * @return
     */
    public int updateAnnouncement(final long roomId, final String announcement, final UploadListener listener) {
        // The room id is sent under "id", not "roomId" as in most other room calls.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("_t", timestamp);
                params.put("announcement", announcement);
                params.put("id", String.valueOf(roomId));
                final String url = ApiPaths.apiBaseUrl + "api/room/update-announcement.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }

                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 取直播间邦邦值
     *
     * @param roomId   直播间id
     * @param listener 回调
     * @return
     */
    public int getLivePoint(final long roomId, final UploadListener listener) {
        // Unlike getUnreadMsgCount, the token is put unconditionally, so a missing token goes into
        // the map as a null value.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("token", AppPreferences.getInstance().getToken());

        final String url = ApiPaths.apiBaseUrl + "api/live-point/get.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }

                dispatchSuccess(listener, json);
            }
        });
        return 0;
    }

    /**
     * 直播间邦邦
     *
     * @param roomId   直播间id
     * @param listener 回调
     * @return
     */
    public int sendLivePoint(final long roomId, final UploadListener listener) {
        // Uses the same GET parameters as getLivePoint and differs only in the endpoint it calls.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("token", AppPreferences.getInstance().getToken());

        final String url = ApiPaths.apiBaseUrl + "api/live-point/bang.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }

                dispatchSuccess(listener, json);
            }
        });
        return 0;
    }

    /**
     * 上报视频
     *
     * @param uri           视频路径
     * @param game          游戏名称
     * @param title         面板标题
     * @param desc          面板描述
     * @param label         面板标签
     * @param preUrl        预览图地址
     * @param isUploadAdUrl 水印状态
     * @param categoryId    录屏分类
     * @param listener      回调
     * @return
     */
    public int uploadVideo(final String uri, final String game, final String title, final String desc
            , final String label, final String preUrl, final String isUploadAdUrl, final String categoryId, final UploadListener listener) {
        // desc and screenshot are left out of the map when null, while the other fields, including
        // watermarkState, are always put, even when null.
        final Map<String, String> params = new HashMap<>();
        params.put("uri", uri);
        params.put("gameName", game);
        params.put("label", label);
        params.put("name", title);
        params.put("categoryId", categoryId);
        if (desc != null) {
            params.put("desc", desc);
        }
        if (preUrl != null) {
            params.put("screenshot", preUrl);
        }

        params.put("watermarkState", isUploadAdUrl);
        // The map is complete except for "_t", which the callback adds once the timestamp arrives;
        // a failed timestamp reports a network error and no upload record is sent.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                params.put("_t", timestamp);
                final String url = ApiPaths.apiBaseUrl + "api/timeline/video/upload.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }

                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 查询已上传的视频，审核中的视频
     *
     * @param type       listener的返回结果中AlrPubVideoInfo.mStatus用于标识这两类。
     * @param pageSize   每页数量
     * @param breakPoint 翻页点
     * @param listener   回调
     * @return
     */
    public int getUploadList(final int type, final int pageSize, final String breakPoint, final UploadListener listener) {
        // breakPoint is put even when null, so the first page depends on how HttpRequester treats
        // a null value.
        final Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("breakpoint", breakPoint);

        final String url = ApiPaths.apiBaseUrl + "api/gamezone/upload/get-list.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                // Each page's total count and next breakpoint are copied onto every item, so the
                // caller reads paging state from any element; an empty or missing "items" array
                // gives an empty list with no paging data at all.
                JSONObject data = json.optJSONObject("data");
                ArrayList<AlrPubVideoInfo> videoInfos = new ArrayList<>();
                if (data != null) {
                    JSONArray items = data.optJSONArray("items");
                    int count = data.optInt("count");
                    String breakPoint = data.optString("breakpoint");
                    if (items != null) {
                        for (int i = 0, length = items.length(); i < length; i++) {
                            AlrPubVideoInfo vi = new AlrPubVideoInfo(items.optJSONObject(i));
                            vi.mVideoCount = count;
                            vi.mBreakpoint = breakPoint;
                            // Items are forced to ALREADY_PASS only for that request type; for
                            // other types mStatus keeps whatever the AlrPubVideoInfo constructor
                            // read from the item.
                            if (type == AlrPubVideoInfo.ALREADY_PASS) {
                                vi.mStatus = AlrPubVideoInfo.ALREADY_PASS;
                            }
                            videoInfos.add(vi);
                        }
                    }
                }

                dispatchSuccess(listener, videoInfos);
            }
        });
        return 0;
    }

    /**
     * 删除已上传视频
     *
     * @param videoId        视频id
     * @param listener       回调
     * @return
     */
    public int deleteTimelineVideo(final String videoId, final UploadListener listener) {
        // Deletes by id after the timestamp step; the listener receives the whole JSON response.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("id", videoId);
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/timeline/video/delete.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 验证用户登录状态
     *
     * @param listener 回调
     * @return
     */
    public int verifyToken(final UploadListener listener) {
        // Sends no parameters of its own. A server code of CODE_UNAUTHORIZED makes handleErrorCode
        // post the ContextHolder event, unless the listener is non-null and its canCancel()
        // returns false.
        final Map<String, String> params = new HashMap<>();

        final String url = ApiPaths.apiBaseUrl + "api/token/verify.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                dispatchSuccess(listener, json);
            }
        });
        return 0;
    }

    /**
     * 封禁用户
     *
     * @param roomId     房间id
     * @param userId     用户id
     * @param listener   回调
     * @return
     */
    public int banUser(final long roomId, final long userId, final UploadListener listener) {
        // The user id is sent as "uid" together with the room id and the timestamp.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("roomId", String.valueOf(roomId));
                params.put("uid", String.valueOf(userId));
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/chat/privilege/ban.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 获取推送服务器地址
     *
     * @param listener 回调
     * @return
     */
    public int getPushServer(final UploadListener listener) {
        // Calls a fixed external host rather than ApiPaths.apiBaseUrl, with no parameters, and
        // parses the body itself instead of using parseResponse.
        final String url = "http://dnlive.fastcdn.com/dnionpush";
        HttpRequester.getInstance().get(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseInfo info = new ApiResponseInfo<ArrayList<String>>();
                ArrayList<String> urls = new ArrayList();
                info.mData = urls;

                // The result list holds at most one address: the first "sug" entry, or the first
                // "bak" entry when "sug" is empty. Example: {"sug":[],"bak":["a","b"]} gives
                // ["a"].
                try {
                    JSONObject obj = new JSONObject(response.body().string());
                    // getJSONArray throws when "sug" is missing or is not an array, and the catch
                    // then skips the "bak" lookup too, leaving the list empty.
                    JSONArray su = obj.getJSONArray("sug");
                    if (su != null && su.length() > 0) {
                        urls.add(su.getString(0));
                    } else {
                        JSONArray bak = obj.getJSONArray("bak");

                        if (bak != null && bak.length() > 0) {
                            urls.add(bak.getString(0));
                        }
                    }
                } catch (JSONException ignore) {
                }

                // Success is always dispatched, even with an empty list or an HTTP error status;
                // only transport failures reach onError.
                dispatchSuccess(listener, info);
            }
        });

        return 0;
    }

    /**
     * 录屏时长心跳
     *
     * @param listener 回调
     * @return
     */
    public int sendHeartbeat(final long roomId, final String roomName, final String label, final String gamePkg, final UploadListener listener) {
        // label is sent as "appName" and gamePkg as "packageName"; the listener receives the whole
        // JSON response.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("roomId", String.valueOf(roomId));
                params.put("_t", timestamp);
                params.put("appName", label);
                params.put("packageName", gamePkg);

                final String url = ApiPaths.apiBaseUrl + "api/rec-duration/heartbeat.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 获取录屏房间内总人数
     *
     * @param roomId       房间id
     * @param listener     回调
     * @return
     */
    public int getOnlineCount(long roomId, final UploadListener listener) {
        // A plain GET with only the room id; the count is left inside the JSON passed to the
        // listener.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));

        final String url = ApiPaths.apiBaseUrl + "api/room/get-online-count.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                dispatchSuccess(listener, json);

            }
        });
        return 0;
    }

    /**
     * 更新直播间的游戏
     *
     * @param roomId       房间id
     * @param name         游戏名
     * @param panelName    面板名称
     * @param panelId      面板id
     * @param listener     回调
     * @return
     */
    public int updateGame(final long roomId, final String name, final String panelName, final long panelId, final UploadListener listener) {
        // panelId is turned into text by string concatenation, so 42 is sent as "42".
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("roomId", String.valueOf(roomId));
                params.put("gameName", name);
                params.put("panelName", panelName);
                params.put("localeGameId", "" + panelId);
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/live-room/update-game.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 发送聊天消息
     *
     * @param roomId   房间id
     * @param message  信息内容
     * @param listener 回调
     * @return
     */
    public int sendChatMessage(final long roomId, final String message, final UploadListener listener) {
        // The only POST that goes to ApiPaths.chatBaseUrl instead of the API base. The map is
        // built before the timestamp request, and the callback adds "_t" to it.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("content", message);

        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                params.put("_t", timestamp);
                final String url = ApiPaths.chatBaseUrl + "chat/send.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }

                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }

    /**
     * 获取聊天记录
     *
     * @param roomId
     * @param breakPoint
     * @param listener
     * @return
     */
    public int getChatHistory(long roomId, String breakPoint, final UploadListener listener) {
        // "_ltn" carries the local clock in milliseconds and "style" is always 2; breakpoint is
        // added only when non-null, so passing null asks for the first page.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(roomId));
        params.put("_ltn", String.valueOf(System.currentTimeMillis()));
        params.put("style", String.valueOf(2));
        if (breakPoint != null) {
            params.put("breakpoint", breakPoint);
        }
        final String url = ApiPaths.chatBaseUrl + "chat/get.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                dispatchSuccess(listener, json);
            }
        });
        return 0;
    }

    /**
     * 上传完成通知
     *
     * @param type
     * @param targetKey
     * @param uri
     * @param index
     * @param listener
     */
    public void notifyUpload(final String type, final String targetKey,
                             final String uri, final String index, final UploadListener listener) {
        // All four values are put as given, even when null, together with the timestamp, and then
        // POSTed.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }

                final Map<String, String> params = new HashMap<>();
                params.put("type", type);
                params.put("targetKey", targetKey);
                params.put("uri", uri);
                params.put("index", index);
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/upload/notify.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * 获取分享内容
     *
     * @param type
     * @param targetKey
     * @param listener
     */
    public void getShareInfo(String type, String targetKey, final UploadListener listener) {
        // A GET with no timestamp; the result is a ShareInfo object rather than raw JSON.
        final Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("targetKey", targetKey);

        final String url = ApiPaths.apiBaseUrl + "api/share/info.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                ShareInfo info = new ShareInfo();
                // When "data" or "shareInfo" is missing, an empty ShareInfo is still delivered as
                // success.
                if (data != null) {
                    JSONObject shareJson = data.optJSONObject("shareInfo");
                    if (shareJson != null) {
                        // The "source" array becomes a list of ints; optInt gives 0 for any
                        // non-numeric entry, and a missing array leaves the list empty.
                        ArrayList<Integer> sources = new ArrayList<>();
                        JSONArray array = shareJson.optJSONArray("source");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                sources.add(array.optInt(i));
                            }
                        }
                        info.mThumbnail = shareJson.optString("thumbnail");
                        info.mTitle = shareJson.optString("title");
                        info.mShareUrl = shareJson.optString("url");
                        info.mContent = shareJson.optString("content");
                        info.mSource = sources;
                    }
                }
                dispatchSuccess(listener, info);
            }
        });

    }

    /**
     * 获取管理员列表
     *
     * @param roomId
     * @param listener
     */
    public void getRoomManagers(String roomId, final UploadListener listener) {
        // Builds a list of UserInfo from data.managerList, copying uid, nickname, avatar, gender
        // and rank.point for each entry.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);

        final String url = ApiPaths.apiBaseUrl + "api/rec/room/manager/list.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }

                // Reads "data" and "managerList" without checking either for null, and each
                // entry's "rank" in the same way below.
                JSONArray array = json.optJSONObject("data").optJSONArray("managerList");
                List<UserInfo> infos = new ArrayList(array.length());
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject userJson = array.optJSONObject(i);
                    UserInfo info = new UserInfo();
                    info.mUid = userJson.optString("uid");
                    info.mNickName = userJson.optString("nickname");
                    info.mAvatar = userJson.optString("avatar");
                    info.mGender = userJson.optString("gender");
                    info.mPoint = userJson.optJSONObject("rank").optInt("point");
                    infos.add(info);
                }
                dispatchSuccess(listener, infos);
            }
        });
    }

    /**
     * 添加管理员
     *
     * @param keyword
     * @param listener
     */
    public void addRoomManager(final String keyword, final UploadListener listener) {
        // Only the search keyword and the timestamp are sent; no room id is part of the request.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (null == timestamp) {
                    notifyFailure(listener);
                    return;
                }

                final Map<String, String> params = new HashMap<>();
                params.put("keyword", keyword);
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/rec/room/manager/add.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }

                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * 移除管理员
     *
     * @param uid
     * @param listener
     */
    public void removeRoomManager(final String uid, final UploadListener listener) {
        // Removes a manager by uid after the timestamp step; the listener receives the whole JSON
        // response.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (null == timestamp) {
                    notifyFailure(listener);
                    return;
                }

                final Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl
                        + "api/rec/room/manager/delete.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }

                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * 获取禁言列表
     *
     * @param roomId
     * @param keyword
     * @param breakpoint
     * @param listener
     */
    public void getBlacklist(String roomId, String keyword, String breakpoint, final UploadListener listener) {
        // Pages through the room's silenced users; keyword and breakpoint are put as given, even
        // when null.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("keyword", keyword);
        params.put("breakpoint", breakpoint);

        final String url = ApiPaths.apiBaseUrl + "api/room/blacklist/get-list.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseInfo info = new ApiResponseInfo<List<UserInfo>>();
                // info is passed in so that a server error still hands the listener the code and
                // message through onErrorWithTag.
                JSONObject json = parseResponse(listener, response, info, url, params);
                if (json == null) {
                    return;
                }
                JSONObject dataJson = json.optJSONObject("data");
                // The total count and next breakpoint go onto info itself, while the users go into
                // mData, replacing the raw data string.
                info.mCount = dataJson.optInt("count");
                info.mBreakpoint = dataJson.optString("breakpoint");
                JSONArray jsonArray = dataJson.optJSONArray("items");
                ArrayList<UserInfo> user = new ArrayList<>(jsonArray.length());
                for (int i = 0, size = jsonArray.length(); i < size; i++) {
                    JSONObject js = jsonArray.optJSONObject(i);
                    UserInfo userInfo = new UserInfo();
                    userInfo.mUid = js.optString("uid");
                    userInfo.mNickName = js.optString("nickname");
                    userInfo.mAvatar = js.optString("avatar");
                    userInfo.mGender = js.optString("gender");
                    userInfo.mPoint = js.optJSONObject("rank").optInt("point");
                    // On top of the fields getRoomManagers reads, each entry also needs a "meta"
                    // object, whose silentTypeName is copied.
                    userInfo.silentTypeName = js.optJSONObject("meta").optString("silentTypeName");
                    user.add(userInfo);
                }
                info.mData = user;
                dispatchSuccess(listener, info);
            }
        });

    }

    /**
     * 解除禁言
     *
     * @param roomId
     * @param uid
     * @param listener
     */
    public void freeUser(final String roomId, final String uid, final UploadListener listener) {
        // The uid argument is sent under "keyword" together with the room id.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (null == timestamp) {
                    notifyFailure(listener);
                    return;
                }

                final Map<String, String> params = new HashMap<>();
                params.put("roomId", roomId);
                params.put("keyword", uid);
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/chat/privilege/free.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * The room id is read from AppPreferences only when the timestamp arrives, so it is whatever
     * getPushUrl last saved at that moment, not at the time of the call.
     */
    public void openCamera(final UploadListener listener) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (null == timestamp) {
                    notifyFailure(listener);
                    return;
                }

                final Map<String, String> params = new HashMap<>();
                params.put("roomId", String.valueOf(AppPreferences.getInstance().getRoomId()));
                params.put("_t", timestamp);
                final String url = ApiPaths.apiBaseUrl + "api/live-room/open-camera.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * Mirrors openCamera and reads the same stored room id at the time of the POST.
     */
    public void closeCamera(final UploadListener listener) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (null == timestamp) {
                    notifyFailure(listener);
                    return;
                }

                final Map<String, String> params = new HashMap<>();
                params.put("roomId", String.valueOf(AppPreferences.getInstance().getRoomId()));
                params.put("_t", timestamp);
                final String url = ApiPaths.apiBaseUrl + "api/live-room/close-camera.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * 获取话题列表
     *
     * @param listener
     */
    public void getTopicList(final UploadListener listener) {
        // A GET with no parameters, answered with a two-element list of topic lists.
        final Map<String, String> params = new HashMap<>();
        final String url = ApiPaths.apiBaseUrl + "api/space/topic/rec/list.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }

                // This info is built only after parseResponse has accepted the body, so mResCode
                // is always 0 here, because any nonzero code already ended the call.
                ApiResponseInfo info = new ApiResponseInfo<List<List<TopicInfoVo>>>();
                info.mResMsg = json.optString("message");
                info.mResCode = json.optInt("code");
                // The outer list always has two entries in a fixed order, index 0 for hot topics
                // and index 1 for user topics, even when both are empty.
                List<List<TopicInfoVo>> topicInfoVoList = new ArrayList<>(2);
                List<TopicInfoVo> hots = new ArrayList<>();
                List<TopicInfoVo> users = new ArrayList<>();
                topicInfoVoList.add(hots);
                topicInfoVoList.add(users);
                info.mDataList = topicInfoVoList;

                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    // 热门
                    JSONArray hotsArray = data.optJSONArray("hotTopic");
                    if (hotsArray != null) {
                        for (int i = 0, length = hotsArray.length(); i < length; i++) {
                            JSONObject hotJson = hotsArray.optJSONObject(i);
                            // Entries that are not objects are skipped instead of producing empty
                            // topics.
                            if (hotJson != null) {
                                TopicInfoVo vo = new TopicInfoVo(hotJson.optInt("id"),
                                        hotJson.optString("icon"),
                                        hotJson.optString("title"),
                                        hotJson.optString("content"),
                                        hotJson.optInt("count"));
                                hots.add(vo);
                            }
                        }
                    }

                    // 用户
                    JSONArray usersArray = data.optJSONArray("userTopic");
                    if (usersArray != null) {
                        for (int i = 0, length = usersArray.length(); i < length; i++) {
                            JSONObject userJson = usersArray.optJSONObject(i);
                            if (userJson != null) {
                                TopicInfoVo vo = new TopicInfoVo(userJson.optInt("id"),
                                        userJson.optString("icon"),
                                        userJson.optString("title"),
                                        userJson.optString("content"),
                                        userJson.optInt("count"));
                                users.add(vo);
                            }
                        }
                    }
                }

                dispatchSuccess(listener, info);
            }
        });
    }

    /**
     * 根据分区获取标签
     *
     * @param cateId
     * @param listener
     */
    public void getGamezoneLabels(final String cateId, final UploadListener listener) {
        // Fetches the labels for a category and passes the raw JSON to the listener.
        final Map<String, String> params = new HashMap<>();
        params.put("categoryId", cateId);

        final String url = ApiPaths.apiBaseUrl + "api/gamezone/upload/get-labels.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                dispatchSuccess(listener, json);
            }
        });
    }

    /**
     * 根据录屏分类获取话题列表
     *
     * @param cateId
     * @param listener
     */
    public void getTopicListByCategory(String cateId, final UploadListener listener) {
        // Calls the same endpoint as getTopicList with a categoryId added, but delivers the raw
        // JSON instead of parsed topic lists.
        final Map<String, String> params = new HashMap<>();
        params.put("categoryId", cateId);
        final String url = ApiPaths.apiBaseUrl + "api/space/topic/rec/list.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                dispatchSuccess(listener, json);
            }
        });
    }

    /**
     * The room id is sent as the string given, unlike the long-typed room ids elsewhere.
     */
    public void updateTitle(final String roomId, final String title, final UploadListener listener) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }

                final Map<String, String> params = new HashMap<>();
                params.put("roomId", roomId);
                params.put("title", title);
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/live-room/update-title.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * 同步获取上传key，获取时间戳失败时返回null
     *
     * @param type     类型
     * @param filename 原文件名
     * @return
     */
    public String fetchUploadKey(String type, String filename) {
        // Runs two requests in sequence on the calling thread and blocks it for both. The
        // timestamp is checked only for emptiness, not against digitsPattern, and the upload-key
        // body comes back unparsed.
        String timeUrl = ApiPaths.apiBaseUrl + "api/timestamp/get.htm";
        String timestamp = HttpRequester.getInstance().getSync(timeUrl, null);
        if (TextUtils.isEmpty(timestamp)) {
            return null;
        }

        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("filename", filename);
        params.put("_t", timestamp);

        return HttpRequester.getInstance().getSync(ApiPaths.apiBaseUrl + "api/upload/key.htm", params);
    }

    /**
     * Requests the server timestamp asynchronously and always answers through the callback.
     * Example: a 200 response whose body is "12345" calls onTimestamp("12345"); a 500 response, an
     * "ok" body or a transport failure call onTimestamp(null).
     */
    public int fetchTimestamp(final TimestampCallback callback) {
        final String url = ApiPaths.apiBaseUrl + "api/timestamp/get.htm";
        HttpRequester.getInstance().get(url, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onTimestamp(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status falls through to the null callback below without reading the
                // body.
                if (response.isSuccessful()) {
                    String timestamp = response.body().string();
                    if (digitsPattern.matcher(timestamp).matches()) {
                        // The callback runs before serverTime and syncedAt are updated, so code
                        // inside it still sees the previous sync values.
                        callback.onTimestamp(timestamp);
                        if (Flags.isLogging) {
                            serverTime = StringUtils.parseLong(timestamp);
                            if (serverTime > 0) {
                                syncedAt = System.currentTimeMillis();
                            } else {
                                syncedAt = 0;
                            }
                        }
                        // This return keeps the null callback below from also running, so the
                        // callback fires exactly once.
                        return;
                    }
                }

                callback.onTimestamp(null);
            }
        });

        // Returns a fixed value before the timestamp has arrived, so the result carries nothing;
        // callers have to use the callback.
        return CODE_PARSE_ERROR;
    }


    /**
     * Posts only the listener, so MainHandler reports CODE_NETWORK_ERROR with the localized
     * network message; a null listener means nothing is posted and the analytics error is not
     * recorded either.
     */
    private void notifyFailure(UploadListener listener) {
        if (listener == null) {
            return;
        }

        Message msg = handler.obtainMessage(CODE_NETWORK_ERROR);
        msg.obj = listener;
        msg.sendToTarget();
    }

    /**
     * Packs the listener and the result into a two-element array, which the CODE_SUCCESS branch of
     * MainHandler unpacks in that order.
     */
    private void dispatchSuccess(UploadListener listener, Object result) {
        if (listener == null) {
            return;
        }

        Message msg = handler.obtainMessage(CODE_SUCCESS);
        msg.obj = new Object[]{listener, result};
        msg.sendToTarget();
    }

    /**
     * 解析返回结果
     *
     * @param listener 回调接口
     * @param response okhttp的Response
     * @param info     解析的结果
     * @param url      请求的url
     * @param params   请求的参数
     * @return 请求失败、解析失败或者返回码不为0时返回null
     */
    private JSONObject parseResponse(UploadListener listener, Response response, ApiResponseInfo info,
                                     String url, Map<String, String> params) {
        // An HTTP error status becomes the message's what. Example: a 500 response with reason
        // "Internal Server Error" reaches the default branch as onError(500, "Internal Server
        // Error"). The array has only two elements here, so onErrorWithTag is not called.
        if (response != null && !response.isSuccessful()) {
            int errorCode = response.code();
            Message msg = handler.obtainMessage(errorCode);
            msg.obj = new Object[]{listener, response.message()};
            msg.sendToTarget();

            return null;
        }

        JSONObject json = null;
        try {
            // Any exception while reading or parsing, including an IOException from the body,
            // leaves json null, and this is reported as CODE_PARSE_ERROR.
            String body = response.body().string();
            json = new JSONObject(body);
        } catch (Exception ignore) {
        }

        if (json == null) {
            Message msg = handler.obtainMessage(CODE_PARSE_ERROR);
            msg.obj = listener;
            msg.sendToTarget();
            return null;
        }

        // A missing "code" is read as -1, so a body without one counts as a server error.
        int code = json.optInt("code", -1);
        final String message = json.optString("message", "");
        String data = json.optString("data");
        // When given, info receives the code, the message and "data" as raw text (empty when
        // absent); callers overwrite mData on success.
        if (info != null) {
            info.mResCode = code;
            info.mResMsg = message;
            info.mData = data;
        }

        // Every nonzero code is sent as MSG_SERVER_ERROR with the real code in arg1 and a
        // three-element array, so onErrorWithTag always follows onError on this path, even when
        // info is null.
        if (handleErrorCode(listener, code, message)) {
            Message msg = handler.obtainMessage(MSG_SERVER_ERROR, code, 0);
            msg.obj = new Object[]{listener, message, info};
            msg.sendToTarget();

            return null;
        }
        return json;
    }

    /**
     * Returns true for every nonzero code and false only for 0. CODE_UNAUTHORIZED and
     * CODE_FORBIDDEN also post a main-thread action first; for example, 701 just returns true.
     */
    private boolean handleErrorCode(UploadListener listener, int code, final String message) {
        if (code == CODE_UNAUTHORIZED) {
            // The ContextHolder event is posted only when the listener is null or its canCancel()
            // returns true, so a listener can suppress it while still getting the error.
            if (listener == null || listener.canCancel()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.post(new ContextHolder(RecordManager.getInstance().getApplication()));
                    }
                });
            }

            return true;
        } else if (code == CODE_FORBIDDEN) {
            // The server's message is shown as a toast on the main thread, in addition to the
            // error that parseResponse then sends to the listener.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RecordHelper.showAppToast(message);
                }
            });
            return true;
        }

        return code != 0;
    }

    /**
     * 用于回调到主线程
     */
    private static class MainHandler extends Handler {
        /**
         * Holds the client weakly; when it has been collected, handleMessage drops the message and
         * no listener is called.
         */
        private WeakReference<ApiClient> clientRef;

        public MainHandler(ApiClient client) {
            // Bound to the main looper, whatever thread creates it, so messages from OkHttp
            // threads are handled on the main thread.
            super(Looper.getMainLooper());
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void handleMessage(Message msg) {
            if (clientRef.get() == null) {
                return;
            }

            int code = msg.what;
            Object result = msg.obj;

            switch (code) {
                case CODE_PARSE_ERROR:
                    // The parse-error message carries only the listener, and an empty text goes
                    // with the code.
                    UploadListener listener = (UploadListener) result;
                    if (listener != null) {
                        listener.onError(CODE_PARSE_ERROR, "");
                    }
                    break;

                case CODE_NETWORK_ERROR:
                    UploadListener ul = (UploadListener) result;
                    if (ul != null) {
                        // A network error gets the localized network-error string; the analytics
                        // error is recorded whenever this message arrives, and notifyFailure posts
                        // it only for a non-null listener.
                        ul.onError(CODE_NETWORK_ERROR, RecordManager.getInstance().getString(R.string.csrec_unalbe_user_network));
                    }
                    AnalyticsRegistry.getInstance().getPageTracker().trackError(1001, "网络错误");
                    break;

                case CODE_SUCCESS:
                    Object[] objs = (Object[]) result;
                    UploadListener ulistener = (UploadListener) objs[0];
                    Object data = objs[1];
                    if (ulistener != null) {
                        ulistener.onSuccess(data);
                    }

                    break;

                // Handles both raw HTTP statuses from parseResponse, where what is the status, and
                // MSG_SERVER_ERROR, where the server code is taken from arg1.
                default:
                    if (code == MSG_SERVER_ERROR) {
                        code = msg.arg1;
                    }
                    Object[] os = (Object[]) result;
                    UploadListener l = (UploadListener) os[0];
                    String msg1 = (String) os[1];
                    if (l != null) {
                        l.onError(code, msg1);
                        // Only the server-code path sends a third element, so only there does the
                        // listener get onErrorWithTag with the response info or null.
                        if (os.length > 2) {
                            l.onErrorWithTag(code, msg1, os[2]);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Subscribes by room id and uid after the timestamp step; the listener receives the whole JSON
     * response.
     */
    public void subscribe(final String roomId, final long uid, final UploadListener listener) {
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }

                final Map<String, String> params = new HashMap<>();
                params.put("roomId", roomId);
                params.put("uid", String.valueOf(uid));
                params.put("_t", timestamp);

                final String url = ApiPaths.apiBaseUrl + "api/subscriber/subscribe.htm?";

                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }

                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * A GET by room id and uid without a timestamp; the listener receives the whole JSON response.
     */
    public void getRoomInfo(final String roomId, final long uid, final UploadListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("uid", String.valueOf(uid));

        final String url = ApiPaths.apiBaseUrl + "api/room/get.htm?";

        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }

                dispatchSuccess(listener, json);
            }
        });
    }

    /**
     * 更新已上传的视频信息
     *
     * @param id
     * @param gameId
     * @param gameName
     * @param category   视频描述
     * @param screenshot
     * @param listener
     */
    public void updateTimelineVideo(final String id, final String gameId, final String gameName,
                                    final String category, final String screenshot, final UploadListener listener) {
        // The category argument is sent as "desc"; all fields are put as given, even when null.
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                final Map<String, String> params = new HashMap<>();
                params.put("_t", timestamp);
                params.put("id", id);
                params.put("gameId", gameId);
                params.put("gameName", gameName);
                params.put("desc", category);
                params.put("screenshot", screenshot);

                final String url = ApiPaths.apiBaseUrl + "api/timeline/video/update.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
    }

    /**
     * 获取分享列表
     *
     * @param listener
     * @param type
     * @param targetKey
     */
    public void getShareList(final UploadListener listener, String type, String targetKey) {
        // Like getUnreadMsgCount, the token is added only when non-empty; type and targetKey are
        // always put.
        final Map<String, String> params = new HashMap<>();
        String token = AppPreferences.getInstance().getToken();
        if (token != null && token.length() > 0) {
            params.put("token", token);
        }
        params.put("type", type);
        params.put("targetKey", targetKey);

        final String url = ApiPaths.apiBaseUrl + "api/share/list.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ApiResponseInfo info = new ApiResponseInfo<NewShareinfo>();
                // info is handed in so that a server error still reaches onErrorWithTag; on
                // success mData is replaced with the parsed share list.
                JSONObject json = parseResponse(listener, response, info, url, params);
                if (json == null) {
                    return;
                }
                NewShareinfo newShareinfo = new NewShareinfo();
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    JSONArray share = data.optJSONArray("shareList");
                    JSONObject shareZi;
                    if (share != null) {
                        for (int i = 0, size = share.length(); i < size; i++) {
                            ShareInfo shareInfo = new ShareInfo();
                            shareZi = share.optJSONObject(i);
                            if (shareZi != null) {
                                // Missing fields default to "" or 0. This endpoint reads
                                // "shareUrl" and a single "sourceId" per entry, where getShareInfo
                                // reads "url" and a "source" array.
                                shareInfo.mThumbnail = shareZi.optString("thumbnail", "");
                                shareInfo.mTitle = shareZi.optString("title", "");
                                shareInfo.mShareUrl = shareZi.optString("shareUrl", "");
                                shareInfo.mContent = shareZi.optString("content", "");
                                shareInfo.mSourceId = shareZi.optInt("sourceId", 0);
                                newShareinfo.shareInfos.add(shareInfo);
                            }
                        }
                    }
                }
                info.mData = newShareinfo;

                dispatchSuccess(listener, info);
            }
        });
    }

    /**
     * 获取直播邀请游戏信息
     *
     * @param localeGameId 面板id
     * @param listener
     * @return
     */
    public int getLiveInviteGameInfo(final String localeGameId, final UploadListener listener) {
        final Map<String, String> params = new HashMap<>();
        // The uid is taken from AppPreferences at call time and may be null when none is stored.
        String uid = AppPreferences.getInstance().getUid();
        params.put("uid", uid);
        params.put("localeGameId", localeGameId);

        final String url = ApiPaths.apiBaseUrl + "api/live-invite/get-game-info.htm";
        HttpRequester.getInstance().get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject json = parseResponse(listener, response, null, url, params);
                if (json == null) {
                    return;
                }
                dispatchSuccess(listener, json);
            }
        });
        return 0;
    }

    /**
     * 发送直播邀请
     *
     * @param liveId          直播间id
     * @param invitationDesc  邀请面板描述
     * @param localeGameId    面板id
     * @param invitationTitle 邀请面板标题
     * @param invitationUrl   邀请面板图片
     * @param listener
     * @return
     */
    public int sendLiveInvite(final long liveId, final String invitationDesc, final String localeGameId, final String invitationTitle, final String invitationUrl, final UploadListener listener) {
        // liveId is sent as "roomId". The map is built before the timestamp request, and the
        // callback adds "_t" to it before the POST.
        final Map<String, String> params = new HashMap<>();
        params.put("roomId", String.valueOf(liveId));
        params.put("invitationDesc", invitationDesc);
        params.put("localeGameId", localeGameId);
        params.put("invitationTitle", invitationTitle);
        params.put("invitationUrl", invitationUrl);
        fetchTimestamp(new TimestampCallback() {
            @Override
            public void onTimestamp(String timestamp) {
                if (timestamp == null) {
                    notifyFailure(listener);
                    return;
                }
                params.put("_t", timestamp);
                final String url = ApiPaths.apiBaseUrl + "api/live-invite/send-message.htm";
                HttpRequester.getInstance().post(url, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        notifyFailure(listener);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        JSONObject json = parseResponse(listener, response, null, url, params);
                        if (json == null) {
                            return;
                        }
                        dispatchSuccess(listener, json);
                    }
                });
            }
        });
        return 0;
    }
}
