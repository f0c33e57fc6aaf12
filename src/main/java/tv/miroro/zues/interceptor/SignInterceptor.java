package tv.miroro.zues.interceptor;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import tv.miroro.zues.Md5;

/**
 * 加 "_t"，再对排好序的参数用 {@link Md5#signParams} 签名，结果作为 "_sign" 参数
 */
public class SignInterceptor implements Interceptor {

    private static final String SIGN_KEY = "";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.url().queryParameter("_t") == null) {
            request = request.newBuilder().url(request.url().newBuilder()
                    .addQueryParameter("_t", String.valueOf(System.currentTimeMillis())).build()).build();
        }
        TreeMap<String, Object> params = RequestParams.collect(request);
        String sign = Md5.signParams(params, SIGN_KEY);
        request = request.newBuilder()
                .url(request.url().newBuilder().addQueryParameter("_sign", sign).build())
                .build();
        return chain.proceed(request);
    }
}
