package com.meldavel.drarero.live.player.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.player.Until;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import server.Store;
import tv.miroro.record.UploadService;

/**
 * J16: a user's card (tapped in a video's panel) and a user's space report that user with the
 * reason picked in the sheet. One test: the app's Rx main-thread scheduler outlives a test's looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OperateDialogTest {

    @Test
    public void cardAndSpaceReportTheirUserWithTheReason() {
        Store store = AppHarness.server().store();
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.setupService(UploadService.class).onBind(new Intent()));
        ActivityController<VideoPlayer> player = null;
        ActivityController<UserRoomActivity> room = null;
        try {
            player = Robolectric.buildActivity(VideoPlayer.class, open(launcher.get(), "3", "402")).setup();
            VideoPlayer vp = player.get();
            assertTrue(Until.done(() -> AppHarness.visibleText(vp.getWindow().getDecorView()).contains("Bob  ")));
            // the author's avatar opens his card; its report entry opens the sheet of reasons
            vp.findViewById(R.id.iv_avatar).performClick();
            assertTrue(Until.done(() -> {
                DialogFragment card = (DialogFragment) vp.getSupportFragmentManager().findFragmentByTag("profile");
                return card != null && card.getDialog() != null
                        && AppHarness.visibleText(card.getDialog().getWindow().getDecorView()).contains(vp.getString(R.string.profile_report));
            }));
            ((DialogFragment) vp.getSupportFragmentManager().findFragmentByTag("profile")).getDialog()
                    .findViewById(R.id.tv_profile_manage).performClick();
            Map<String, String> sent = pickReason(store, 1);
            assertEquals("10002", sent.get("reportedUid"));
            assertEquals("2", sent.get("type"));
            assertEquals("10001", sent.get("reporter"));

            // his space: the report icon in its header
            room = Robolectric.buildActivity(UserRoomActivity.class, open(launcher.get(), "5", "10002")).setup();
            UserRoomActivity space = room.get();
            assertTrue(AppHarness.idleUntil(() -> space.findViewById(R.id.report_icon) != null && space.findViewById(R.id.report_icon).isShown()));
            space.findViewById(R.id.report_icon).performClick();
            sent = pickReason(store, 0);
            assertEquals("10002", sent.get("reportedUid"));
            assertEquals("1", sent.get("type"));
        } finally {
            if (room != null) {
                room.pause().stop().destroy();
            }
            if (player != null) {
                player.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }

    /** The screen a tapped list item of {@code type} opens (KasUtil builds the Intent). */
    private static Intent open(MiroRoTV launcher, String type, String key) {
        ListItem item = new ListItem();
        item.type = type;
        item.targetKey = key;
        KasUtil.handleListItemClick(launcher, item, KasUtil.toJsonObject("_fromView", "1"), "1", "3");
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** Picks reason {@code index} in the open sheet, confirms, and returns what reached the server. */
    private static Map<String, String> pickReason(Store store, int index) {
        ViewGroup reasons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_report_content);
        assertTrue(reasons.isShown());
        reasons.getChildAt(index).performClick();
        AppHarness.idle(500);
        int reports = store.reports.size();
        ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
        assertTrue(AppHarness.idleUntil(() -> store.reports.size() > reports));
        return store.reports.get(store.reports.size() - 1);
    }
}
