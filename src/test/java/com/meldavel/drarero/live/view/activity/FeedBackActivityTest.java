package com.meldavel.drarero.live.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.ActivityNavigator;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import release.AppHarness;
import server.Store;

/** J26: feedback from the Mine tab reaches api/feedback/add; the network diagnosis runs and copies its report. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */

    @Test
    public void feedbackFromMineTabIsStoredAndDiagnosisReportIsCopied() throws Exception {
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = launcher.get();
            AppHarness.idleUntil(() -> main.findViewById(R.id.vp_main) != null);
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
            AppHarness.idle(1000);
            main.findViewById(R.id.rl_feedback).performClick();
            ActivityController<FeedBackActivity> fb = Robolectric.buildActivity(FeedBackActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            String content = "Stream stutters " + System.nanoTime();
            ((EditText) fb.get().findViewById(R.id.et_feed_back_content)).setText(content);
            ((EditText) fb.get().findViewById(R.id.et_feed_back_contact)).setText("alice@example.com");
            fb.get().findViewById(R.id.tv_commit_button).performClick();
            AppHarness.idleUntil(fb.get()::isFinishing);
            assertTrue(fb.get().isFinishing());
            Store store = AppHarness.server().store();
            Map<String, String> last;
            synchronized (store) {
                last = store.feedback.get(store.feedback.size() - 1);
            }
            assertEquals(content, last.get("content"));
            assertEquals("alice@example.com", last.get("contact"));
            assertEquals("10001", last.get("uid"));
            fb.pause().stop().destroy();

            ActivityNavigator.openNetDiagnose(main);
            Intent next = shadowOf(main).getNextStartedActivity();
            ActivityController<NetDiagnoseActivity> nd = Robolectric.buildActivity(NetDiagnoseActivity.class, next).setup();
            TextView button = nd.get().findViewById(R.id.tv_net_diagnose);
            button.performClick();
            TextView result = nd.get().findViewById(R.id.tv_result);
            AppHarness.idleUntil(() -> result.getText().toString().matches("(?s).*(Diagnosis finished|failed|Not connected).*\\n?"));
            Thread.sleep(600); // the stand-in's finish arrives just after its last line; the button ignores a click within 500 ms
            AppHarness.idle(1000);
            assertEquals(nd.get().getString(R.string.str_copy_result), button.getText().toString());
            assertTrue(result.getText().toString(), result.getText().toString().contains("User id: 10001"));
            button.performClick();
            ClipboardManager cm = (ClipboardManager) nd.get().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(result.getText().toString(), cm.getPrimaryClip().getItemAt(0).getText().toString());
            nd.pause().stop().destroy();
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
