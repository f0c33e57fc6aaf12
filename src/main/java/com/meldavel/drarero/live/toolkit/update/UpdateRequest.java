/*
 * Sends one signed GET request to the update endpoint and reports the outcome through a
 * ResultCallback. request appends the name/value arguments to the URL as a query string.
 * buildParams drops empty values and signs what remains with an "appsig" MD5. execute runs the
 * HTTP call through RxExecutor and turns the status code and body into onSuccess or onFailure.
 */
package com.meldavel.drarero.live.toolkit.update;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.MyHttpRequestParam;
import com.meldavel.drarero.live.myhttp.ResultCallback;

import okhttp3.Request;
import okhttp3.Response;

import tv.miroro.zues.Md5;
import tv.miroro.zues.toolkit.callback.ResultProducer;
import tv.miroro.zues.toolkit.callback.StateListener;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.utils.StringUtils;

public class UpdateRequest {

    private static final String TAG = "UpdateUtil";

    public static void request(String baseUrl, final ResultCallback callback,
                               Object... params) {
        // An empty base URL returns silently, so the callback is never invoked.
        if (StringUtils.isEmpty(baseUrl)) {
            return;
        }
        try {
            // A trailing "?" is ensured so that the query string can be appended directly.
            if (!baseUrl.endsWith("?")) {
                baseUrl = baseUrl + "?";
            }

             if (params != null && params.length > 0) {
                // Arguments are name/value pairs. An odd count throws, the catch below prints it,
                // and no callback fires.
                if (params.length % 2 != 0) {
                    throw new IllegalArgumentException("Supplied arguments must be even");
                }

                baseUrl += buildParams(baseUrl, params).toQueryString();
            }

            execute(baseUrl, callback, 2);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private static MyHttpRequestParam buildParams(String baseUrl, Object... params) {
        int l = params.length;

        MyHttpRequestParam requestParams = new MyHttpRequestParam();

        // A null value, or one whose string form is empty, drops its pair entirely, so the server
        // never sees that name.
        for (int i = 0; i < l; i += 2) {
            String name = String.valueOf(params[i]);
            String val = String.valueOf(params[i + 1]);

            // skip params do not have a value
            if (params[i + 1] == null || StringUtils.isEmpty(val)) {
                continue;
            }
            requestParams.addParam(name, val);
        }
        // The signature covers only the pairs that survived filtering, in order, and is added
        // last, so it is not part of its own input.
        requestParams.addParam("appsig", Md5.md5Hex("YOUR_SIGNATURE_SALT" + requestParams.toQueryString()));
        return requestParams;
    }

    private static void execute(final String url, final ResultCallback callback, int priority)
            throws Exception {

        ResultProducer resultProducer = new ResultProducer() {
            @Override
            public Object produce(Object[] result) {
                return fetch(result);
            }

            public HttpManager.HttpResponse fetch(Object... result) {
                Request request = new Request.Builder()
                        .addHeader("User-Agent", AppConstants.USER_AGENT)
                        .url(url).build();
                HttpManager.HttpResponse response = new HttpManager.HttpResponse();
                try {
                    // Any network or read failure becomes code -1 with an empty body instead of an
                    // exception, so onResult always receives a response.
                    Response httpResponse = HttpManager.getInstance().getClient(HttpManager.CLIENT_WSIGN).newCall(request).execute();
                    response.code = httpResponse.code();
                    response.body = httpResponse.body().string();

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    response.code = -1;
                    response.body = "";
                }
                return response;
            }
        };

        StateListener<HttpManager.HttpResponse> stateListener = new StateListener<HttpManager.HttpResponse>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(HttpManager.HttpResponse response) {
                // Only HTTP 200 with a non-empty body counts as success. For example, 200 with an
                // empty body, or 404, goes to onFailure with -1 and the body.
                if (response.code == 200 && !StringUtils.isEmpty(response.body)) {
                    if (callback != null) {
                        callback.onSuccess(response.body, null);
                    }
                } else if (response.code == -1) {
                    // Code -1, set by fetch after an exception, is reported through onEnd as
                    // onFailure(-1, "").
                    onEnd();
                } else {
                    if (callback != null) {
                        callback.onFailure(-1, response.body);
                    }
                }
            }

            @Override
            public void onEnd() {
                if (callback != null) {
                    callback.onFailure(-1, "");
                }
            }
        };

        RxExecutor.execute(priority, resultProducer, stateListener);
    }

}
