package com.meldavel.drarero.live.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.ui.Activity_Common;
import com.meldavel.drarero.live.ui.Activity_DesktopShare;
import com.meldavel.drarero.live.ui.Activity_Settings;
import com.meldavel.drarero.live.view.activity.H5Activity;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import release.AppHarness;

/** J27: an H5 page opened from settings loads a signed URL; the page's JS drives the app's MiroRoJS bridge (login state, token, open a user, share, upload, copy). */
@RunWith(RobolectricTestRunner.class)
public class WebViewJsBridgeTest {

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void signedPageAndBridgeOpenPagesShareCopyAndTellLogin() throws Exception {
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<Activity_Settings> settings = null;
        ActivityController<H5Activity> h5 = null;
        try {
            MiroRoTV main = launcher.get();
            AppHarness.idleUntil(() -> main.findViewById(R.id.vp_main) != null);
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
            AppHarness.idle(1000);
            main.findViewById(R.id.rl_settings).performClick();
            settings = Robolectric.buildActivity(Activity_Settings.class, shadowOf(main).getNextStartedActivity()).setup();
            ListView list = settings.get().findViewById(R.id.setting_list);
            list.layout(0, 0, 360, 2000);
            String privacy = settings.get().getString(R.string.privacy_notice);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHarness.visibleText(list.getChildAt(i)).contains(privacy)) {
                    list.performItemClick(list.getChildAt(i), i, 0);
                }
            }
            Intent open = shadowOf(settings.get()).getNextStartedActivity();
            h5 = Robolectric.buildActivity(H5Activity.class, open).setup();
            WebView web = h5.get().findViewById(R.id.wv);
            String url = shadowOf(web).getLastLoadedUrl();
            Uri u = Uri.parse(url);
            assertTrue(url, url.startsWith(HttpManager.getPageUrl(23)));
            assertEquals(LoginManager.getInstance().getUser().token, u.getQueryParameter("token"));
            assertTrue(url, u.getQueryParameter("_wsign") != null);
            assertTrue("server accepts the signature", fetch(url).contains("<h1>"));
            assertTrue(fetch(url.replace("_wsign=", "_wsign=0")).contains("signature"));

            WebViewJsBridge js = (WebViewJsBridge) shadowOf(web).getJavascriptInterface("MiroRoJS");
            assertTrue(js.isLogin());
            assertEquals(LoginManager.getInstance().getUser().token, js.getToken());

            js.switchView("userProfile", "{\"uid\":\"10002\"}");
            Intent space = shadowOf(h5.get()).getNextStartedActivity();
            assertEquals(UserRoomActivity.class.getName(), space.getComponent().getClassName());

            js.share("{\"code\":0,\"data\":{\"shareList\":[{\"sourceId\":1,\"shareUrl\":\"http://x.example/p\",\"content\":\"Watch\"}]}}");
            Intent share = shadowOf(h5.get()).getNextStartedActivity();
            assertEquals(Activity_DesktopShare.class.getName(), share.getComponent().getClassName());

            js.switchView("upload", "{\"category\":\"idcard\"}");
            Intent upload = shadowOf(h5.get()).getNextStartedActivity();
            assertEquals(Activity_Common.class.getName(), upload.getComponent().getClassName());
            assertTrue(upload.getStringExtra("mParameter"), upload.getStringExtra("mParameter").contains("\"param1\":\"7\""));

            js.copyBoard("invite-42");
            ClipboardManager cm = (ClipboardManager) h5.get().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("invite-42", cm.getText().toString());
        } finally {
            if (h5 != null) {
                h5.pause().stop().destroy();
            }
            if (settings != null) {
                settings.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
