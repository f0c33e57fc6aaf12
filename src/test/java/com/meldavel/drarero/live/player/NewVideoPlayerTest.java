package com.meldavel.drarero.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import release.AppHarness;
import server.Store;

/** J15: the timeline video detail shows the post and its comments; like, comment, share and report work. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewVideoPlayerTest {

    @Test
    public void detailLikesCommentsSharesAndReports() {
        Store store = AppHarness.server().store();
        Store.Timeline video = store.timelines.get(402L);
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<NewVideoPlayer> detail = null;
        try {
            // a post that is gone: its detail fails to load, and comment, share and like do nothing
            NewVideoPlayer.start(launcher.get(), "499", "1", "2");
            ActivityController<NewVideoPlayer> gone = Robolectric.buildActivity(NewVideoPlayer.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
            AppHarness.idle(3000);
            gone.get().findViewById(R.id.iv_edit).performClick();
            gone.get().findViewById(R.id.btn_share).performClick();
            gone.get().findViewById(R.id.btn_like).performClick();
            AppHarness.idle(500);
            assertTrue(gone.get().getSupportFragmentManager().findFragmentById(R.id.fl_fragment)
                    .getChildFragmentManager().findFragmentByTag("edit_comment") == null);
            gone.pause().stop().destroy();

            NewVideoPlayer.start(launcher.get(), "402", "1", "2");
            detail = Robolectric.buildActivity(NewVideoPlayer.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
            NewVideoPlayer page = detail.get();
            assertTrue(Until.done(() -> AppHarness.visibleText(page.getWindow().getDecorView()).contains("Bob\n")));
            assertTrue(AppHarness.visibleText(page.getWindow().getDecorView()).contains("12 plays"));

            // played, the video's pull QoS report (time to ready) reaches the server
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.videoUrl), new ShadowMediaPlayer.MediaInfo(60000, 0));
            TextureViewPlayer surface = page.findViewById(R.id.video_player_view);
            surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHarness.idle(100);
            page.findViewById(R.id.iv_video_play_icon).performClick();
            assertTrue(Until.done(() -> {
                synchronized (store) {
                    return store.events.stream().anyMatch(e -> "PLAY_SUCCESS".equals(e.get("eventName")));
                }
            }));

            page.findViewById(R.id.btn_like).performClick();
            assertTrue(Until.done(() -> video.likes.contains(10001L)));

            page.findViewById(R.id.iv_edit).performClick();
            AppHarness.idle(500);
            Fragment screen = page.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
            Dialog editor = ((DialogFragment) screen.getChildFragmentManager().findFragmentByTag("edit_comment")).getDialog();
            ((EditText) editor.findViewById(R.id.et_input)).setText("clean line");
            editor.findViewById(R.id.tv_btn_send).performClick();
            assertTrue(Until.done(() -> {
                synchronized (store) {
                    for (Store.Comment c : store.comments.values()) {
                        if (c.timelineId == 402 && c.uid == 10001 && "clean line".equals(c.content)) {
                            return true;
                        }
                    }
                }
                return false;
            }));
            assertTrue(Until.done(() -> AppHarness.visibleText(page.getWindow().getDecorView()).contains("clean line")));

            page.findViewById(R.id.btn_share).performClick();
            assertTrue(Until.done(() -> page.getSupportFragmentManager().findFragmentByTag("VideoShared") != null));

            // report: the sheet's report row opens the reasons; a reason, once confirmed, is sent
            page.findViewById(R.id.btn_more).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            ViewGroup reasons = sheet.findViewById(R.id.ll_report_content);
            assertTrue(reasons.isShown() && reasons.getChildCount() == 5);
            reasons.getChildAt(0).performClick();
            AppHarness.idle(500);
            int reports = store.reports.size();
            ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
            assertTrue(Until.done(() -> store.reports.size() > reports));
            Map<String, String> last = store.reports.get(store.reports.size() - 1);
            assertEquals("timeline", last.get("kind"));
            assertEquals("402", last.get("timelineId"));
            assertEquals("10001", last.get("reporter"));
        } finally {
            if (detail != null) {
                detail.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
