/*
 * Sends GET and POST calls over OkHttp, with parameters carried in the query string and results
 * delivered to an OkHttp Callback on the Android main thread. get() and post() rebuild the client,
 * build the request and pass it to execute(), which runs the blocking call on a background
 * scheduler. When logging is on and the JSON reply has code 6002, execute() resyncs ApiClient's
 * server time and resends the request once. setDevice() and setClient() only take effect at the
 * next client rebuild.
 */
package tv.miroro.record.network.b;

import android.text.TextUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jalvebex.core.KSDevice;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.a.CommonParamsInterceptor;
import tv.miroro.zues.Flags;
import tv.miroro.zues.interceptor.ApiLogInterceptor;
import tv.miroro.zues.interceptor.DeviceParamInterceptor;
import tv.miroro.zues.interceptor.WsignInterceptor;
import tv.miroro.zues.toolkit.rx.thread.ThreadType;

public class HttpRequester {

    private static int TYPE_GET = 1;
    private static int TYPE_POST = 2;

    private static HttpRequester INSTANCE = new HttpRequester();
    /**
     * Used only as the byte limit for peekBody in execute(), not as a network timeout.
     */
    private final int timeoutMillis = 100 * 1000;

    /**
     * When this is set, its configuration is reused as the base and the interceptors below are
     * added on top.
     */
    private OkHttpClient customClient = null;
    private OkHttpClient okHttpClient;
    private KSDevice device = null;

    public static HttpRequester getInstance() {
        return INSTANCE;
    }

    private HttpRequester() { }

    public void setDevice(KSDevice device){
        this.device = device;
    }

    public void setClient(OkHttpClient customClient) {
        this.customClient = customClient;
    }

    /**
     * Runs before each request, so a new client is built every time. Interceptors run in the order
     * they are added, so WsignInterceptor and ApiLogInterceptor see the parameters that the first
     * two add.
     */
    private void buildClient() {
        if (customClient != null) {
            okHttpClient = customClient.newBuilder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new DeviceParamInterceptor(device))
                    .addInterceptor(new CommonParamsInterceptor())
                    .addInterceptor(new WsignInterceptor())
                    .addInterceptor(new ApiLogInterceptor())
                    .build();
        } else {
            okHttpClient = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new DeviceParamInterceptor(device))
                    .addInterceptor(new CommonParamsInterceptor())
                    .addInterceptor(new WsignInterceptor())
                    .addInterceptor(new ApiLogInterceptor())
                    .build();
        }
    }

    public void get(final String url, final Map<String, String> params, final Callback callback) {
        buildClient();
        Request request = buildRequest(url, TYPE_GET, params);
        execute(request, callback, true);
    }

    public void post(final String url, final Map<String, String> params, final Callback callback) {
        buildClient();
        Request request = buildRequest(url, TYPE_POST, params);
        execute(request, callback, true);
    }

    /**
     * checkServer is false only on the resend after code 6002. A second 6002 therefore reaches the
     * callback, and a request is resent at most once.
     */
    private void execute(final Request finalRequest, final Callback callback, final boolean checkServer) {
        final Request request = finalRequest;
        
        Flowable.create(new FlowableOnSubscribe<Response>() {
            @Override
            public void subscribe(FlowableEmitter<Response> subscriber) throws Exception {
                if (!subscriber.isCancelled()) {
                    try {
                        // The blocking execute() runs on the scheduler from
                        // ThreadType.getScheduler(2). When subscribeOn appears twice, RxJava uses
                        // the call nearest the source, so the network call stays off the main
                        // thread.
                        subscriber.onNext(okHttpClient.newCall(request).execute());
                        subscriber.onComplete();
                    } catch (Throwable ex) {
                        subscriber.onError(ex);
                    }
                }
            }
        }, BackpressureStrategy.LATEST).subscribeOn(ThreadType.getScheduler(2)).doOnNext(new Consumer<Object>() {
            @Override
            public void accept(Object t) throws Exception {

            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object obj) throws Exception {
                final Response response = (Response) obj;
                // With logging off the body is never inspected, so the 6002 retry only happens
                // while Flags.isLogging is set.
                if (!Flags.isLogging) {
                    callback.onResponse(null, response);
                    return;
                }

                JSONObject json = null;
                try {
                    // peekBody copies up to 100,000 bytes without consuming the body, so the
                    // callback can still read the full response. A body that is not JSON is passed
                    // through unchanged.
                    String data = response.peekBody(timeoutMillis).string();
                    json = new JSONObject(data);
                } catch (Exception e) {
                    callback.onResponse(null, response);
                    return;
                }
                int code = json.optInt("code", -1);
                if (!checkServer) {
                    callback.onResponse(null, response);
                    return;
                }
                // server time mismatch: resync the timestamp and retry once
                if ((code == 6002)) {
                    ApiClient.serverTime = 0;
                    ApiClient.syncedAt = 0;
                    ApiClient.getInstance().fetchTimestamp(new ApiClient.TimestampCallback() {
                        @Override
                        public void onTimestamp(String timestamp) {
                            // request is the one built by buildRequest before the interceptors
                            // ran, so they add their parameters again on the resend.
                            // setQueryParameter replaces any existing _t value.
                            HttpUrl url = request.url().newBuilder()
                                    .setQueryParameter("_t", timestamp)
                                    .addQueryParameter("time_error_request_again", "true")
                                    .build();
                            Request newRequest = request.newBuilder().url(url).build();
                            execute(newRequest, callback, false);
                        }
                    });
                } else {
                    callback.onResponse(null, response);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                // Every error reaches onFailure wrapped in a new IOException that keeps the
                // original as its cause. The Call argument is null here and in every onResponse
                // call.
                if (callback != null) callback.onFailure(null, new IOException("unknow", t));
            }
        });
    }

    /**
     * Blocks the caller until a new thread finishes the request. Any failure, including a null
     * body or an interruption, returns null instead of throwing.
     */
    public String getSync(final String url, final Map<String, String> params) {
        buildClient();
        try {
            FutureTask<String> task = new FutureTask<>(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    Request request = buildRequest(url, TYPE_GET, params);
                    return okHttpClient.newCall(request).execute().body().string();
                }
            });
            new Thread(task).start();
            String respResult = task.get();
            return respResult;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Makes no network call. It returns the URL's encoded query after params are added, without
     * the interceptors' parameters, or null when there is no query at all.
     */
    public String getSyncBody(final String url, final Map<String, String> params) {
        Request request = buildRequest(url, TYPE_GET, params);
        HttpUrl requestUrl = request.url();
        String ret = requestUrl.encodedQuery();
        return ret;
    }

    /**
     * Parameters always go into the query string, even for POST, whose form body is empty. Entries
     * with an empty key or value are skipped, so {a=1, b=""} gives ?a=1.
     */
    private Request buildRequest(String url, int type, Map<String, String> params) {
        Request.Builder builder = new Request.Builder()
                .header("User-Agent", ApiClient.getInstance().getUserAgent())
                .url(url);
        if (type == TYPE_POST) builder = builder.post(new FormBody.Builder().build());
        Request request = builder.build();

        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key))
                    urlBuilder.addQueryParameter(key, value);
            }
        }

        request = request.newBuilder().url(urlBuilder.build()).build();
        return request;
    }
}
