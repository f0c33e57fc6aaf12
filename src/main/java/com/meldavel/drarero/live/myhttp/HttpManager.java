/*
 * Wraps the server API in a lazily created singleton that owns one shared OkHttp client and builds
 * interceptor-decorated variants of it for each client kind. Endpoint methods pass alternating
 * key/value pairs to buildRequestWithParams, which drops reserved keys and empty values and writes
 * the rest into a query string or form body. Asynchronous calls run the blocking call on a
 * background scheduler through RxJava and report to a ResultCallback on the main thread. A server
 * code 6002 triggers one resend with a fresh timestamp. Many endpoints first get that timestamp
 * from withServerTime, which can reuse a cached server offset held in static fields for up to five
 * minutes.
 */
package com.meldavel.drarero.live.myhttp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.iid.FirebaseInstanceId;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.constants.MessageInfo;
import com.meldavel.drarero.live.login.SourceConfig;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.pay.PayModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jalvebex.core.KSDevice;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Subscription;

import tv.miroro.record.monitor.FailBean;
import tv.miroro.record.monitor.ProcessBean;
import tv.miroro.record.monitor.StartBean;
import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.Flags;
import tv.miroro.zues.interceptor.ApiLogInterceptor;
import tv.miroro.zues.interceptor.DeviceParamInterceptor;
import tv.miroro.zues.interceptor.SignInterceptor;
import tv.miroro.zues.interceptor.WsignInterceptor;
import tv.miroro.zues.logger.TaggedLogger;
import tv.miroro.zues.toolkit.callback.ResultProducer;
import tv.miroro.zues.toolkit.callback.StateListener;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.thread.ThreadType;
import tv.miroro.zues.utils.IoUtils;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.danmaku.ijk.media.player.qos.PullEndBean;
import tv.danmaku.ijk.media.player.qos.PullFailBean;
import tv.danmaku.ijk.media.player.qos.PullProcessBean;
import tv.danmaku.ijk.media.player.qos.PullStartBean;

/**
 * Per-instance state (client cache, delay cache, rank time, handler, device) lives in the
 * singleton. Hosts, the base OkHttp client and the timestamp cache are static, so they outlive
 * release() and are shared by every instance created afterwards.
 */
public class HttpManager {
    private static final String LOG_TAG = "MyHttpMgr";

    private static final String VERSION_2 = "2";

    private static final String PAGE_SIZE_20 = "20";
    private static final String PAGE_SIZE_8 = "8";
    private static final String PAGE_SIZE_6 = "6";

    /**
     * Used only as the connect timeout of the base client. Read and write timeouts are not set, so
     * they stay at OkHttp's defaults, and every derived client inherits the same values through
     * newBuilder().
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object; release() sets it back to null.
     */
    private static volatile HttpManager instance;
    /**
     * Only METHOD_POST is compared in buildRequestWithParams, so any other value, METHOD_GET
     * included, takes the query-string branch.
     */
    private static int METHOD_GET = 1;
    private static int METHOD_POST = 2;

    /**
     * Base addresses filled in elsewhere before requests go out. Every path in this class is
     * appended directly, as in apiHost + "api/index.htm?", so a host without a trailing '/' would
     * run straight into the path text.
     */
    public static String mainHost;
    public static String hostAlt;
    public static String apiHost;
    public static String payHost;
    public static String h5Host;
    public static String chatHost;
    public static String pushHost;
    public static String statHost;
    public static String logHost;
    public static String cdnHost;
    /**
     * Overwritten by each constructor run with the id the new KSDevice reports, so after release()
     * and a new getInstance() it reflects the newest device object.
     */
    public static String deviceId;
    public static String imHost;
    public static String wsHost;
    public static String socketHost;
    public static String imApiHost;
    public static String token;
    public static final String CLIENT_NAME = "GLAndroid";
    /**
     * Page ids accepted by getPageUrl. The numbering has gaps, and PAGE_29 has no case there, so
     * it gets the same empty result as any unknown id.
     */
    public static final int QUEST_PAGE = 1;
    public static final int BILLBOARD_PAGE = 2;
    public static final int NOTICE_PAGE = 3;
    public static final int PAY_PAGE = 4;
    public static final int COPYRIGHT_PAGE = 5;
    public static final int VERIFY_STEP1_PAGE = 6;
    public static final int VERIFY_STEP2_PAGE = 7;
    public static final int BANK_CARD_PAGE = 8;
    private static final String LOG_DIR = AppConstants.SDCARD_PATH + "/kas_log";
    /**
     * The literal "gp" never equals "streamco", so this is always "h5". For example, QUEST_PAGE
     * resolves to h5Host + "h5/quest/index.htm".
     */
    private static final String PLATFORM_PATH = "gp".equals("streamco") ? "m" : "h5";
    public static final int POCKET_LIST = 9;
    public static final int POCKET_STORE_PAGE = 10;
    public static final int ANCHOR_CENTER_PAGE = 11;
    public static final int REGISTER_PAGE = 12; //注册页
    public static final int FIND_PASSWORD_PAGE = 13; //忘记密码
    public static final int USER_AGREEMENT_PAGE = 14; //用户协议
    public static final int ABOUT_PAGE = 15; //关于网站
    public static final int BEAUTIFUL_SYSTEM_PAGE = 16;
    public static final int HELP_PAGE = 17; //在线帮助
    public static final int GROUP_AGREEMENT_PAGE = 18;
    public static final int PASSWORD_PAGE = 19; //修改密码
    public static final int INFORMATION_PAGE = 20;
    public static final int GAME_HOME_DATA_PAGE = 21; //游戏数据页
    public static final int GIFT_BAG_PAGE = 22; //礼包列表页
    public static final int PRIVACY_PAGE = 23; //隐私权限声明页
    public static final int FLOW_PAGE = 24; //流水列表页
    public static final int ACCOUNT_SECURITY_PAGE = 25; //账号安全页
    public static final int PAGE_29 = 29;
    public static final int EMAIL_PAGE = 32; //邮箱页
    public static final int ROOM_DAILY_PAGE = 33; //直播间日常任务
    public static final int EXCHANGE_PAGE = 34;
    /**
     * Client kinds, used as clientCache keys and createClient switch labels; they choose which
     * interceptors wrap the base client. Values outside 0 to 5 fall back to the undecorated base
     * client.
     */
    public static final int CLIENT_PLAIN = 0;
    public static final int CLIENT_DEFAULT = 1;
    public static final int CLIENT_WSIGN = 2;
    public static final int CLIENT_SIGN = 3;
    public static final int CLIENT_PUSH_QOS = 4;
    public static final int CLIENT_PULL_QOS = 5;
    //最近同步成功的本地时间戳
    public static long syncLocalTime = 0L;
    //生效毫秒
    public static final long SYNC_VALID_MS = 0x493e0L;
    //最近一次同步得到的服务器时间戳
    public static long serverTimestamp = 0L;
    private final boolean sslEnabled = true;
    /**
     * Assigned only inside initHttpClient, and only while it is null. Every client kind is derived
     * from it with newBuilder(), so all of them share its connection pool, dispatcher and TLS
     * settings.
     */
    public static OkHttpClient httpClient;
    public long bootTime;
    TaggedLogger logger = new TaggedLogger(this);
    /**
     * Created in the constructor and handed to every DeviceParamInterceptor, so all decorated
     * clients of one instance read the same device object.
     */
    private KSDevice device = null;
    private RequestListener requestListener = null;
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private Activity currentActivity = null;
    /**
     * Per-instance cache of built clients keyed by client kind. A new instance after release()
     * starts empty and rebuilds its clients from the shared base client.
     */
    private ConcurrentHashMap<Integer, OkHttpClient> clientCache = new ConcurrentHashMap<>();
    private int requestCounter = 0;
    /**
     * 上一次排行榜更新时间
     */
    private long lastRankUpdate = 0L;
    /**
     * Bound to the main looper and used only to schedule the delayed push statistic request.
     */
    private Handler mainHandler;
    /**
     * Maps a push itemId to the random delay in seconds chosen the first time that itemId was
     * seen, so repeated statistics for one item wait the same time.
     */
    private Map<String, Integer> delayCache;

    public Map<String, Boolean> requestFlags;
    public long h5OpenTime;
    public String eventListUrl;

    /**
     * Runs once per singleton. The handler takes the main looper explicitly, so construction works
     * from any thread. The device is configured before deviceId is read from it, and the base
     * client is built last. A TLS setup failure therefore surfaces as a RuntimeException out of
     * getInstance.
     */
    private HttpManager() {
        mainHandler = new Handler(Looper.getMainLooper());
        delayCache = new ConcurrentHashMap<>();

        device = new KSDevice();
        device.setDevice(KasConfigManager.application, DeviceInfo.DEVICE_INFO);
        deviceId = device._getDeviceId();
        requestFlags = new HashMap<>();
        initHttpClient();
    }

    // 各页面的路径
    public static String getPageUrl(int page) {
        // Builds an H5 page address by appending a fixed path to h5Host. Any id without a case,
        // PAGE_29 included, falls through to default and returns the initial value unchanged, so
        // the caller gets no usable address.
        String url = "";
        switch (page) {
            case QUEST_PAGE:
                url = h5Host + PLATFORM_PATH + "/quest/index.htm";
                break;
            case BILLBOARD_PAGE:
                url = h5Host + PLATFORM_PATH + "/billboard.htm";
                break;
            case NOTICE_PAGE:
                url = h5Host + PLATFORM_PATH + "/information.htm?category=1&type=3";
                break;
            case PAY_PAGE:
                url = h5Host + PLATFORM_PATH + "/pay.htm";
                break;
            case COPYRIGHT_PAGE:
                url = h5Host + PLATFORM_PATH + "/guide/copyright.htm";
                break;
            case VERIFY_STEP1_PAGE:
                url = h5Host + PLATFORM_PATH + "/anchor/verify/process.htm?step=1&isVerify=false";
                break;
            case VERIFY_STEP2_PAGE:
                url = h5Host + PLATFORM_PATH + "/anchor/verify/process.htm?step=2&isVerify=false";
                break;
            case BANK_CARD_PAGE:
                url = h5Host + PLATFORM_PATH + "/anchor/bank-card.htm";
                break;
            case POCKET_LIST:
                url = h5Host + PLATFORM_PATH + "/pocket/list.htm";
                break;
            case POCKET_STORE_PAGE:
                url = h5Host + PLATFORM_PATH + "/pocket-store/list.htm";
                break;
            case ANCHOR_CENTER_PAGE:
                url = h5Host + PLATFORM_PATH + "/anchor/center.htm";
                break;
            case REGISTER_PAGE:
                url = h5Host + PLATFORM_PATH + "/register.htm";
                break;
            case FIND_PASSWORD_PAGE:
                url = h5Host + PLATFORM_PATH + "/find-password.htm";
                break;
            case USER_AGREEMENT_PAGE:
                url = h5Host + PLATFORM_PATH + "/agreement/user.htm";
                break;
            case ABOUT_PAGE:
                url = h5Host + PLATFORM_PATH + "/about.htm";
                break;
            case BEAUTIFUL_SYSTEM_PAGE:
                url = h5Host + PLATFORM_PATH + "/beautiful-system.htm";
                break;
            case HELP_PAGE:
                url = h5Host + PLATFORM_PATH + "/help.htm";
                break;
            case GROUP_AGREEMENT_PAGE:
                url = h5Host + PLATFORM_PATH + "/agreement/group.htm";
                break;
            case PASSWORD_PAGE:
                url = h5Host + PLATFORM_PATH + "/password.htm?isVerify=false";
                break;
            case INFORMATION_PAGE:
                url = h5Host + PLATFORM_PATH + "/information.htm?category=2&type=1";
                break;
            case GAME_HOME_DATA_PAGE:
                url = h5Host + PLATFORM_PATH + "/game/home-data.htm";
                break;
            case GIFT_BAG_PAGE:
                url = h5Host + PLATFORM_PATH + "/game/my-gift-bag.htm";
                break;
            case PRIVACY_PAGE:
                url = h5Host + PLATFORM_PATH + "/privacy/declaration.htm";
                break;
            case FLOW_PAGE:
                url = h5Host + PLATFORM_PATH + "/information/flow.htm?category=2&type=1";
                break;
            case ACCOUNT_SECURITY_PAGE:
                url = h5Host + PLATFORM_PATH + "/api/account/security.htm";
                break;
            case EMAIL_PAGE:
                // Uses a fixed m/ prefix instead of PLATFORM_PATH, and ROOM_DAILY_PAGE below
                // hard-codes h5/, so these two addresses do not follow the platform switch.
                url = h5Host + "m/email.htm";
                break;
            case ROOM_DAILY_PAGE:
                url = h5Host + "h5/quest/room-daily.htm";
                break;
            case EXCHANGE_PAGE:
                url = h5Host + PLATFORM_PATH + "/quest/exchange.htm";
                break;
            default:
                break;
        }

        return url;
    }

    // app推广位接口
    public void getAppPromotion(ResultCallback callback) {
        // A plain GET with no extra pairs on the default client. The answer reaches the callback
        // through enqueueRequest's main-thread handling.
        String url = apiHost + "api/app-promotion/get.htm";
        requestGet(url, callback);
    }

    /**
     * Double-checked locking: the unsynchronized read keeps the common path lock-free, and the
     * second check inside the lock stops two racing threads from both constructing an instance.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public KSDevice getDevice() {
        return device;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public void clearCurrentActivity() {
        this.currentActivity = null;
    }

    /**
     * Builds the shared base client only when none exists yet, so the repeated calls from the
     * request paths cost a single null check. The first trust manager from the default factory is
     * installed in the SSL context and also passed to OkHttp, which needs the X509TrustManager
     * that matches the socket factory.
     */
    private void initHttpClient() {
        if (httpClient == null) {
            X509TrustManager mTm;
            SSLSocketFactory sslSocketFactory = null;
            try {
                // 使用系统默认的证书校验
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default CA certificates.
                tmf.init((KeyStore) null);
                mTm = (X509TrustManager) tmf.getTrustManagers()[0];
                SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[]{mTm}, null);
                sslSocketFactory = sslContext.getSocketFactory();
            } catch (GeneralSecurityException e) {
                // A security setup failure is rethrown unchecked, so the constructor fails instead
                // of leaving a manager with no client.
                throw new RuntimeException(e);
            }

            httpClient = new OkHttpClient.Builder()
                    .sslSocketFactory(sslSocketFactory, mTm)
                    .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    /**
     * Returns the cached client for a kind and builds it on first use. For CLIENT_PLAIN and
     * unknown kinds createClient returns the base client itself, so those cache entries hold the
     * same object as httpClient.
     */
    public OkHttpClient getClient(int type) {
        OkHttpClient client = clientCache.get(type);
        if (client == null) {
            client = createClient(type);
            clientCache.put(type, client);
        }

        return client;
    }

    /**
     * Each non-plain case derives from the base client and adds application interceptors, which
     * OkHttp calls in the order they were added. ApiLogInterceptor is added last in every case, so
     * it runs after the parameter and signing interceptors of its chain.
     */
    private OkHttpClient createClient(int type) {
        switch (type) {
            case CLIENT_PLAIN:
                return httpClient;

            // The default kind, used by requestGet, requestPost and the synchronous helpers:
            // device parameters, this package's common parameters, then the Wsign signer.
            case CLIENT_DEFAULT:
                return httpClient.newBuilder()
                        .addInterceptor(new DeviceParamInterceptor(device))
                        .addInterceptor(new CommonParamsInterceptor())
                        .addInterceptor(new WsignInterceptor())
                        .addInterceptor(new ApiLogInterceptor())
                        .build();

            // The same chain as the default kind, without CommonParamsInterceptor.
            case CLIENT_WSIGN:
                return httpClient.newBuilder()
                        .addInterceptor(new DeviceParamInterceptor(device))
                        .addInterceptor(new WsignInterceptor())
                        .addInterceptor(new ApiLogInterceptor())
                        .build();

            // SignInterceptor takes the place of WsignInterceptor; createPayOrder reaches this
            // kind by passing 3.
            case CLIENT_SIGN:
                return httpClient.newBuilder()
                        .addInterceptor(new DeviceParamInterceptor(device))
                        .addInterceptor(new SignInterceptor())
                        .addInterceptor(new ApiLogInterceptor())
                        .build();
            // Push QoS reports: stream parameters plus the CommonParamsInterceptor from the record
            // network package, a different class from the one the other kinds use.
            case CLIENT_PUSH_QOS:
                return httpClient.newBuilder()
                        .addInterceptor(new DeviceParamInterceptor(device))
                        .addInterceptor(new StreamParamsInterceptor())
                        .addInterceptor(new tv.miroro.record.network.a.CommonParamsInterceptor())
                        .addInterceptor(new ApiLogInterceptor())
                        .build();
            // Pull QoS reports: the same chain as the push kind, but with this package's
            // CommonParamsInterceptor.
            case CLIENT_PULL_QOS:
                return httpClient.newBuilder()
                        .addInterceptor(new DeviceParamInterceptor(device))
                        .addInterceptor(new StreamParamsInterceptor())
                        .addInterceptor(new CommonParamsInterceptor())
                        .addInterceptor(new ApiLogInterceptor())
                        .build();
        }
        // Kinds with no case get the undecorated base client.
        return httpClient;
    }

    /**
     * Drops the singleton, so the next getInstance() builds a fresh one with a new device and an
     * empty client cache. The static base client, hosts and timestamp cache stay as they are.
     */
    public static void release() {
        if (instance != null) {
            instance.clearRetry();
            instance = null;
        }
    }

    /**
     * Builds a form POST from a map; its only caller is the 6002 resend in enqueueWithRetry. It
     * applies the same reserved-key and empty-value filters as buildRequestWithParams, but the
     * fields come out in HashMap iteration order rather than in the caller's order.
     */
    private Request buildRequest(String url, Map<String, String> params) {
        Request.Builder b = new Request.Builder().addHeader("User-Agent", AppConstants.USER_AGENT).url(url);
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> item : params.entrySet()) {
            String key = item.getKey();
            String value = item.getValue();

            if (isReservedParam(key)) {
                continue;
            }
            if (StringUtils.isEmpty(value)) {
                continue;
            }

            builder.add(key, value);
        }
        return b.post(builder.build()).build();
    }

    /**
     * Turns alternating key/value arguments into a request carrying the User-Agent header. Keys
     * and values pass through String.valueOf, so "_v", 2 becomes _v=2. A pair is dropped when its
     * key is reserved or its value is null or empty, which lets callers pass optional values as
     * null. With an odd count, params[i + 1] throws ArrayIndexOutOfBoundsException for the last
     * key unless that key is reserved. The async wrappers catch and print it, so no callback runs.
     */
    public Request buildRequestWithParams(String url, int type, Object... params) {
        Request.Builder builder = new Request.Builder().addHeader("User-Agent", AppConstants.USER_AGENT).url(url);
        Request request;
        HttpUrl.Builder httpBuilder;
        HttpUrl httpUrl;
        if (type == METHOD_POST) {
            FormBody.Builder builder2 = new FormBody.Builder();

            // Steps two at a time, so the form fields keep the order in which the caller listed
            // them.
            for (int i = 0, len = params.length; i < len; i += 2) {
                // String.valueOf turns a null key into the text "null". A null value is skipped
                // together with empty ones below.
                String key = String.valueOf(params[i]);
                if (isReservedParam(key)) {
                    continue;
                }
                String t = String.valueOf(params[i + 1]);
                if (params[i + 1] == null || StringUtils.isEmpty(t)) {
                    continue;
                }
                builder2.add(key, t);
            }
            // The URL is used exactly as given, so a trailing '?' stays in the POST address while
            // the pairs go only into the form body.
            request = builder.post(builder2.build()).build();
            LogUtils.debug(LOG_TAG, "URL = " + request.url());
            return request;
        } else {
            // GET branch: builds once to parse the URL, then appends each pair as an encoded query
            // parameter after any query the URL already carries.
            request = builder.build();
            httpBuilder = request.url().newBuilder();

            for (int i = 0, len = params.length; i < len; i += 2) {
                String key = String.valueOf(params[i]);
                if (isReservedParam(key)) {
                    continue;
                }
                String t = String.valueOf(params[i + 1]);
                if (params[i + 1] == null || StringUtils.isEmpty(t)) {
                    continue;
                }
                httpBuilder.addQueryParameter(key, t);
            }
            httpUrl = httpBuilder.build();
            LogUtils.debug(LOG_TAG, "URL = " + httpUrl);
            // Request is immutable, so a new one is built from it; the User-Agent header carries
            // over through newBuilder().
            return request.newBuilder().url(httpUrl).build();
        }
    }

    /**
     * A cold Flowable that fetches the server clock with a blocking GET when subscribed, on
     * whatever scheduler the subscriber picks. It emits the raw response text once and completes.
     * It signals an error for a status outside 2xx, an empty body or any exception.
     */
    private Flowable<String> fetchServerTimestamp() {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // Skips the network call if the subscriber cancelled before the work started.
                if (e.isCancelled()) return;

                // Makes sure the base client exists, because this flow uses httpClient directly
                // instead of going through getClient.
                initHttpClient();

                // The trailing '?' leaves an empty query. This request goes through the
                // undecorated base client, so no device or signing interceptor adds parameters to
                // it.
                String url = HttpManager.apiHost + "api/timestamp/get.htm" + "?";
                LogUtils.debug(LOG_TAG, "timestamp " + url);
                Request request = new Request.Builder().addHeader("User-Agent", AppConstants.USER_AGENT).url(url).build();
                Response response = null;

                try {
                    response = httpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        final String resp = response.body().string();
                        if (StringUtils.isEmpty(resp)) {
                            e.onError(new Throwable(""));
                        } else {
                            // The cache is written only while Flags.isLogging is set. Otherwise
                            // the text is still emitted, but serverTimestamp and syncLocalTime
                            // stay untouched, and withServerTime fetches again the next time.
                            if (Flags.isLogging) {
                                // A parsed result that is not positive clears syncLocalTime, which
                                // withServerTime treats as no cache.
                                serverTimestamp = StringUtils.parseLong(resp);
                                if (serverTimestamp > 0) {
                                    syncLocalTime = System.currentTimeMillis();
                                } else {
                                    syncLocalTime = 0;
                                }
                            }
                            e.onNext(resp);
                            e.onComplete();
                        }
                    } else {
                        e.onError(new Throwable(""));
                    }
                } catch (Exception ex) {
                    e.onError(ex);
                } finally {
                    // Closing the response releases its connection, whether the body was read or
                    // an exception followed the call.
                    if (response != null) {
                        response.close();
                    }
                }
            }

        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Calls t with a server timestamp string. It is either computed from the cache on the caller's
     * thread, or fetched over the network and delivered on the main thread. A fetch failure, or an
     * exception thrown by t, reaches callback.onFailure with code -1 when a callback is given. A
     * null t makes the whole call do nothing.
     */
    public void withServerTime(final ResultCallback callback, final Consumer<String> t) {
        if (t == null) return;

        if (Flags.isLogging) {
            //已同步且距离同步在5分钟内：直接用本地经过的时间推算服务器时间
            final long now = System.currentTimeMillis();
            // Local milliseconds since the last successful sync. Added to the cached server time,
            // it estimates the server's current clock.
            final long dif = now - syncLocalTime;
            // The cache counts only if both values are set and the elapsed time is positive and
            // below SYNC_VALID_MS (300000 ms, five minutes). Example: serverTimestamp 1000000
            // synced at local 5000; at local 65000, dif is 60000 and t receives "1060000". A local
            // clock moved backwards gives a non-positive dif and forces a new fetch.
            if (serverTimestamp > 0 && syncLocalTime > 0 && dif > 0 && dif < SYNC_VALID_MS) {//有效
                try {
                    t.accept(String.valueOf(serverTimestamp + dif));
                } catch (Exception e) {
                    // An exception from t clears the cache, so the next call fetches afresh.
                    serverTimestamp = 0;
                    syncLocalTime = 0;
                    if (callback != null) {
                        callback.onFailure(-1, e.getMessage());
                    }
                }
                return;
            } else {
                // A stale or unset cache is cleared before fetching, so both fields agree that no
                // cache exists while the fetch runs.
                serverTimestamp = 0;
                syncLocalTime = 0;
            }
        }

        // The blocking fetch runs on the io scheduler and its result arrives on the main thread. t
        // receives the body text as the server sent it, not a parsed number.
        fetchServerTimestamp().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(t, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onError((Throwable) o);
            }

            public void onError(Throwable e) throws Exception {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * True for keys the callers here must not set themselves: both request builders drop pairs
     * with these names, including the imei value that login passes. A key that StringUtils.isEmpty
     * treats as empty is never reserved.
     */
    private boolean isReservedParam(String key) {
        return !StringUtils.isEmpty(key) && (
                key.equals("_appSource")
                        || key.equals("_appVersion")
                        || key.equals("_identifier")
                        || key.equals("imei")
                        || key.equals("token")
                        || key.equals("_appkey")
        );
    }

    /**
     * Streams url into target inside a task run by RxExecutor and reports to listener, which may
     * be null. Listener order: onStart and onProgress(0), then throttled progress while reading,
     * then onSuccess with the file followed by onProgress(100), then onFinish. Any status other
     * than 200, or an exception, makes the producer return null.
     */
    public void downloadFile(final String url, final File target, final DownloadListener2 listener) {
        initHttpClient();
        RxExecutor.execute(2, new ResultProducer() {
            public File downloadToFile(Object... args) {
                Request request = new Request.Builder().addHeader("User-Agent", AppConstants.USER_AGENT).url(url).build();
                Response response;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                try {
                    response = httpClient.newCall(request).execute();
                    int code = response.code();
                    // Only an exact 200 is written; every other status, other 2xx values included,
                    // falls through to return null.
                    if (code == 200) {
                        inputStream = response.body().byteStream();
                        long total = response.body().contentLength();
                        long sum = 0;
                        // FileOutputStream opens target in truncate mode, replacing any earlier
                        // content.
                        outputStream = new FileOutputStream(target);
                        byte[] buf = new byte[1024 * 30];
                        int len;
                        int progress = 0;
                        while ((len = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);

                            if (listener != null) {
                                sum += len;
                                // Reports when the download reaches total or when the percentage
                                // has grown by more than 3 since the last report. Example: total
                                // 1000000 with full 30720-byte reads. After one read, 3% is not
                                // more than 3 above 0. After two reads, 6% is, so 6 is reported.
                                // After three reads, 9 is only 3 above 6, and the next report is
                                // 12.
                                if (sum == total || sum * 100 / total - progress > 3) {
                                    progress = (int) (sum * 100 / total);
                                    listener.onProgress(progress);
                                }
                            }
                        }
                        outputStream.flush();
                        return target;
                    }
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                } finally {
                    // Closes both streams whatever happened; either may still be null if the
                    // request failed before it was opened.
                    IoUtils.closeQuietly(new Closeable[]{inputStream, outputStream});
                }
                return null;
            }

            @Override
            public Object produce(Object... args) {
                return downloadToFile(args);
            }
        }, new StateListener<File>() {
            @Override
            public void onStart() {
                // Progress 0 goes out right after onStart, so a listener has a starting value
                // before any bytes are read.
                if (listener != null) {
                    listener.onStart();
                    listener.onProgress(0);
                }
            }

            @Override
            public void onResult(File param) {
                // onSuccess runs before onProgress(100), and both run before onEnd forwards
                // onFinish.
                if (listener != null) {
                    listener.onSuccess(param);
                    listener.onProgress(100);
                }
            }

            @Override
            public void onEnd() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Fetches the server time on a new thread and blocks the caller until it finishes. Returns the
     * raw body on a 2xx status, and null on any other status, an exception or an interruption.
     */
    public String fetchTimestampSync() {
        try {
            FutureTask<String> taskTimestamp = new FutureTask<String>(
                    new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            String url = HttpManager.apiHost + "api/timestamp/get.htm";
                            // No pairs are given, so the URL is used unchanged. Unlike
                            // fetchServerTimestamp, this goes through the default client kind and
                            // its interceptors, and it never touches the timestamp cache.
                            Request request = buildRequestWithParams(url, METHOD_GET);
                            Response response = null;
                            String result = null;
                            try {
                                response = getClient(1).newCall(request).execute();
                                if (response.isSuccessful()) {
                                    result = response.body().string();
                                }
                            } catch (Exception ex) {
                                // 失败时返回 null
                            } finally {
                                if (response != null) {
                                    response.close();
                                }
                            }

                            return result;
                        }
                    });
            // One dedicated thread per call. get() below waits with no timeout of its own, so the
            // caller blocks for as long as the OkHttp call takes.
            new Thread(taskTimestamp).start();

            return taskTimestamp.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A blocking GET on the default client kind, run on a new thread like fetchTimestampSync.
     * Returns the body on a 2xx status and null otherwise. An odd pair count throws inside the
     * task; get() reports that as an ExecutionException, which this method turns into null.
     */
    public String requestSync(final String _url, final Object... params) {
        try {
            FutureTask<String> taskTimestamp = new FutureTask<String>(
                    new Callable<String>() {
                        @Override
                        public String call() throws Exception {
                            String url = _url;
                            if (!url.endsWith("?")) {
                                url = url + "?";
                            }
                            if (params != null && params.length > 0 && params.length % 2 != 0) {
                                throw new IllegalArgumentException("Supplied arguments must be even");
                            }

                            Request request = buildRequestWithParams(url, METHOD_GET, params);
                            Response response = null;
                            String result = null;
                            try {
                                response = getClient(CLIENT_DEFAULT).newCall(request).execute();
                                if (response.isSuccessful()) {
                                    result = response.body().string();
                                }
                            } catch (Exception ex) {
                                // 失败时返回 null
                            } finally {
                                if (response != null) {
                                    response.close();
                                }
                            }

                            return result;
                        }
                    });
            new Thread(taskTimestamp).start();

            return taskTimestamp.get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A GET on the default client kind; the answer goes through enqueueRequest's parsing and 6002
     * handling.
     */
    public void requestGet(String url, ResultCallback callback, Object... params) {
        requestAsync(CLIENT_DEFAULT, url, callback, params);
    }

    /**
     * Builds a GET and hands it to enqueueRequest with thread type 2 for the network step. A
     * failure while building, such as an odd pair count or a URL the builder rejects, is only
     * printed, and callback receives nothing.
     */
    public void requestAsync(int type, String url, ResultCallback callback, Object... params) {
        try {
            Request request = buildRequestWithParams(url, METHOD_GET, params);
            enqueueRequest(type, request, callback, 2, params);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * A blocking form POST on the given client kind, run on a new thread. Unlike the other
     * synchronous helpers, it returns the status and body for any status. If the call throws, the
     * partly filled HttpResponse comes back, with code 0 and a null body when no response arrived.
     * It returns null only when building the request or waiting fails.
     */
    public HttpResponse requestRaw(final int type, final String _url, final Object... params) {
        final HttpResponse result = new HttpResponse();
        try {
            FutureTask<HttpResponse> taskTimestamp = new FutureTask<HttpResponse>(
                    new Callable<HttpResponse>() {
                        @Override
                        public HttpResponse call() throws Exception {
                            Request request = buildRequestWithParams(_url, METHOD_POST, params);
                            Response response = null;
                            try {
                                response = getClient(type).newCall(request).execute();
                                result.code = response.code();
                                result.body = response.body().string();
                            } catch (Exception ex) {
                                // 失败时返回当前结果
                            } finally {
                                if (response != null) {
                                    response.close();
                                }
                            }

                            return result;
                        }
                    });
            new Thread(taskTimestamp).start();

            // get() wraps any exception from the task and also throws on interruption; both end in
            // the catch below and lead to a null result.
            return taskTimestamp.get();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return null;
    }

    /**
     * A form POST on the default client kind. Like every asynchronous POST here, it goes through
     * enqueueWithRetry, so a 6002 answer is resent with a fresh _t in the body.
     */
    public void requestPost(String url, ResultCallback callback, Object... params) {
        requestPostAsync(CLIENT_DEFAULT, url, callback, params);
    }

    /**
     * Builds the form POST and also passes the raw pairs along, so a 6002 resend can rebuild the
     * body. Build failures are only printed, and callback hears nothing.
     */
    public void requestPostAsync(int type, String url, ResultCallback callback, Object... params) {
        try {
            enqueueWithRetry(type, url, buildRequestWithParams(url, METHOD_POST, params), callback, params);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Routes through the four-argument enqueue, which ends in enqueueWithRetry on the default
     * client kind, so the behaviour matches requestPost.
     */
    private void postWithDefaultClient(final String url, final ResultCallback callback, final Object... params) {
        try {
            enqueue(url, buildRequestWithParams(url, METHOD_POST, params), callback, params);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Queues a prepared request on the default client kind with a caller-chosen thread type.
     * params are passed on, but enqueueRequest never reads them.
     */
    private void enqueue(Request request, ResultCallback callback, int threadType, Object... params) throws Exception {
        enqueueRequest(CLIENT_DEFAULT, request, callback, threadType, params);
    }

    /**
     * Runs one request and routes the answer to callback on the main thread. A 200 whose body
     * parses as JSON goes to onSuccess with the text and the object, even when its own code
     * reports an error other than 6002. Any other status, an empty or non-JSON body, or an
     * exception goes to onFailure with code -1 and an empty message.
     */
    private void enqueueRequest(final int type, final Request request, final ResultCallback callback, final int threadType, final Object... params) throws Exception {
        // The base client must exist before getClient can derive a decorated one from it.
        initHttpClient();
        // In the chain below, the inner subscribeOn decides where the blocking call runs. The
        // outer subscribeOn(main) makes subscription happen on the main thread, so the
        // doOnSubscribe hook that calls callback.onStart runs there too.
        Flowable.create(new FlowableOnSubscribe<HttpResponse>() {
            @Override
            public void subscribe(FlowableEmitter<HttpResponse> e) throws Exception {
                if (e.isCancelled()) return;
                Response response = null;
                try {
                    HttpResponse result = new HttpResponse();
                    // execute() blocks until headers arrive; an IOException from it becomes an
                    // error signal and therefore onFailure.
                    response = getClient(type).newCall(request).execute();
                    result.code = response.code();
                    result.body = response.body().string();
                    e.onNext(result);
                    e.onComplete();
                } catch (Throwable ex) {
                    e.onError(ex);
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(ThreadType.getScheduler(threadType))
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onSubscribe((Subscription) object);
                    }

                    public void onSubscribe(Subscription subscription) throws Exception {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onResponse((HttpResponse) object);
                    }

                    public void onResponse(HttpResponse response) throws Exception {
                        // Both the HTTP status and a non-empty body are required before the text
                        // is parsed.
                        if (response.code == 200 && !StringUtils.isEmpty(response.body)) {
                            JSONObject ret = null;
                            try {
                                // A parse failure leaves ret null, which is reported as onFailure
                                // below.
                                ret = new JSONObject(response.body);
                            } catch (JSONException e) {
                            }
                            if (ret != null) {
                                // A JSON body without code counts as -1 and goes to onSuccess. A
                                // code that is present but not an int makes getInt throw; RxJava's
                                // lambda subscriber sends that to the error consumer, and so to
                                // onFailure.
                                int code = ret.has("code") ? ret.getInt("code") : -1;
                                // 6002：时间戳失效，重新同步后带新的 _t 再请求一次
                                if (code == 6002) {
                                    // Clearing the cache forces withServerTime to fetch the server
                                    // clock, instead of reusing the offset that produced the
                                    // rejected timestamp.
                                    serverTimestamp = 0;
                                    syncLocalTime = 0;
                                    // If this fetch fails, withServerTime reports onFailure with
                                    // code -1 to the same callback and no resend happens.
                                    withServerTime(callback, new Consumer() {
                                        @Override
                                        public void accept(Object object) throws Exception {
                                            onTimestamp((String) object);
                                        }

                                        public void onTimestamp(final String ts) throws Exception {
                                            Flowable.create(new FlowableOnSubscribe<HttpResponse>() {
                                                @Override
                                                public void subscribe(FlowableEmitter<HttpResponse> e) throws Exception {
                                                    if (e.isCancelled()) return;
                                                    Response response = null;
                                                    try {
                                                        // setQueryParameter replaces any _t already in the
                                                        // URL or adds one, and the extra flag marks the
                                                        // request as a resend. Only GET requests enter
                                                        // enqueueRequest in this class, so _t lives in the
                                                        // query string.
                                                        HttpUrl retryUrl = request.url().newBuilder().setQueryParameter("_t", ts).addQueryParameter("time_error_request_again", "true").build();
                                                        Request req2 = request.newBuilder().url(retryUrl).build();
                                                        response = getClient(type).newCall(req2).execute();
                                                        HttpResponse rsp2 = new HttpResponse();
                                                        rsp2.code = response.code();
                                                        rsp2.body = response.body().string();
                                                        e.onNext(rsp2);
                                                        e.onComplete();
                                                    } catch (Throwable ex) {
                                                        e.onError(ex);
                                                    } finally {
                                                        if (response != null) {
                                                            response.close();
                                                        }
                                                    }
                                                }
                                            }, BackpressureStrategy.LATEST)
                                                    .subscribeOn(Schedulers.io())
                                                    .doOnSubscribe(new Consumer() {
                                                        @Override
                                                        public void accept(Object object) throws Exception {
                                                            onSubscribe((Subscription) object);
                                                        }

                                                        public void onSubscribe(Subscription subscription) throws Exception {
                                                            if (callback != null) {
                                                                // The resend calls onStart a second time on the same
                                                                // callback.
                                                                callback.onStart();
                                                            }
                                                        }

                                                    })
                                                    .subscribeOn(AndroidSchedulers.mainThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer() {
                                                        @Override
                                                        public void accept(Object object) throws Exception {
                                                            onResponse((HttpResponse) object);
                                                        }

                                                        public void onResponse(HttpResponse result) throws Exception {
                                                            // The resend's answer is not checked for 6002 again,
                                                            // so each request is resent at most once.
                                                            if (result.code == 200 && !StringUtils.isEmpty(result.body)) {
                                                                JSONObject ret = null;
                                                                try {
                                                                    ret = new JSONObject(result.body);
                                                                } catch (JSONException e) {
                                                                }
                                                                if (ret != null) {
                                                                    if (callback != null) {
                                                                        callback.onSuccess(result.body, ret);
                                                                    }
                                                                } else {
                                                                    if (callback != null) {
                                                                        callback.onFailure(-1, "");
                                                                    }
                                                                }
                                                            } else {
                                                                if (callback != null) {
                                                                    callback.onFailure(-1, "");
                                                                }
                                                            }
                                                        }
                                                    }, new Consumer() {
                                                        @Override
                                                        public void accept(Object object) throws Exception {
                                                            onError((Throwable) object);
                                                        }

                                                        public void onError(Throwable e) throws Exception {
                                                            if (callback != null) {
                                                                callback.onFailure(-1, "");
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        // Any other parsed answer counts as a transport success;
                                        // endpoint codes such as 401 or 1027 are left for the
                                        // callback to judge.
                                        callback.onSuccess(response.body, ret);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(-1, "");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(-1, "");
                            }
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onError((Throwable) object);
                    }

                    public void onError(Throwable e) throws Exception {
                        if (callback != null) {
                            callback.onFailure(-1, "");
                        }
                    }
                });
    }

    /**
     * Sends a prepared POST through enqueueWithRetry on the default client kind, keeping the pairs
     * for a possible 6002 rebuild.
     */
    private void enqueue(final String url, final Request request, final ResultCallback callback, final Object... params) throws Exception {
        enqueueWithRetry(CLIENT_DEFAULT, url, request, callback, params);
    }

    /**
     * Follows the same flow as enqueueRequest, with two differences. The network step always uses
     * Schedulers.io(). A 6002 resend rebuilds the form from params so the new _t is inside the
     * body.
     */
    private void enqueueWithRetry(final int type, final String url, final Request request, final ResultCallback callback, final Object... params) throws Exception {
        initHttpClient();
        Flowable.create(new FlowableOnSubscribe<HttpResponse>() {
            @Override
            public void subscribe(FlowableEmitter<HttpResponse> e) throws Exception {
                if (e.isCancelled()) return;
                Response response = null;
                try {
                    HttpResponse result = new HttpResponse();
                    response = getClient(type).newCall(request).execute();
                    result.code = response.code();
                    result.body = response.body().string();
                    e.onNext(result);
                    e.onComplete();
                } catch (Throwable ex) {
                    e.onError(ex);
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onSubscribe((Subscription) object);
                    }

                    public void onSubscribe(Subscription subscription) throws Exception {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onResponse((HttpResponse) object);
                    }

                    public void onResponse(HttpResponse response) throws Exception {
                        if (response.code == 200 && !StringUtils.isEmpty(response.body)) {
                            JSONObject ret = null;
                            try {
                                ret = new JSONObject(response.body);
                            } catch (JSONException e) {
                            }
                            if (ret != null) {
                                int code = ret.has("code") ? ret.getInt("code") : -1;
                                // 6002：时间戳失效，重新同步后用新的 _t 重建请求
                                if (code == 6002) {
                                    serverTimestamp = 0;
                                    syncLocalTime = 0;
                                    withServerTime(callback, new Consumer() {
                                        @Override
                                        public void accept(Object object) throws Exception {
                                            onTimestamp((String) object);
                                        }

                                        public void onTimestamp(final String ts) throws Exception {
                                            Flowable.create(new FlowableOnSubscribe<HttpResponse>() {
                                                @Override
                                                public void subscribe(FlowableEmitter<HttpResponse> e) throws Exception {
                                                    if (e.isCancelled()) return;
                                                    Response response = null;
                                                    try {
                                                        // Every pair whose value is not null is copied through
                                                        // String.valueOf, and only a key named _t gets ts
                                                        // instead. If the caller never passed _t, the resend
                                                        // carries none. An odd count throws here, and the
                                                        // catch turns that into onFailure(-1, "").
                                                        Map<String, String> paramsNew = new HashMap<>();
                                                        if (params != null) {
                                                            if (params.length % 2 != 0) {
                                                                throw new IllegalArgumentException("Supplied arguments must be even");
                                                            }
                                                            for (int i = 0; i < params.length; i += 2) {
                                                                String key = String.valueOf(params[i]);
                                                                Object val = params[i + 1];
                                                                if (key.equals("_t")) {//更新过期时间戳
                                                                    paramsNew.put(key, ts);
                                                                } else if (val != null) {
                                                                    paramsNew.put(key, String.valueOf(val));
                                                                }
                                                            }
                                                        }

                                                        Request request2 = buildRequest(url, paramsNew);
                                                        // The resend flag goes into the query string, while
                                                        // the fields, _t included, travel in the form body.
                                                        HttpUrl retryUrl = request2.url().newBuilder().addQueryParameter("time_error_request_again", "true").build();
                                                        Request req2 = request2.newBuilder().url(retryUrl).build();
                                                        // The resend uses the same client kind, so its
                                                        // interceptors run on the rebuilt request as they
                                                        // did on the first attempt.
                                                        response = getClient(type).newCall(req2).execute();
                                                        HttpResponse rsp2 = new HttpResponse();
                                                        rsp2.code = response.code();
                                                        rsp2.body = response.body().string();
                                                        e.onNext(rsp2);
                                                        e.onComplete();
                                                    } catch (Throwable ex) {
                                                        e.onError(ex);
                                                    } finally {
                                                        if (response != null) {
                                                            response.close();
                                                        }
                                                    }
                                                }
                                            }, BackpressureStrategy.LATEST)
                                                    .subscribeOn(Schedulers.io())
                                                    .doOnSubscribe(new Consumer() {
                                                        @Override
                                                        public void accept(Object object) throws Exception {
                                                            onSubscribe((Subscription) object);
                                                        }

                                                        public void onSubscribe(Subscription subscription) throws Exception {
                                                            if (callback != null) {
                                                                callback.onStart();
                                                            }
                                                        }

                                                    })
                                                    .subscribeOn(AndroidSchedulers.mainThread())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new Consumer() {
                                                        @Override
                                                        public void accept(Object object) throws Exception {
                                                            onResponse((HttpResponse) object);
                                                        }

                                                        public void onResponse(HttpResponse result) throws Exception {
                                                            if (result.code == 200 && !StringUtils.isEmpty(result.body)) {
                                                                JSONObject ret = null;
                                                                try {
                                                                    ret = new JSONObject(result.body);
                                                                } catch (JSONException e) {
                                                                }
                                                                if (ret != null) {
                                                                    if (callback != null) {
                                                                        callback.onSuccess(result.body, ret);
                                                                    }
                                                                } else {
                                                                    if (callback != null) {
                                                                        callback.onFailure(-1, "");
                                                                    }
                                                                }
                                                            } else {
                                                                if (callback != null) {
                                                                    callback.onFailure(-1, "");
                                                                }
                                                            }
                                                        }
                                                    }, new Consumer() {
                                                        @Override
                                                        public void accept(Object object) throws Exception {
                                                            onError((Throwable) object);
                                                        }

                                                        public void onError(Throwable e) throws Exception {
                                                            if (callback != null) {
                                                                callback.onFailure(-1, "");
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.onSuccess(response.body, ret);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(-1, "");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(-1, "");
                            }
                        }
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object object) throws Exception {
                        onError((Throwable) object);
                    }

                    public void onError(Throwable e) throws Exception {
                        if (callback != null) {
                            callback.onFailure(-1, "");
                        }
                    }
                });
    }

    /**
     * "_reg" is sent only when register is true, because a null value drops the pair; the Integer
     * 2 for "_v" becomes the text 2.
     */
    public void getHomeIndex(ResultCallback callback, String breakpoint, boolean register) {
        String url = apiHost + "api/index.htm?";
        requestGet(url, callback,
                "_v", 2,
                "_reg", register ? "1" : null,
                "breakpoint", breakpoint);
    }

    public void getRoomInfo(ResultCallback callback, String roomId, String trackJson, String fromPath) {
        requestRoomInfo(callback, roomId, trackJson, null, 0, fromPath);
    }

    public void getRoomInfoByUid(ResultCallback callback, String uid, String trackJson, String fromPath) {
        requestRoomInfo(callback, null, trackJson, uid, 1, fromPath);
    }

    /**
     * Shared by both room lookups. Each public caller leaves one of roomId and uid null, so only
     * the other is sent. from becomes _fr, clamped to 0 or 1: getRoomInfo passes 0 and
     * getRoomInfoByUid passes 1.
     */
    private void requestRoomInfo(ResultCallback callback, String roomId, String trackJson, String uid, int from, String fromPath) {
        if (from < 0) {
            from = 0;
        } else if (from > 1) {
            from = 1;
        }
        String fromView = null;
        String fromPos = null;
        String listKey = null;
        String schemeSource = null;
        String sc = null;
        // trackJson is an optional JSON object of tracking values. A malformed string is printed,
        // and the request goes out without those values.
        if (trackJson != null && trackJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(trackJson);
                // optString returns its default for missing keys instead of null, so whether such
                // a value is sent depends on the emptiness check in buildRequestWithParams.
                fromView = json.optString("_fromView");
                fromPos = json.optString("_fromPos");
                listKey = json.optString("_listKey");
                schemeSource = json.optString("_schemeSource");
                sc = json.optString("_sc");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        requestGet(apiHost + "api/room/get.htm?", callback,
                "roomId", roomId, "uid", uid, "_fr", from, "_v", 2, "_fromPath", fromPath,
                "_fromView", fromView, "_fromPos", fromPos, "_schemeSource", schemeSource, "_listKey", listKey, "_sc", sc);
    }

    /**
     * pageSize is fixed at 20. Apart from the pairs listed, only the two tracking values parsed
     * from trackJson are added.
     */
    public void getNavList(ResultCallback callback, String targetKey, String breakpoint, boolean refresh, String trackJson) {
        String url = apiHost + "api/nav-list.htm?";
        String fromView = null;
        String fromPos = null;
        if (trackJson != null && trackJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(trackJson);
                fromView = json.optString("_fromView");
                fromPos = json.optString("_fromPos");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        requestGet(url, callback, "pageSize", "20", "targetKey", targetKey, "breakpoint", breakpoint,
                "_fromView", fromView, "_fromPos", fromPos);
    }

    /**
     * The same request as the five-argument overload, plus _fromPath.
     */
    public void getNavList(ResultCallback callback, String targetKey, String breakpoint, boolean refresh, String trackJson, String fromPath) {
        String url = apiHost + "api/nav-list.htm?";
        String fromView = null;
        String fromPos = null;
        if (trackJson != null && trackJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(trackJson);
                fromView = json.optString("_fromView");
                fromPos = json.optString("_fromPos");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        requestGet(url, callback, "pageSize", "20", "targetKey", targetKey, "breakpoint", breakpoint,
                "_fromPath", fromPath, "_fromView", fromView, "_fromPos", fromPos);
    }

    /**
     * Sends gameId, subNavList as decimal text and the two tracking values parsed from trackJson.
     */
    public void getGameZoneIndex(ResultCallback callback, String gameId, int subNavList, String breakpoint, boolean refresh, String trackJson) {
        String url = apiHost + "api/gamezone/remix-index.htm?";
        String fromView = null;
        String fromPos = null;
        if (trackJson != null && trackJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(trackJson);
                fromView = json.optString("_fromView");
                fromPos = json.optString("_fromPos");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        requestGet(url, callback, "gameId", gameId, "subNavList", subNavList, "_fromView", fromView, "_fromPos", fromPos);
    }

    public void sendChatMessage(final ResultCallback callback, final String roomId, String uid, final String content, final String trackJson, final String fromPath) {
        // When roomId, uid or content is empty, nothing is sent and callback hears nothing. uid is
        // only checked here and is not part of the request.
        if (!StringUtils.isEmpty(roomId) && !StringUtils.isEmpty(uid) && !StringUtils.isEmpty(content)) {
            // The lambda runs once the timestamp is known, possibly later on the main thread, so
            // it reads only captured final arguments.
            withServerTime(callback, ts -> {
                // 去掉控制字符
                String text = content.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
                String fromView = null;
                String fromPos = null;
                String listKey = null;
                String schemeSource = null;
                if (trackJson != null && trackJson.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(trackJson);
                        fromView = json.optString("_fromView");
                        fromPos = json.optString("_fromPos");
                        listKey = json.optString("_listKey");
                        schemeSource = json.optString("_schemeSource");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                // chatHost, not apiHost, serves this POST; _t carries the timestamp from
                // withServerTime.
                String url = chatHost + "chat/send.htm";
                requestPost(url, callback, "roomId", roomId, "content", text, "_t", ts, "_fromPath", fromPath,
                        "_fromView", fromView, "_fromPos", fromPos, "_schemeSource", schemeSource, "_listKey", listKey);
            });
        }
    }

    public void sendLiveInvite(final ResultCallback callback, final String roomId, final String localeGameId, final String title,
                               final String inviteUrl, final String desc, String targetUid) {
        // Requires roomId and targetUid. targetUid is only checked and is not sent, and nothing
        // happens when either is empty.
        if (!StringUtils.isEmpty(roomId) && !StringUtils.isEmpty(targetUid)) {
            withServerTime(callback, ts -> {
                String url = apiHost + "api/live-invite/send-message.htm";
                requestPost(url, callback, "roomId", roomId, "_t", ts, "localeGameId", localeGameId,
                        "invitationTitle", title, "invitationUrl", inviteUrl, "invitationDesc", desc);
            });
        }
    }

    /**
     * GET helper for chat reads. It appends '?' if needed, rejects an odd pair count before
     * building, and queues on thread type 7 through the default client kind. The pairs are already
     * in the URL, so an empty params array is passed on.
     */
    private void requestChat(String url, ResultCallback callback, Object... params) {
        try {
            if (!url.endsWith("?")) {
                url = url + "?";
            }
            if (params != null && params.length > 0 && params.length % 2 != 0) {
                throw new IllegalArgumentException("Supplied arguments must be even");
            }
            enqueue(buildRequestWithParams(url, METHOD_GET, params), callback, 7, new Object[0]);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    public void getChatMessages(ResultCallback callback, String roomId, String breakpoint) {
        // _ltn carries the local clock in milliseconds at call time, so the query changes from
        // call to call; style is fixed at 2.
        requestChat(chatHost + "chat/get.htm?", callback, "roomId", roomId, "breakpoint", breakpoint,
                "_ltn", System.currentTimeMillis(), "style", 2);
    }

    /**
     * A timestamped POST to the subscriber endpoint, with optional tracking values taken from
     * trackJson.
     */
    public void subscribe(final ResultCallback callback, final String roomId, final String uid, final String trackJson, final String fromPath) {
        withServerTime(callback, ts -> {
            String fromView = null;
            String fromPos = null;
            String listKey = null;
            String schemeSource = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    listKey = json.optString("_listKey");
                    schemeSource = json.optString("_schemeSource");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            String url = apiHost + "api/subscriber/subscribe.htm?";
            requestPost(url, callback, "roomId", roomId, "uid", uid, "_t", ts, "_fromPath", fromPath,
                    "_fromView", fromView, "_fromPos", fromPos, "_schemeSource", schemeSource, "_listKey", listKey);
        });
    }

    /**
     * This overload sends room ids, uids and tracking values; the two-argument overload further
     * down sends only roomIds.
     */
    public void multiSubscribe(final ResultCallback callback, final String roomIds, final String uids, final String trackJson) {
        withServerTime(callback, ts -> {
            String fromView = null;
            String fromPos = null;
            String listKey = null;
            String schemeSource = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    listKey = json.optString("_listKey");
                    schemeSource = json.optString("_schemeSource");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            String url = apiHost + "api/subscriber/multi-subscribe.htm?";
            requestPost(url, callback, "roomIds", roomIds, "uids", uids, "_t", ts, "_fromView", fromView,
                    "_fromPos", fromPos, "_schemeSource", schemeSource, "_listKey", listKey);
        });
    }

    public void unsubscribe(final ResultCallback callback, final String roomId, final String uid, final String trackJson) {
        withServerTime(callback, ts -> {
            String fromView = null;
            String fromPos = null;
            String listKey = null;
            String schemeSource = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    listKey = json.optString("_listKey");
                    schemeSource = json.optString("_schemeSource");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            String url = apiHost + "api/subscriber/unsubscribe.htm?";
            requestPost(url, callback, "uid", uid, "roomId", roomId, "_t", ts, "_fromView", fromView,
                    "_fromPos", fromPos, "_schemeSource", schemeSource, "_listKey", listKey);
        });
    }

    public void getInterestRecommend(ResultCallback callback) {
        requestGet(apiHost + "api/interest/get-recommend.htm?", callback);
    }

    /**
     * pageSize is fixed at 8 and fbCount at 2; null ids, tokens or breakpoint drop out of the
     * query.
     */
    public void getSubscribeRecommend(ResultCallback callback, String breakpoint, String change, String facebookId, String accessToken) {
        requestGet(apiHost + "api/subscriber/recommend.htm?", callback,
                "pageSize", "8", "facebookId", facebookId, "accessToken", accessToken, "fbCount", "2",
                "breakpoint", breakpoint, "change", change);
    }

    /**
     * source is read from SourceConfig at call time; pageSize is fixed at 6.
     */
    public void getInitialRecommend(ResultCallback callback, String facebookUserId, String accessToken, String page, String breakpoint) {
        requestGet(apiHost + "api/subscriber/recommend-initial.htm?", callback,
                "page", page, "pageSize", "6", "facebookUserId", facebookUserId, "accessToken", accessToken,
                "source", SourceConfig.getInstance().getSource(), "breakpoint", breakpoint);
    }

    public void getRecommendByGames(ResultCallback callback, String ids) {
        // Comparing two different literals always selects the gameIds key.
        requestGet(apiHost + "api/subscriber/recommend.htm?", callback,
                "gp".equals("streamco") ? "categoryIds" : "gameIds", ids);
    }

    public void multiSubscribe(final ResultCallback callback, final String roomIds) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/subscriber/multi-subscribe.htm?";
            requestPost(url, callback, "roomIds", roomIds, "_t", ts);
        });
    }

    public void getRoomRecommend(ResultCallback callback, String roomId) {
        requestGet(apiHost + "api/room/get-recommend.htm?", callback, "roomId", roomId);
    }

    public void login(final ResultCallback callback, final String username, final String password, final String imei,
                      final String googleUid, final String trackJson) {
        LogUtils.debug(LOG_TAG, "login");
        // A timestamped POST. The imei pair is dropped by the reserved-key filter before the form
        // is built.
        withServerTime(callback, ts -> {
            String url = apiHost + "api/streamco-login.htm?";
            String fromView = null;
            String fromPos = null;
            String listKey = null;
            String schemeSource = null;
            String fbRoomId = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    listKey = json.optString("_listKey");
                    schemeSource = json.optString("_schemeSource");
                    fbRoomId = json.optString("_fbroomid");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // _t travels in the form body, which is the field enqueueWithRetry replaces when it
            // rebuilds after a 6002 answer.
            requestPost(url, callback, "username", username, "password", password, "imei", imei, "googleUid", googleUid,
                    "_t", ts, "_fromView", fromView, "_fromPos", fromPos, "_schemeSource", schemeSource,
                    "_listKey", listKey, "_fbroomid", fbRoomId);
        });
    }

    public void getProfileDetail(ResultCallback callback, String uid) {
        requestGet(apiHost + "api/profile/detail.htm?", callback, "uid", uid);
    }

    public void logout(final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/logout.htm?";
            // The token is read from FirebaseInstanceId when the timestamp arrives, not when
            // logout is called.
            requestPost(url, callback, "googleUid", FirebaseInstanceId.getInstance().getToken(), "_t", ts);
        });
    }

    public void getCost(ResultCallback callback) {
        requestGet(apiHost + "api/profile/get-cost.htm?", callback);
    }

    public void updateNickname(final ResultCallback callback, final String nickname) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/profile/update-nickname.htm?";
            requestPost(url, callback, "nickname", nickname, "_t", ts);
        });
    }

    public void updateAvatar(final ResultCallback callback, final String avatar) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/profile/update-avatar.htm?";
            requestPost(url, callback, "avatar", avatar, "_t", ts);
        });
    }

    public void updateGender(final ResultCallback callback, final String gender) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/profile/update-gender.htm?";
            requestPost(url, callback, "gender", gender, "_t", ts);
        });
    }

    public void sendHeartbeat(final String roomId, final String trackJson, final String fromPath, final String net, final long timestamp) {
        // With a null callback, a failed timestamp fetch is dropped silently, and the request
        // callback below ignores every outcome.
        withServerTime(null, ts -> {
            String url = apiHost + "api/room/heartbeat.htm?";
            String fromView = null;
            String fromPos = null;
            String schemeSource = null;
            String sc = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    schemeSource = json.optString("_schemeSource");
                    sc = json.optString("_sc");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            requestGet(url, new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int code, String message) {
                }

                @Override
                public void onSuccess(String response, JSONObject json) {
                }
            }, "roomId", roomId, "_fromView", fromView, "_fromPos", fromPos, "_schemeSource", schemeSource,
                    "_timestamp", timestamp, "_t", ts, "_net", net, "_fromPath", fromPath, "_sc", sc);
        });
    }

    public void verifyOnlineTask(ResultCallback callback, String roomId) {
        requestGet(apiHost + "api/online-task/verify.htm?", callback, "roomId", roomId);
    }

    public void finishOnlineTask(final ResultCallback callback, final String roomId, final String captcha, final String trackJson) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/online-task/done-with-captcha.htm?";
            String fromView = null;
            String fromPos = null;
            String listKey = null;
            String schemeSource = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    listKey = json.optString("_listKey");
                    schemeSource = json.optString("_schemeSource");
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            requestPost(url, callback, "roomId", roomId, "_t", ts, "captcha", captcha, "_fromView", fromView,
                    "_fromPos", fromPos, "_schemeSource", schemeSource, "_listKey", listKey);
        });
    }

    /**
     * Passes the answer on only when it is code 0 with a data object whose updatedTime is newer
     * than the last one seen. It then stores data and the rank point through PrefsManager. Older
     * answers, other codes and transport failures go nowhere, and onStart is not forwarded.
     */
    public void getUserRank(final ResultCallback callback) {
        requestGet(apiHost + "api/user/rank/get.htm?", new ResultCallback() {
            @Override
            public void onSuccess(String response, JSONObject json) {
                if (json == null) {
                    return;
                }
                if (json.optInt("code", -1) == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        long updatedTime = data.optLong("updatedTime", -1L);
                        // lastRankUpdate is shared with consumePocket, sendReward and rewardVideo,
                        // so if one of them recorded 500, an answer here with updatedTime 500 is
                        // ignored. A missing updatedTime gives -1 and is ignored here too.
                        if (updatedTime != -1L && updatedTime > lastRankUpdate) {
                            lastRankUpdate = updatedTime;
                            PrefsManager.getInstance().setPocketJson(data.toString(), null);
                            JSONObject rank = data.optJSONObject("rank");
                            if (rank != null) {
                                String point = rank.optString("point", null);
                                if (point != null) {
                                    PrefsManager.getInstance().setPoint(point, null);
                                }
                            }
                            if (callback != null) {
                                callback.onSuccess(response, json);
                            }
                        }
                    }
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * A timestamped POST whose outcome is filtered. Code 401 shows a toast and calls the
     * login-expired handler. Code 0 with a newer updatedTime stores data and then calls
     * callback.onSuccess. Every other code and every transport failure is ignored, so callback
     * hears nothing.
     */
    public void consumePocket(final ResultCallback callback, final String type, final String primaryKey, final String targetKey,
                              final String trackJson, final String fromPath) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/pocket/consume.htm?";
            String fromView = null;
            String fromPos = null;
            String listKey = null;
            String schemeSource = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    listKey = json.optString("_listKey");
                    schemeSource = json.optString("_schemeSource");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            requestPost(url, new ResultCallback() {
                @Override
                public void onSuccess(String response, JSONObject json) {
                    // json is never null here, because enqueueWithRetry calls onSuccess only with
                    // a parsed object.
                    int code = json.optInt("code", -1);
                    String message = json.optString("message", "");
                    if (code == 401) {
                        String tip = StringUtils.isEmpty(message)
                                ? KasConfigManager.application.getString(com.meldavel.drarero.live.R.string.str_login_timeout) : message;
                        // Falls back to the localized login-timeout string when the server sends
                        // no message; onSuccess runs on the main thread, where the toast is shown.
                        Toast.makeText(KasConfigManager.application, tip, Toast.LENGTH_SHORT).show();
                        KasUtil.onLoginExpired();
                    } else if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            long updatedTime = data.optLong("updatedTime", -1L);
                            // There is no -1 check here. lastRankUpdate starts at 0 and only takes
                            // values that passed this test, so a missing updatedTime of -1 still
                            // fails it.
                            if (updatedTime > lastRankUpdate) {
                                lastRankUpdate = updatedTime;
                                PrefsManager.getInstance().setPocketJson(data.toString(), null);
                                callback.onSuccess(response, json);
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int code, String message) {
                }
            }, "type", type, "primaryKey", primaryKey, "targetKey", targetKey, "_t", ts, "_fromPath", fromPath,
                    "_fromView", fromView, "_fromPos", fromPos, "_schemeSource", schemeSource, "_listKey", listKey);
        });
    }

    /**
     * Like consumePocket, but code 1027 is forwarded as onFailure with the server's code and
     * message, and a success stores only the point value. onSuccess fires only when data carries a
     * point.
     */
    public void sendReward(final ResultCallback callback, final String roomId, final String giftId, final String trackJson, final String fromPath) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/point-consume/reward.htm?";
            String fromView = null;
            String fromPos = null;
            String listKey = null;
            String schemeSource = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    listKey = json.optString("_listKey");
                    schemeSource = json.optString("_schemeSource");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            requestPost(url, new ResultCallback() {
                @Override
                public void onSuccess(String response, JSONObject json) {
                    int code = json.optInt("code", -1);
                    String message = json.optString("message", "");
                    if (code == 1027) {
                        callback.onFailure(code, message);
                    } else if (code == 401) {
                        String tip = StringUtils.isEmpty(message)
                                ? KasConfigManager.application.getString(com.meldavel.drarero.live.R.string.str_login_timeout) : message;
                        Toast.makeText(KasConfigManager.application, tip, Toast.LENGTH_SHORT).show();
                        KasUtil.onLoginExpired();
                    } else if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            long updatedTime = data.optLong("updatedTime", -1L);
                            if (updatedTime > lastRankUpdate) {
                                lastRankUpdate = updatedTime;
                                String point = data.optString("point", null);
                                if (point != null) {
                                    PrefsManager.getInstance().setPoint(point, null);
                                    callback.onSuccess(response, json);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int code, String message) {
                }
            }, "roomId", roomId, "giftId", giftId, "_t", ts, "_fromPath", fromPath, "_fromView", fromView,
                    "_fromPos", fromPos, "_schemeSource", schemeSource, "_listKey", listKey);
        });
    }

    /**
     * Handled like sendReward, except that every other code and any transport failure are also
     * forwarded to onFailure. The callback hears about each outcome except a code 0 answer that is
     * stale or lacks data or point.
     */
    public void rewardVideo(final String videoId, final String amount, final int giftId, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/gamezone/gamevideo/reward.htm?";
            requestPost(url, new ResultCallback() {
                @Override
                public void onSuccess(String response, JSONObject json) {
                    int code = json.optInt("code", -1);
                    String message = json.optString("message", "");
                    if (code == 1027) {
                        callback.onFailure(code, message);
                    } else if (code == 401) {
                        String tip = StringUtils.isEmpty(message)
                                ? KasConfigManager.application.getString(com.meldavel.drarero.live.R.string.str_login_timeout) : message;
                        Toast.makeText(KasConfigManager.application, tip, Toast.LENGTH_SHORT).show();
                        KasUtil.onLoginExpired();
                    } else if (code == 0) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            long updatedTime = data.optLong("updatedTime", -1L);
                            if (updatedTime > lastRankUpdate) {
                                lastRankUpdate = updatedTime;
                                String point = data.optString("point", null);
                                if (point != null) {
                                    PrefsManager.getInstance().setPoint(point, null);
                                    callback.onSuccess(response, json);
                                }
                            }
                        }
                    } else {
                        callback.onFailure(code, message);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onFailure(code, message);
                }

                @Override
                public void onStart() {
                }
            }, "videoId", videoId, "amount", amount, "giftId", giftId, "_t", ts);
        });
    }

    public void logPushRegister(final ResultCallback callback, final String regId) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/push/register/log.htm?";
            requestPost(url, callback, "regId", regId, "_t", ts);
        });
    }

    public void getUploadToken(final ResultCallback callback, final String type, String extra) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/upload/up-token.htm?";
            // A GET that still takes a timestamp; a 6002 answer is resent through enqueueRequest
            // with _t replaced in the query.
            requestGet(url, callback, "type", type, "_t", ts);
        });
    }

    public void notifyUpload(final ResultCallback callback, final String type, final String targetKey, final String index, final String uri) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/upload/notify.htm?";
            requestPost(url, callback, "type", type, "targetKey", targetKey, "uri", uri, "index", index, "_t", ts);
        });
    }

    /**
     * No callback is given for a failed timestamp fetch, and the answer's code is read without any
     * effect.
     */
    public void cancelPay(final String tradeNo) {
        withServerTime(null, ts -> {
            String url = apiHost + "api/pay/cancel.htm?";
            requestPost(url, new ResultCallback() {
                @Override
                public void onSuccess(String response, JSONObject json) {
                    json.optInt("code", -1);
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int code, String message) {
                }
            }, "tradeNo", tradeNo, "_t", ts);
        });
    }

    public void addFeedback(final String content, final String contact, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/feedback/add.htm";
            requestPost(url, callback, "content", content, "contact", contact, "_t", ts);
        });
    }

    public void getRoomPrivilege(ResultCallback callback, String roomId) {
        requestGet(apiHost + "api/room-privilege/get.htm?", callback, "roomId", roomId);
    }

    public void banUser(final String roomId, final String uid, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/chat/privilege/ban.htm";
            requestPost(url, callback, "roomId", roomId, "uid", uid, "_t", ts);
        });
    }

    public void addRoomManager(final String roomId, final String keyword, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/rec/room/manager/add.htm";
            requestPost(url, callback, "roomId", roomId, "keyword", keyword, "_t", ts);
        });
    }

    public void report(final ResultCallback callback, final String reportedUid, final String reportedRoomId, final String type) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/report/add.htm?";
            requestPost(url, callback, "reportedUid", reportedUid, "reportedRoomId", reportedRoomId, "type", type, "_t", ts);
        });
    }

    public void getGameVideo(ResultCallback callback, String videoId, String trackJson) {
        String url = apiHost + "api/gamezone/gamevideo/get.htm?";
        String fromView = null;
        String fromPos = null;
        String sc = null;
        String ctId = null;
        String topicId = null;
        if (trackJson != null && trackJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(trackJson);
                fromView = json.optString("_fromView");
                fromPos = json.optString("_fromPos");
                sc = json.optString("_sc");
                ctId = json.optString("_tlctid");
                topicId = json.optString("_tltopicid");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        requestGet(url, callback, "videoId", videoId, "_fromView", fromView, "_fromPos", fromPos, "_sc", sc,
                "_tltopicid", topicId, "_tlctid", ctId);
    }

    /**
     * The caller supplies the pairs directly; with a null callback, the answer is discarded.
     */
    public void reportPlayActive(Object... params) {
        requestGet(apiHost + "api/play/feedback/active.htm?", null, params);
    }

    public void shareFeedback(String sourceId, String targetKey, String trackJson) {
        String url = apiHost + "api/share/feedback.htm?";
        String fromView = null;
        String fromPos = null;
        String ctId = null;
        String topicId = null;
        if (trackJson != null && trackJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(trackJson);
                fromView = json.optString("_fromView");
                fromPos = json.optString("_fromPos");
                ctId = json.optString("_tlctid");
                topicId = json.optString("_tltopicid");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // type is fixed at 9, and the answer is discarded because the callback is null.
        requestGet(url, null, "sourceId", sourceId, "targetKey", targetKey, "type", "9", "_fromView", fromView,
                "_fromPos", fromPos, "_tlctid", ctId, "_tltopicid", topicId);
    }

    public void getUnreadSystemMessageCount(ResultCallback callback) {
        requestGet(apiHost + "api/system-message/play/get-unread-count.htm?", callback, "version", "3");
    }

    public void getSystemMessages(ResultCallback callback, String breakpoint) {
        requestGet(apiHost + "api/system-message/play/list.htm?", callback, "breakpoint", breakpoint);
    }

    public void getPushSubscriptions(ResultCallback callback, String breakpoint, int pageSize) {
        requestGet(apiHost + "api/subscriber/push/remix-list.htm?", callback, "breakpoint", breakpoint, "pageSize", "" + pageSize);
    }

    public void savePushSettings(final ResultCallback callback, final String configs, final String startTime, final String endTime, final int status) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/subscriber/push/save.htm?";
            requestPost(url, callback, "configs", configs, "startTime", startTime, "endTime", endTime,
                    "status", "" + status, "_t", ts);
        });
    }

    public void getCommentMessages(ResultCallback callback, String breakpoint) {
        requestGet(apiHost + "api/message/comment/down.htm?", callback, "breakpoint", breakpoint);
    }

    public void getOpeningScreen(ResultCallback callback, String screenWidth, String screenHeight) {
        requestGet(apiHost + "api/opening/screen/get.htm?", callback, "screenWidth", screenWidth, "screenHeight", screenHeight);
    }

    public void getRoomManagers(ResultCallback callback, String roomId) {
        requestGet(apiHost + "api/rec/room/manager/list.htm?", callback, "roomId", roomId);
    }

    public void deleteRoomManager(final ResultCallback callback, final String uid) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/rec/room/manager/delete.htm?";
            requestPost(url, callback, "uid", uid, "_t", ts);
        });
    }

    public void getBlacklist(ResultCallback callback, String roomId, String breakpoint, String keyword) {
        requestGet(apiHost + "api/room/blacklist/get-list.htm?", callback, "roomId", roomId, "breakpoint", breakpoint,
                "keyword", keyword);
    }

    public void unbanUser(final ResultCallback callback, final String roomId, final String keyword) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/chat/privilege/free.htm?";
            requestPost(url, callback, "keyword", keyword, "roomId", roomId, "_t", ts);
        });
    }

    public void getSearchSuggestions(ResultCallback callback, String keyword) {
        requestGet(apiHost + "api/so/smart-guess.htm?", callback, "keyword", keyword);
    }

    public void getHotWords(ResultCallback callback) {
        // Mixes Integer and String values; all of them become text, giving count=20, gameCount=4
        // and _v=2.
        requestGet(apiHost + "api/so/hot-words.htm?", callback, "count", 20, "gameCount", 4, "_v", "2");
    }

    public void search(ResultCallback callback, String keyword, String kwsource, String fromPath) {
        requestGet(apiHost + "api/so.htm?", callback, "keyword", keyword, "kwsource", kwsource, "_v", "2",
                "_fromPath", fromPath);
    }

    /**
     * Null callbacks at both steps, so neither a timestamp failure nor a request failure is
     * reported.
     */
    public void reportInstalledApps(final String appNames) {
        withServerTime(null, ts -> {
            String url = apiHost + "api/app-scan/feedback.htm?";
            requestPost(url, null, "appNames", appNames, "_t", ts);
        });
    }

    public void getUserCard(String uid, String roomId, ResultCallback callback) {
        requestGet(apiHost + "api/user-card/get.htm?", callback, "uid", uid, "roomId", roomId);
    }

    public void updateSignature(final String signature, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/profile/update-signature.htm?";
            // Goes through postWithDefaultClient, which ends in the same enqueueWithRetry path as
            // requestPost.
            postWithDefaultClient(url, callback, "signature", signature, "_t", ts);
        });
    }

    public void getUserTags(ResultCallback callback) {
        requestGet(apiHost + "api/user/tags/list.htm?", callback);
    }

    public void addUserTags(final List<String> tags, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            try {
                // Builds an array of objects: tags a and b give [{"tagName":"a"},{"tagName":"b"}],
                // sent as the single form field tagNames.
                JSONArray array = new JSONArray();
                for (int i = 0; i < tags.size(); i++) {
                    JSONObject item = new JSONObject();
                    item.put("tagName", tags.get(i));
                    array.put(item);
                }
                String url = apiHost + "api/user/tags/add.htm?";
                requestPost(url, callback, "tagNames", array.toString(), "_t", ts);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
                callback.onFailure(-1, "");
            }
        });
    }

    public void getFans(String uid, String breakpoint, ResultCallback callback) {
        requestGet(apiHost + "api/subscriber/fan-list.htm?", callback, "uid", uid, "pageSize", "20", "breakpoint", breakpoint);
    }

    public void getSubscriptions(String uid, String breakpoint, ResultCallback callback) {
        requestGet(apiHost + "api/subscriber/remix-list.htm?", callback, "uid", uid, "pageSize", "20", "breakpoint", breakpoint);
    }

    public void addUserAvatar(final String avatarUrl, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/user-avatar/add.htm?";
            requestPost(url, callback, "url", avatarUrl, "_t", ts);
        });
    }

    public void updateUserAvatar(final String id, final String avatarUrl, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/user-avatar/update.htm?";
            requestPost(url, callback, "id", id, "url", avatarUrl, "_t", ts);
        });
    }

    public void deleteUserAvatar(final String id, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/user-avatar/delete.htm?";
            requestPost(url, callback, "id", id, "_t", ts);
        });
    }

    public void updatePassword(final String oldPassword, final String newPassword, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/password/update.htm";
            requestPost(url, callback, "oldPassword", oldPassword, "newPassword", newPassword, "_t", ts);
        });
    }

    public void getDefaultNavList(ResultCallback callback) {
        requestGet(apiHost + "api/nav-list.htm?", callback, "targetKey", "17");
    }

    public void getLiveFilters(ResultCallback callback) {
        requestGet(apiHost + "api/live-filter/index.htm", callback);
    }

    public void getTimelineFlow(String uid, String timelineType, String breakpoint, ResultCallback callback, boolean mf) {
        // _mf is 1 when mf is true. Otherwise its value goes through the emptiness check, and the
        // pair is left out if StringUtils.isEmpty treats it as empty.
        requestGet(apiHost + "api/timeline/flow/down.htm?", callback, "uid", uid, "timelineType", timelineType,
                "breakpoint", breakpoint, "pageSize", "20", "_mf", mf ? "1" : "");
    }

    public void getTimelineComments(String timelineId, String breakpoint, ResultCallback callback, String trackJson) {
        String url = apiHost + "api/space/timeline/comment/flow/down.htm?";
        String fromView = null;
        String fromPos = null;
        String ctId = null;
        String topicId = null;
        if (trackJson != null && trackJson.length() > 0) {
            try {
                JSONObject json = new JSONObject(trackJson);
                fromView = json.optString("_fromView");
                fromPos = json.optString("_fromPos");
                ctId = json.optString("_tlctid");
                topicId = json.optString("_tltopicid");
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        requestGet(url, callback, "timelineId", timelineId, "breakpoint", breakpoint, "_fromView", fromView,
                "_fromPos", fromPos, "_tlctid", ctId, "_tltopicid", topicId);
    }

    public void getTimelineCategories(ResultCallback callback) {
        // Comparing two different literals always selects the gamelist endpoint.
        requestGet("gp".equals("streamco") ? apiHost + "api/space/timeline/category/more.htm"
                : apiHost + "api/space/timeline/gamelist.htm", callback);
    }

    public void getTimelineCategoryDetail(String categoryId, ResultCallback callback, boolean mf) {
        requestGet(apiHost + "api/space/timeline/category/detail.htm", callback, "categoryId", categoryId, "_mf", mf ? "1" : "");
    }

    public void getCategoryNewTimeline(String categoryId, String breakpoint, ResultCallback callback, boolean mf) {
        requestGet(apiHost + "api/space/timeline/category/new-timeline/down.htm", callback,
                "categoryId", categoryId, "breakpoint", breakpoint, "_mf", mf ? "1" : "");
    }

    public void getCategoryHotTimeline(String categoryId, String breakpoint, ResultCallback callback, boolean mf) {
        requestGet(apiHost + "api/space/timeline/category/hot-timeline/down.htm?", callback,
                "pageSize", "20", "categoryId", categoryId, "breakpoint", breakpoint, "_mf", mf ? "1" : "");
    }

    public void deleteTimeline(final String timelineId, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/space/timeline/del.htm?";
            requestPost(url, callback, "timelineId", timelineId, "_t", ts);
        });
    }

    public void addTimelineComment(final ResultCallback callback, final String timelineId, final String replyId,
                                   final String comment, final String trackJson) {
        withServerTime(callback, ts -> {
            // 去掉控制字符
            String text = comment.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
            // This space timeline endpoint takes tracking values and cleaned text, while
            // addComment further down posts content unchanged to a different path.
            String url = apiHost + "api/space/timeline/comment/add.htm?";
            String fromView = null;
            String fromPos = null;
            String ctId = null;
            String topicId = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    ctId = json.optString("_tlctid");
                    topicId = json.optString("_tltopicid");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            requestPost(url, callback, "timelineId", timelineId, "replyId", replyId, "comment", text, "_t", ts,
                    "_fromView", fromView, "_fromPos", fromPos, "_tlctid", ctId, "_tltopicid", topicId);
        });
    }

    public void getFriendTimeline(String breakpoint, ResultCallback callback, boolean mf) {
        requestGet(apiHost + "api/space/timeline/friend/down.htm?", callback, "breakpoint", breakpoint, "_mf", mf ? "1" : "");
    }

    public void likeTimeline(final String timelineId, final ResultCallback callback, final String trackJson, final String fromPath) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/timeline/like.htm";
            String fromView = null;
            String fromPos = null;
            String ctId = null;
            String topicId = null;
            if (trackJson != null && trackJson.length() > 0) {
                try {
                    JSONObject json = new JSONObject(trackJson);
                    fromView = json.optString("_fromView");
                    fromPos = json.optString("_fromPos");
                    ctId = json.optString("_tlctid");
                    topicId = json.optString("_tltopicid");
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            requestPost(url, callback, "timelineId", timelineId, "_t", ts, "_fromPath", fromPath, "_fromView", fromView,
                    "_fromPos", fromPos, "_tlctid", ctId, "_tltopicid", topicId);
        });
    }

    public void getTimelineLikes(String timelineId, String breakpoint, ResultCallback callback) {
        requestGet(apiHost + "api/space/timeline/up/flow/down.htm", callback, "timelineId", timelineId, "breakpoint", breakpoint);
    }

    public void getTimelineRewards(String timelineId, ResultCallback callback) {
        requestGet(apiHost + "api/space/timeline/reward-list.htm", callback, "timelineId", timelineId);
    }

    public void getTimelineRewardBillboard(String timelineId, String breakpoint, ResultCallback callback) {
        requestGet(apiHost + "api/space/timeline/reward-billboard/down.htm", callback, "timelineId", timelineId,
                "breakpoint", breakpoint);
    }

    public void reportTimeline(final String timelineId, final int type, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/report/timeline/add.htm";
            requestPost(url, callback, "timelineId", timelineId, "type", type, "_t", ts);
        });
    }

    public void deleteTimelineComment(final String commentId, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/space/timeline/comment/del.htm";
            requestPost(url, callback, "commentId", commentId, "_t", ts);
        });
    }

    public void getMoreTopics(String categoryId, boolean showNav, String breakpoint, ResultCallback callback) {
        requestGet(apiHost + "api/space/topic/more.htm", callback, "categoryId", categoryId, "showNav", showNav ? 1 : 0,
                "breakpoint", breakpoint);
    }

    public void getTopicDetail(String topicId, String title, ResultCallback callback, boolean mf) {
        // Every '#' is removed from title, so "#fun#" becomes "fun"; a null title stays null and
        // its pair is dropped.
        requestGet(apiHost + "api/space/topic/detail.htm", callback, "topicId", topicId,
                "title", title != null ? title.replaceAll("#", "") : title, "_mf", mf ? "1" : "");
    }

    public void getTopicHotTimeline(String topicId, String title, String breakpoint, ResultCallback callback, boolean mf) {
        requestGet(apiHost + "api/space/topic/hot-timeline/down.htm", callback, "topicId", topicId,
                "title", title != null ? title.replaceAll("#", "") : title, "breakpoint", breakpoint, "_mf", mf ? "1" : "");
    }

    public void getTopicNewTimeline(String topicId, String title, String breakpoint, ResultCallback callback, boolean mf) {
        requestGet(apiHost + "api/space/topic/new-timeline/down.htm", callback, "topicId", topicId,
                "title", title != null ? title.replaceAll("#", "") : title, "breakpoint", breakpoint, "_mf", mf ? "1" : "");
    }

    public void getDiscovery(ResultCallback callback) {
        requestGet(apiHost + "api/discovery.htm", callback);
    }

    public void getLiveSubscriptions(String breakpoint, ResultCallback callback) {
        requestGet(apiHost + "api/subscriber/live-list.htm", callback, "breakpoint", breakpoint, "pageSize", "20");
    }

    public void getLikeMessages(String breakpoint, ResultCallback callback) {
        requestGet(apiHost + "api/message/up/flow/down.htm", callback, "breakpoint", breakpoint);
    }

    public void sendSmsCode(final ResultCallback callback, final String phoneNum, final int sendType) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/register/send/sms.htm";
            requestPost(url, callback, "phoneNum", phoneNum, "_t", ts, "sendType", sendType);
        });
    }

    public void verifyCode(final int type, final ResultCallback callback, final String account, final String verifyCode) {
        withServerTime(callback, ts -> {
            // Only types 1, 7 and 5 send anything. Type 1 posts the account as username to the
            // register endpoint; 7 and 5 post it as phoneNum to the two account-security
            // endpoints. Any other type does nothing and the callback is never called.
            if (type == 1) {
                String url = apiHost + "api/register/verify-username.htm";
                requestPost(url, callback, "username", account, "verifyCode", verifyCode, "_t", ts);
            } else if (type == 7) {
                String url = apiHost + "api/account-security/active.htm";
                requestPost(url, callback, "phoneNum", account, "verifyCode", verifyCode, "_t", ts);
            } else if (type == 5) {
                String url = apiHost + "api/account-security/verify-phone.htm";
                requestPost(url, callback, "phoneNum", account, "verifyCode", verifyCode, "_t", ts);
            }
        });
    }

    public void register(final ResultCallback callback, final String firebaseToken, final String username, final String verifyCode,
                         final String password, final String nickname, final String avatar, final String gender) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/register.htm";
            // firebaseToken is sent twice, under its own key and as googleUid.
            requestPost(url, callback, "username", username, "verifyCode", verifyCode, "_t", ts,
                    "firebaseToken", firebaseToken, "googleUid", firebaseToken, "password", password,
                    "nickname", nickname, "avatar", avatar, "gender", gender);
        });
    }

    public void facebookLogin(final String facebookUserId, final String accessToken, final String googleUid, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/facebook-login.htm?";
            requestPost(url, callback, "facebookUserId", facebookUserId, "accessToken", accessToken,
                    "googleUid", googleUid, "_t", ts);
        });
    }

    public void googleLogin(final String googleAccountId, final String googleToken, final String googleUid, final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/google-login.htm?";
            requestPost(url, callback, "googleAccountId", googleAccountId, "googleToken", googleToken,
                    "googleUid", googleUid, "_t", ts);
        });
    }

    public void updateUserLocale(final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/user-locale/update.htm?";
            requestPost(url, callback, "_t", ts);
        });
    }

    public void getFacebookFriends(String facebookUserId, String accessToken, ResultCallback callback) {
        // A timestamped GET; ts is added to the query like any other pair.
        withServerTime(callback, ts -> requestGet(apiHost + "api/facebook/friends.htm?", callback,
                "facebookUserId", facebookUserId, "accessToken", accessToken, "_t", ts));
    }

    public void checkNickname(final ResultCallback callback, final String nickname) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/nickname/check-nickname.htm";
            requestGet(url, callback, "nickname", nickname, "_t", ts);
        });
    }

    public void refreshGoogleUid(final ResultCallback callback, final String googleUid) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/push/google/refresh-uid.htm";
            requestPost(url, callback, "googleUid", googleUid, "_t", ts);
        });
    }

    public void getGeographicInfo(final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/user/geographic-info.htm";
            requestPost(url, callback, "_t", ts);
        });
    }

    /**
     * Schedules a GET to logHost after a random delay of 1 to 120 seconds, carrying the Firebase
     * token, the type and the message fields. It also records the push locally right away when
     * PrefsManager allows it. The delayed request runs from the main looper, and its result is
     * only logged.
     */
    public void logPushStatistic(final MessageInfo messageInfo, final int type) {
        final String url = logHost + "api/push/statistic/log.htm?";
        Random random = new Random();
        int delaySeconds;
        // 同一 itemId 使用相同的随机延迟秒数
        if (!TextUtils.isEmpty(messageInfo.itemId)) {
            if (delayCache.containsKey(messageInfo.itemId)) {
                delaySeconds = delayCache.get(messageInfo.itemId).intValue();
            } else {
                // nextInt(120) returns 0 to 119, so adding 1 gives a delay of 1 to 120 seconds.
                delaySeconds = random.nextInt(120) + 1;
                delayCache.put(messageInfo.itemId, delaySeconds);
            }
        } else {
            delaySeconds = random.nextInt(120) + 1;
        }
        final int delay = delaySeconds;
        // The same delay is sent as delayTime, so the server receives the number of seconds the
        // task waited.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The token is read from FirebaseInstanceId when the delayed task runs, not when
                // it is scheduled.
                requestGet(url, new ResultCallback() {
                    @Override
                    public void onSuccess(String response, JSONObject json) {
                        LogUtils.debug(LOG_TAG, "getFMC success");
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LogUtils.debug(LOG_TAG, "getFMC fail");
                    }

                    @Override
                    public void onStart() {
                    }
                }, "googleUid", FirebaseInstanceId.getInstance().getToken(), "type", type, "delayTime", delay,
                        "messageId", messageInfo.messageId, "itemId", messageInfo.itemId, "itemType", messageInfo.itemType,
                        "messageType", messageInfo.messageType, "itemTitle", messageInfo.itemTitle,
                        "messageTitle", messageInfo.messageTitle, "messageContent", messageInfo.messageContent,
                        "createDate", messageInfo.createDate, "messageDesc", messageInfo.messageDesc,
                        "messageIcon", messageInfo.messageIcon);
            }
        }, delaySeconds * 1000);
        // This local record happens immediately and does not wait for the delayed request.
        if (PrefsManager.getInstance().isPushStatEnabled()) {
            KasUtil.recordPushStat(messageInfo, type);
        }
    }

    public void getAndroidSupper(ResultCallback callback) {
        requestGet(apiHost + "api/android/supper.htm", callback);
    }

    public void getGeneralConfig(ResultCallback callback) {
        requestGet(apiHost + "api/get-general-config.htm", callback);
    }

    /**
     * Reads the list of remote events to log. eventListUrl is the full address of the list.
     */
    public void getEventList(ResultCallback callback) {
        // eventListUrl is used as the whole address with no host prefix. If it is null or
        // malformed, requestAsync only prints the failure, and callback is never called.
        requestGet(eventListUrl, callback);
    }

    public void getCategoryTimelines(String categoryId, String orderBy, String breakpoint, ResultCallback callback, boolean mf) {
        requestGet(apiHost + "api/space/timeline/category/new-timeline/down.htm", callback,
                "categoryId", categoryId, "orderBy", orderBy, "breakpoint", breakpoint, "_mf", mf ? "1" : "");
    }

    public void getCommentReplies(String commentId, String breakpoint, ResultCallback callback) {
        requestGet(apiHost + "api/timeline/comment/flow/down.htm?", callback, "commentId", commentId, "breakpoint", breakpoint);
    }

    public void createPayOrder(ResultCallback callback, PayModel.PayItem order) {
        // Uses client kind 3 (CLIENT_SIGN) on payHost, with no _t. The user's coins field is sent
        // as appUid, appId is fixed at 10 and payPlatform at 1. LoginManager must hold a user,
        // because getUser() is dereferenced while the arguments are built, outside
        // requestPostAsync's catch.
        requestPostAsync(3, payHost + "pay/create.htm?", callback, "appUid", LoginManager.getInstance().getUser().coins,
                "appId", "10", "tradeNo", order.tradeNo, "productId", order.productId, "amount", order.amount,
                "payLocale", order.payLocale, "currencyType", order.currencyType, "payPlatform", "1");
    }

    public void getRoomExpand(String roomId, ResultCallback callback) {
        withServerTime(callback, ts -> requestGet(apiHost + "api/room-expand/get.htm?", callback, "roomId", roomId, "_t", ts));
    }

    public void getTimelineCommentFlow(String timelineId, String breakpoint, ResultCallback callback) {
        withServerTime(callback, ts -> requestGet(apiHost + "api/timeline/comment/flow/down.htm?", callback,
                "timelineId", timelineId, "breakpoint", breakpoint, "pageSize", "20", "_t", ts));
    }

    public void addComment(String timelineId, String content, String replyId, String fromPath, ResultCallback callback) {
        // content is sent as given, while addTimelineComment strips control characters first.
        withServerTime(callback, ts -> requestPost(apiHost + "api/timeline/comment/add.htm", callback,
                "timelineId", timelineId, "_fromPath", fromPath, "content", content, "replyId", replyId, "_t", ts));
    }

    public void deleteComment(String id, ResultCallback callback) {
        withServerTime(callback, ts -> requestPost(apiHost + "api/timeline/comment/delete.htm", callback, "id", id, "_t", ts));
    }

    public void deleteVideo(ResultCallback callback, String id) {
        withServerTime(callback, ts -> requestPost(apiHost + "api/timeline/video/delete.htm", callback, "id", id, "_t", ts));
    }

    public void getCommentMessageList(String breakpoint, ResultCallback callback) {
        withServerTime(callback, ts -> requestGet(apiHost + "api/timeline/message/comment/list.htm", callback,
                "breakpoint", breakpoint, "pageSize", "20", "_t", ts));
    }

    public void getLikeMessageList(String breakpoint, ResultCallback callback) {
        withServerTime(callback, ts -> requestGet(apiHost + "api/timeline/message/like/list.htm", callback,
                "breakpoint", breakpoint, "pageSize", "20", "_t", ts));
    }

    public void getFollowTimeline(String breakpoint, ResultCallback callback) {
        withServerTime(callback, ts -> requestGet(apiHost + "api/timeline/follow/flow/down.htm", callback,
                "breakpoint", breakpoint, "pageSize", "20", "_t", ts));
    }

    public void getTimelineVideo(ResultCallback callback, String id, String fromPath) {
        requestGet(apiHost + "api/timeline/video/get.htm?", callback, "_fromPath", fromPath, "id", id);
    }

    public void getVideoPreInfo(ResultCallback callback) {
        withServerTime(callback, ts -> requestGet(apiHost + "api/timeline/video/get-pre-info.htm?", callback, "_t", ts));
    }

    public void sign(final ResultCallback callback, final String signPos) {
        withServerTime(callback, ts -> {
            String url = apiHost + "api/sign.htm";
            requestPost(url, callback, "signPos", signPos, "_t", ts);
        });
    }

    /**
     * A GET on h5Host rather than apiHost.
     */
    public void getNoviceSign(ResultCallback callback) {
        requestGet(h5Host + "h5/quest/novice-sign.htm", callback);
    }

    public void getShareList(ResultCallback callback, int type, String targetKey) {
        requestGet(apiHost + "api/share/list.htm", callback, "type", type, "targetKey", targetKey);
    }

    public void getPromotionUser(ResultCallback callback, String uid, String mediaSource) {
        requestGet(apiHost + "api/subscriber/promotion-user.htm", callback, "uid", uid, "mediaSource", mediaSource);
    }

    public void getDailyReward(final ResultCallback callback) {
        withServerTime(callback, ts -> {
            String url = h5Host + "h5/quest/daily-reward.htm";
            requestPost(url, callback, "_t", ts);
        });
    }

    public void getInviteGameInfo(ResultCallback callback, String uid, String localeGameId) {
        requestGet(apiHost + "api/live-invite/get-game-info.htm", callback, "uid", uid, "localeGameId", localeGameId);
    }

    /**
     * Push reports go to pushHost through CLIENT_PUSH_QOS. If the timestamp fetch fails, callback
     * is told and no report is sent.
     */
    public void reportPushStart(final ResultCallback callback, final StartBean bean) {
        withServerTime(callback, ts -> {
            String url = pushHost + "push/start.htm";
            // bean.frameCost is sent under the name connectionCost.
            requestPostAsync(CLIENT_PUSH_QOS, url, callback, "type", bean.type, "message", bean.message,
                    "connectionCost", bean.frameCost, "roomCost", bean.roomCost, "_t", ts);
        });
    }

    public void reportPushProcess(final ResultCallback callback, final ProcessBean bean) {
        withServerTime(callback, ts -> {
            String url = pushHost + "push/process.htm";
            // bean.reservedCount is sent under the name sequence.
            requestPostAsync(CLIENT_PUSH_QOS, url, callback, "cpuRate", bean.cpuRate, "memRate", bean.memRate,
                    "dataBytes", bean.dataBytes, "vFrameCount", bean.vFrameCount, "aFrameCount", bean.aFrameCount,
                    "vFrameDelay", bean.vFrameDelay, "aFrameDelay", bean.aFrameDelay,
                    "vTotalBacklog", bean.vTotalBacklog, "aTotalBacklog", bean.aTotalBacklog,
                    "vCurrentBacklog", bean.vCurrentBacklog, "aCurrentBacklog", bean.aCurrentBacklog,
                    "sequence", bean.reservedCount, "_t", ts);
        });
    }

    public void reportPushFail(final ResultCallback callback, final FailBean bean) {
        withServerTime(callback, ts -> {
            String url = pushHost + "push/fail.htm";
            requestPostAsync(CLIENT_PUSH_QOS, url, callback, "type", bean.type, "message", bean.message, "cpuRate", bean.cpuRate,
                    "memRate", bean.memRate, "vTotalBacklog", bean.videoBacklog, "aTotalBacklog", bean.audioBacklog,
                    "_t", ts);
        });
    }

    public void reportPullStart(final ResultCallback callback, final PullStartBean bean) {
        withServerTime(callback, ts -> {
            // Pull reports also go to pushHost, but through the pull QoS client kind.
            String url = pushHost + "pull/start.htm";
            requestPostAsync(CLIENT_PULL_QOS, url, callback, "type", bean.type, "message", bean.message, "frameCost", bean.frameCost,
                    "roomCost", bean.roomCost, "_t", ts);
        });
    }

    public void reportPullProcess(final ResultCallback callback, final PullProcessBean bean) {
        withServerTime(callback, ts -> {
            String url = pushHost + "pull/process.htm";
            requestPostAsync(CLIENT_PULL_QOS, url, callback, "type", bean.type, "message", bean.message, "dataBytes", bean.dataBytes,
                    "vFrameRate", bean.vFrameRate, "vFrameDelay", bean.vFrameDelay, "bufferingCost", bean.bufferingCost,
                    "bufferingTimes", bean.bufferingTimes, "cpuRate", bean.cpuRate, "memRate", bean.memRate,
                    "sequence", bean.sequence, "_t", ts);
        });
    }

    public void reportPullFail(final ResultCallback callback, final PullFailBean bean) {
        withServerTime(callback, ts -> {
            String url = pushHost + "pull/fail.htm";
            requestPostAsync(CLIENT_PULL_QOS, url, callback, "type", bean.type, "message", bean.message, "cpuRate", bean.cpuRate,
                    "memRate", bean.memRate, "_t", ts);
        });
    }

    public void reportPullEnd(final ResultCallback callback, final PullEndBean bean) {
        withServerTime(callback, ts -> {
            String url = pushHost + "pull/end.htm";
            requestPostAsync(CLIENT_PULL_QOS, url, callback, "type", bean.type, "message", bean.message,
                    "bufferingCost", bean.bufferingCost, "bufferingTimes", bean.bufferingTimes,
                    "targetIp", bean.targetIp, "_t", ts);
        });
    }

    public void getCpPopAd(ResultCallback callback, String source) {
        requestGet(apiHost + "api/ad/cp-pop.htm", callback, "source", source);
    }

    private void clearRetry() {
    }

    public void reserved(ResultCallback callback, String first, String second) {
    }

    /**
     * Receives downloadFile's events; onProgress gets whole percentages computed from the bytes
     * read and the content length the response reports.
     */
    public interface DownloadListener2 {
        void onStart();

        void onProgress(int progress);

        void onSuccess(File file);

        void onFinish();
    }

    /**
     * Status and body of one exchange; the fields stay 0 and null when no response was read.
     */
    public static class HttpResponse {
        public int code;
        public String body;
    }

    private interface Task {
        void run();
    }
}
