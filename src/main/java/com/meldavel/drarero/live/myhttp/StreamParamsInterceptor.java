package com.meldavel.drarero.live.myhttp;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import tv.miroro.zues.StatusInfoManager;

/**
 * Rebuilds each request's URL with the current stream status values from StatusInfoManager, then
 * proceeds.
 */
public class StreamParamsInterceptor implements Interceptor{

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        HttpUrl.Builder builder = httpUrl.newBuilder();

        // Each value is skipped when empty. Every getter is called twice, so the value checked and
        // the value sent come from separate reads.
        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getUid())) {
            builder.a("uid", StatusInfoManager.getInstance().getUid());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getRoomId())) {
            builder.a("roomId", StatusInfoManager.getInstance().getRoomId());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getSourceId())) {
            builder.a("sourceId", StatusInfoManager.getInstance().getSourceId());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getStream())) {
            builder.a("stream", StatusInfoManager.getInstance().getStream());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getStreamFrame())) {
            builder.a("streamFrame", StatusInfoManager.getInstance().getStreamFrame());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getStreamBitrate())) {
            builder.a("streamBitrate", StatusInfoManager.getInstance().getStreamBitrate());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getConnectivityType())) {
            builder.a("connectivityType", StatusInfoManager.getInstance().getConnectivityType());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getConnectivityPower())) {
            builder.a("connectivityPower", StatusInfoManager.getInstance().getConnectivityPower());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getNetworkType())) {
            builder.a("networkType", StatusInfoManager.getInstance().getNetworkType());
        }

        if(!TextUtils.isEmpty(StatusInfoManager.getInstance().getTargetIp())) {
            // Replace any target IP already present in the URL
            builder.n("targetIp");
            builder.a("targetIp", StatusInfoManager.getInstance().getTargetIp());
        }

        HttpUrl url = builder.build();
        request = request.newBuilder().url(url).build();
        if (request == null) {
            return null;
        }
        Response response = null;
        try {
            // As in the common interceptor, an exception from proceeding is dropped and null is
            // returned.
            response = chain.proceed(request);
        } catch (Exception e) {
        }
        return response;
    }
}
