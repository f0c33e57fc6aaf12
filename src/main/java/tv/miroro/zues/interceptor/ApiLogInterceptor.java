package tv.miroro.zues.interceptor;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import tv.miroro.zues.utils.LogUtils;

/**
 * 记录接口请求地址、返回码和耗时
 */
public class ApiLogInterceptor implements Interceptor {

    private static final String TAG = "ApiLog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = SystemClock.elapsedRealtime();
        LogUtils.debug(TAG, request.method() + " " + request.url());
        try {
            Response response = chain.proceed(request);
            LogUtils.debug(TAG, response.code() + " " + request.url() + " " + (SystemClock.elapsedRealtime() - start) + "ms");
            return response;
        } catch (IOException e) {
            LogUtils.warn(TAG, "failed " + request.url() + " : " + e);
            throw e;
        }
    }
}
