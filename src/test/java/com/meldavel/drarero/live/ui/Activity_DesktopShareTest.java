package com.meldavel.drarero.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.WebViewJsBridge;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.view.activity.H5Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.whatsapp.WhatsApp;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import release.AppHarness;
import server.Store;

/** J17: a page's share button opens the share sheet (api/share/list); WhatsApp shares through ShareSDK and reports api/share/feedback. */
@RunWith(RobolectricTestRunner.class)
public class Activity_DesktopShareTest {

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */

    @Test
    public void pageShareButtonOpensSheetAndWhatsAppShareIsReported() throws Exception {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<H5Activity> h5 = null;
        ActivityController<Activity_DesktopShare> sheet = null;
        try {
            MiroRoTV main = launcher.get();
            AppHarness.idleUntil(() -> main.findViewById(R.id.vp_main) != null);
            shadowOf(main.getPackageManager()).installPackage(whatsApp);
            ActivityNavigator.openH5(main, HttpManager.getPageUrl(2), "Billboard");
            h5 = Robolectric.buildActivity(H5Activity.class, shadowOf(main).getNextStartedActivity()).setup();
            WebView web = h5.get().findViewById(R.id.wv);
            WebViewJsBridge js = (WebViewJsBridge) shadowOf(web).getJavascriptInterface("MiroRoJS");
            js.showShare("http://127.0.0.1/h5/billboard.htm?week=1", "Weekly billboard");
            AppHarness.idle(200);
            View button = h5.get().findViewById(R.id.right_img);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            Intent open = null;
            long end = System.nanoTime() + 20_000_000_000L;
            while ((open == null || open.getComponent() == null) && System.nanoTime() < end) {
                AppHarness.idle(100);
                open = shadowOf(h5.get()).getNextStartedActivity();
            }
            assertEquals(Activity_DesktopShare.class.getName(), open.getComponent().getClassName());

            sheet = Robolectric.buildActivity(Activity_DesktopShare.class, open).setup();
            RecyclerView list = sheet.get().findViewById(R.id.rv_share_list);
            list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 360, 640);
            String text = AppHarness.visibleText(list);
            assertTrue(text, text.contains(sheet.get().getString(R.string.share_whatsapp)));
            View whatsAppItem = null;
            assertEquals(list.getAdapter().getItemCount(), list.getChildCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                assertTrue(text, AppHarness.visibleText(list.getChildAt(i)).length() > 0); // no blank tile
                if (AppHarness.visibleText(list.getChildAt(i)).contains(sheet.get().getString(R.string.share_whatsapp))) {
                    whatsAppItem = list.getChildAt(i).findViewById(R.id.rl_share);
                }
            }
            whatsAppItem.performClick();
            Store store = AppHarness.server().store();
            AppHarness.idleUntil(() -> { synchronized (store) { return store.events.stream().anyMatch(e -> "share".equals(e.get("kind"))); } });
            assertTrue(sheet.get().isFinishing());
            List<Platform.ShareParams> shared = ShareSDK.shared;
            Map<String, Object> sent = shared.get(shared.size() - 1).toMap();
            assertEquals(WhatsApp.NAME, sent.get("platform"));
            assertTrue(String.valueOf(sent), String.valueOf(sent.get("text")).contains("billboard.htm?week=1"));
            Map<String, String> last = null;
            synchronized (store) {
                for (Map<String, String> e : store.events) {
                    if ("share".equals(e.get("kind"))) {
                        last = e;
                    }
                }
            }
            assertEquals("2", last.get("sourceId"));
        } finally {
            if (sheet != null) {
                sheet.pause().stop().destroy();
            }
            if (h5 != null) {
                h5.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
