package tv.miroro.record.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import com.meldavel.drarero.live.MiroRoTV;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import release.AppHarness;
import server.Store;
import tv.miroro.record.R;
import tv.miroro.record.TestMedia;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.ui.recordlauncher.RecordLauncherActivity;

/** J39: the anchor-verify page opens signed, its MiroRoJS bridge uploads an ID card and opens the country picker. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void signedPageUploadsIdCardAndPicksCountry() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            RecordLauncherActivity launcher = Robolectric.buildActivity(RecordLauncherActivity.class).setup().get();
            launcher.findViewById(R.id.csrec_gif_no_auth).performClick();
            WebViewActivity page = open(shadowOf(launcher));
            String url = shadowOf((WebView) page.findViewById(R.id.csrec_webview)).getLastLoadedUrl();
            assertTrue(url, url.contains("/anchor/verify/process.htm?_") && url.contains("_appkey=GLRecAndroid") && url.contains("_wsign="));
            assertTrue(served(url));
            assertTrue("no token for the app's own page", url.contains("token=" + AppPreferences.getInstance().getToken() + "&"));
            // a page the first one opens, with a query of its own
            page.switchView("innerH5", "{\"url\":\"" + AppHarness.server().baseUrl() + "h5/anchor/verify/process.htm?step=2&from=app\"}");
            String inner = shadowOf((WebView) open(shadowOf(page)).findViewById(R.id.csrec_webview)).getLastLoadedUrl();
            assertTrue(inner, inner.contains("process.htm?step=2&from=app&") && inner.indexOf("from=") == inner.lastIndexOf("from=") && served(inner));

            File card = new File(Environment.getExternalStorageDirectory(), "DCIM/card.png");
            card.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(card)) {
                Bitmap.createBitmap(80, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            TestMedia.install();
            Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
            TestMedia.put(picked, MediaStore.Images.Media.DATA, card.getPath());
            page.switchView("upload", "{\"path\":\"jellyfish/idcard/10001\",\"targetKey\":\"10001\",\"type\":3,\"index\":1}");
            ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
            AppHarness.idleUntil(() -> AppHarness.server().store().uploads.values().stream().anyMatch(u -> "3".equals(u.type)));
            Store.Upload stored = null;
            for (Store.Upload u : AppHarness.server().store().uploads.values()) {
                if (u.key.contains("idcard_10001") && "3".equals(u.type)) {
                    stored = u;
                }
            }
            assertNotNull("ID card not uploaded and reported", stored);
            assertArrayEquals(Files.readAllBytes(card.toPath()), stored.bytes);

            page.switchView("countryCode", "{\"type\":\"Phone\"}");
            Intent countryIntent = shadowOf(page).getNextStartedActivity();
            Rec_Activity_Country countries = Robolectric.buildActivity(Rec_Activity_Country.class, countryIntent).setup().get();
            ((EditText) countries.findViewById(R.id.country_et_search)).setText("Hong");
            ListView list = countries.findViewById(R.id.country_lv_list);
            assertEquals(1, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertTrue(countries.isFinishing());
            WebViewActivity again = open(shadowOf(countries));
            String next = shadowOf((WebView) again.findViewById(R.id.csrec_webview)).getLastLoadedUrl();
            assertTrue(next, next.contains("/anchor/verify/process.htm?") && next.contains("countryName=Hong%20Kong&") && next.contains("countryCode=852&"));
            assertTrue(served(next));
        } finally {
            main.pause().stop().destroy();
        }
    }

    private static WebViewActivity open(ShadowActivity from) {
        Intent intent = from.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** Asks the stand-in server for the page as the web view would: it checks the page's signature. */
    private static boolean served(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String body = response.body().string();
            return response.isSuccessful() && body.contains("Stand-in page");
        }
    }
}
