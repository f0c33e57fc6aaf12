package com.obrevo.mobile.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContextWrapper;

import com.google.gson.JsonParser;
import com.meldavel.drarero.live.location.SignatureHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.StandInServer;
import tv.miroro.zues.interceptor.SignerHolder;
import tv.miroro.zues.interceptor.WsignInterceptor;

/** J40: DXSafe.setup, then every API request carries _wsign = DXSafe.sign("k2", sorted params). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until release.ReleaseApp joins the build
public class DXSafeTest {

    private StandInServer server;

    @After
    public void tearDown() {
        SignerHolder.getInstance().setSigner(null);
        if (server != null) {
            server.stop();
        }
    }

    // J40: as MiroRoTVApp: setup, install SignatureHelper; the API client's WsignInterceptor signs
    // query and form parameters (empty ones left out) and the server accepts the signature.
    @Test
    public void signedRequestIsAcceptedByServer() throws Exception {
        assertTrue(DXSafe.setup(RuntimeEnvironment.getApplication()));
        SignerHolder.getInstance().setSigner(new SignatureHelper());
        server = StandInServer.start(0, "stubs/server/seed.json");
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new WsignInterceptor()).build();
        Request request = new Request.Builder()
                .url(server.baseUrl() + "api/get-general-config.htm?b=2&a=1&empty=")
                .post(new FormBody.Builder().add("c", "x y&z").add("blank", "").build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            assertEquals(0, JsonParser.parseString(response.body().string())
                    .getAsJsonObject().get("code").getAsInt());
        }
    }

    // setup(null) throws; a failed setup (no application context) leaves sign refusing to run;
    // a later setup enables it, and the signature verifies for its own message and key only.
    @Test
    public void signNeedsSuccessfulSetup() {
        try {
            DXSafe.setup(null);
            fail();
        } catch (DXSafeErrorException expected) {
        }
        assertFalse(DXSafe.setup(new ContextWrapper(null) {
            @Override
            public android.content.Context getApplicationContext() {
                return null;
            }
        }));
        try {
            DXSafe.sign("k2", "&a=1");
            fail();
        } catch (DXSafeErrorException expected) {
        }
        assertTrue(DXSafe.setup(RuntimeEnvironment.getApplication()));
        String signature = new SignatureHelper().sign("&a=1");
        assertTrue(DXSafe.verify("k2", "&a=1", signature));
        assertFalse(DXSafe.verify("k2", "&a=2", signature));
        assertFalse(DXSafe.verify("k0", "&a=1", signature));
    }
}
