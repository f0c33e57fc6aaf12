/*
 * OkHttp interceptor that adds a fixed set of client query parameters to every request it handles
 * before passing it down the chain. The parameters are channel, device model, app key, locale,
 * language, app version and session token.
 */
package tv.miroro.record.network.a;

import android.os.Build;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.AppUtils;

public class CommonParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        
        // addQueryParameter appends rather than replaces, so a name already in the URL appears
        // twice. Preference values are read on every request, so a change takes effect on the next
        // call.
        HttpUrl url = request.url().newBuilder()
                .addQueryParameter("_appSource", AppUtils.getChannel())
                .addQueryParameter("_modelName", Build.MODEL)
                .addQueryParameter("_appkey", "YOUR_APP_KEY")
                .addQueryParameter("_locale", AppPreferences.getInstance().getLocale())
                .addQueryParameter("_language", AppPreferences.getInstance().getLanguage())
                .addQueryParameter("_appVersion", "218")
                .addQueryParameter("token", AppPreferences.getInstance().getToken())
                .build();
        request = request.newBuilder().url(url).build();

        if (request == null) return null;

        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // failures are passed on to the caller
            throw e;
        }
        return response;
    }
}
