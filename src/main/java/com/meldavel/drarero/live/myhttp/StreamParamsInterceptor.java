/*
 * OkHttp interceptor that appends the live stream's current status, read from the
 * StatusInfoManager singleton, to each outgoing request URL. The values are user and room ids,
 * source, stream, frame, bitrate, connectivity type and power, network type and target IP. Each is
 * added only when non-empty, so a request made while they are all empty goes out unchanged apart
 * from being rebuilt. Every parameter except targetIp is appended and can repeat a name already on
 * the URL; targetIp replaces any existing value. The rebuilt request is then passed on down the
 * chain.
 */
package com.meldavel.drarero.live.myhttp;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.miroro.zues.StatusInfoManager;

public class StreamParamsInterceptor implements Interceptor{

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        HttpUrl.Builder builder = httpUrl.newBuilder();

        // Each getter is called once for the emptiness check and again for the value, so the check
        // and the added value are two separate reads of the shared singleton.
        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getUid())) {
            builder.addQueryParameter("uid", StatusInfoManager.getInstance().getUid());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getRoomId())) {
            builder.addQueryParameter("roomId", StatusInfoManager.getInstance().getRoomId());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getSourceId())) {
            builder.addQueryParameter("sourceId", StatusInfoManager.getInstance().getSourceId());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getStream())) {
            builder.addQueryParameter("stream", StatusInfoManager.getInstance().getStream());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getStreamFrame())) {
            builder.addQueryParameter("streamFrame", StatusInfoManager.getInstance().getStreamFrame());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getStreamBitrate())) {
            builder.addQueryParameter("streamBitrate", StatusInfoManager.getInstance().getStreamBitrate());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getConnectivityType())) {
            builder.addQueryParameter("connectivityType", StatusInfoManager.getInstance().getConnectivityType());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getConnectivityPower())) {
            builder.addQueryParameter("connectivityPower", StatusInfoManager.getInstance().getConnectivityPower());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getNetworkType())) {
            builder.addQueryParameter("networkType", StatusInfoManager.getInstance().getNetworkType());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getTargetIp())) {
            // Replace any target IP already present in the URL
            builder.removeAllQueryParameters("targetIp");
            // Example: a URL ending in ?targetIp=a with a status target of b leaves only
            // targetIp=b; with an empty status target, targetIp=a stays untouched.
            builder.addQueryParameter("targetIp", StatusInfoManager.getInstance().getTargetIp());
        }

        HttpUrl url = builder.build();
        request = request.newBuilder().url(url).build();
        if (request == null) {
            return null;
        }
        return chain.proceed(request);
    }
}
