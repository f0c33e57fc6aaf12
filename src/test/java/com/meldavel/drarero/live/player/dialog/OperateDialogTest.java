package com.meldavel.drarero.live.player.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.player.Until;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import server.Store;

/** J16: a user's card (tapped in a video's panel) reports that user with the reason picked in the sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OperateDialogTest {

    @Test
    public void cardReportsItsUserWithTheReason() {
        Store store = AppHarness.server().store();
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<VideoPlayer> player = null;
        try {
            ListItem item = new ListItem();
            item.type = "3";
            item.targetKey = "402";
            KasUtil.handleListItemClick(launcher.get(), item, KasUtil.toJsonObject("_fromView", "1"), "1", "3");
            player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
            VideoPlayer vp = player.get();
            assertTrue(Until.done(() -> AppHarness.visibleText(vp.getWindow().getDecorView()).contains("Bob  ")));

            // the author's avatar opens his card; its report entry opens the sheet of reasons
            vp.findViewById(R.id.iv_avatar).performClick();
            assertTrue(Until.done(() -> {
                DialogFragment card = (DialogFragment) vp.getSupportFragmentManager().findFragmentByTag("profile");
                return card != null && card.getDialog() != null
                        && AppHarness.visibleText(card.getDialog().getWindow().getDecorView()).contains(vp.getString(R.string.profile_report));
            }));
            DialogFragment card = (DialogFragment) vp.getSupportFragmentManager().findFragmentByTag("profile");
            card.getDialog().findViewById(R.id.tv_profile_manage).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            ViewGroup reasons = sheet.findViewById(R.id.ll_report_content);
            reasons.getChildAt(1).performClick();
            AppHarness.idle(500);
            int reports = store.reports.size();
            ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
            assertTrue(Until.done(() -> store.reports.size() > reports));
            Map<String, String> last = store.reports.get(store.reports.size() - 1);
            assertEquals("10002", last.get("reportedUid"));
            assertEquals("2", last.get("type"));
            assertEquals("10001", last.get("reporter"));
        } finally {
            if (player != null) {
                player.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
