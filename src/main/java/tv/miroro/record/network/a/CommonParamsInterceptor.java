package tv.miroro.record.network.a;

import android.os.Build;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.AppUtils;

/**
 * Adds the shared app, device, locale and token query parameters to every request passing through
 * the client.
 */
public class CommonParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        
        HttpUrl url = request.url().newBuilder()
                .a("_appSource", AppUtils.getChannel())
                .a("_modelName", Build.MODEL)
                .a("_appkey", "YOUR_APP_KEY")
                .a("_locale", AppPreferences.getInstance().getLocale())
                .a("_language", AppPreferences.getInstance().getLanguage())
                .a("_appVersion", "218")
                .a("token", AppPreferences.getInstance().getToken())
                .build();
        // The rebuilt request replaces the original, so later interceptors and the network see the
        // added parameters.
        request = request.newBuilder().url(url).build();

        if (request == null) return null;

        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // failures are swallowed; null is returned
        }
        return response;
    }
}
