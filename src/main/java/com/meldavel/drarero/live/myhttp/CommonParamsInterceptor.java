/*
 * OkHttp interceptor that rewrites each outgoing request URL to carry a fixed set of client
 * parameters: channel, version, locale, language, country code and app key. It also adds optional
 * ones: the session token from HttpManager, the SIM country, the stored location and the current
 * language from CountryManager. Optional parameters are added only when their value is non-empty,
 * and the location block only when the stored location reports code 200. The rebuilt request is
 * then passed on down the chain.
 */
package com.meldavel.drarero.live.myhttp;

import android.text.TextUtils;

import com.meldavel.drarero.live.bean.game.GetLocationInfo;
import com.meldavel.drarero.live.utils.CountryManager;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.miroro.zues.utils.StringUtils;

public class CommonParamsInterceptor implements Interceptor{

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        HttpUrl.Builder builder = httpUrl.newBuilder();

        // addQueryParameter appends rather than replaces, so a name the caller already put on the
        // URL ends up on it twice.
        builder.addQueryParameter("_appSource", KasUtil.getChannel(null))
                .addQueryParameter("_appVersion", "218")
                .addQueryParameter("_locale", KasUtil.getLocale())
                .addQueryParameter("_language", KasUtil.getLanguage())
                .addQueryParameter("countryCode", KasUtil.getCountryCode())
                .addQueryParameter("_appkey", HttpManager.CLIENT_NAME);
        // The token parameter is added only while HttpManager holds a non-empty token, so requests
        // made while it is empty carry no token at all.
        if (!StringUtils.isEmpty(HttpManager.getInstance().token)) {
            builder.addQueryParameter("token", HttpManager.getInstance().token);
        }
        String simCountry = KasUtil.getSimCountry(null);
        if (!TextUtils.isEmpty(simCountry)) {
            builder.addQueryParameter("simCountry", simCountry);
        }

        //location info
        GetLocationInfo locationInfo = PrefsManager.getInstance().getLocation();
        // Coordinates are sent only for a stored location whose code is 200; they are written with
        // String.valueOf, so the numeric fields become their decimal text.
        if (locationInfo != null && locationInfo.code == 200) {
            builder.addQueryParameter("geographicInfoType", String.valueOf(locationInfo.locType))
                    .addQueryParameter("longitude", String.valueOf(locationInfo.lontitude))
                    .addQueryParameter("latitude", String.valueOf(locationInfo.latitude));
            if(!android.text.TextUtils.isEmpty(locationInfo.localCountry)) {
                builder.addQueryParameter("_localCountry", locationInfo.localCountry);
            }
        }
        if(!TextUtils.isEmpty(CountryManager.currentLanguage)) {
            builder.addQueryParameter("_localLanguage", CountryManager.currentLanguage);
        }
        // The country parameter is always added, and resolveCountry still receives the stored
        // localCountry when the location's code is not 200. For example, a saved location with
        // code 500 adds no coordinates but still feeds its localCountry here.
        builder.addQueryParameter("country", KasUtil.resolveCountry(locationInfo != null ? locationInfo.localCountry : null, CountryManager.currentLanguage));

        HttpUrl url = builder.build();
        request = request.newBuilder().url(url).build();
        if (request == null) {
            return null;
        }
        return chain.proceed(request);
    }
}
