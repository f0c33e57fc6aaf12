package tv.miroro.zues.interceptor;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import jalvebex.core.Signer;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 加 "_t"（毫秒时间），再用 {@link SignerHolder} 的签名器对排好序的参数串
 * "&k1=v1&k2=v2..."（查询参数和表单参数，空值不计）签名，结果作为 "_wsign" 参数。
 * 没有签名器或签名失败时不加 "_wsign"。
 */
public class WsignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl.Builder urlBuilder = request.url().newBuilder();
        if (request.url().queryParameter("_t") == null) {
            urlBuilder.addQueryParameter("_t", String.valueOf(System.currentTimeMillis()));
        }
        request = request.newBuilder().url(urlBuilder.build()).build();

        Signer signer = SignerHolder.getInstance().getSigner();
        if (signer != null) {
            TreeMap<String, Object> params = RequestParams.collect(request);
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
            }
            String wsign = signer.sign(sb.toString());
            if (wsign != null) {
                request = request.newBuilder()
                        .url(request.url().newBuilder().addQueryParameter("_wsign", wsign).build())
                        .build();
            }
        }
        return chain.proceed(request);
    }
}
