package com.meldavel.drarero.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import server.Store;

/** J14: a game video tapped in a list plays; its bottom panel likes, comments, follows and rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GameVideoTest {

    private static String screen(VideoPlayer vp) {
        return AppHarness.visibleText(vp.getWindow().getDecorView());
    }

    private static Store.Comment commented(Store store, String text) {
        synchronized (store) {
            for (Store.Comment c : store.comments.values()) {
                if (c.timelineId == 402 && c.uid == 10001 && text.equals(c.content)) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void videoPlaysAndItsPanelLikesCommentsFollowsAndRewards() {
        Store store = AppHarness.server().store();
        Store.User alice = store.user(10001);
        Store.Timeline video = store.timelines.get(402L);
        long coins = alice.coins;
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<VideoPlayer> player = null;
        try {
            ListItem item = new ListItem();
            item.type = "3";
            item.targetKey = "402";
            item.name = "Drift lap";
            KasUtil.handleListItemClick(launcher.get(), item, KasUtil.toJsonObject("_fromView", "1"), "1", "3");
            Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
            player = Robolectric.buildActivity(VideoPlayer.class, intent).setup();
            VideoPlayer vp = player.get();
            assertTrue(Until.done(() -> vp.getMediaPlayer().isPlaying() && screen(vp).contains("Bob  ")));
            assertEquals(video.videoUrl, String.valueOf(vp.getMediaPlayer().getUri()));
            String text = screen(vp);
            assertTrue(text, text.contains("Bob  ") && text.contains("Drift lap") && text.contains("New record #NightRace#"));
            View category = vp.findViewById(R.id.timeline_category_bar).findViewById(R.id.tv_category_name);
            assertEquals("Street Racer", ((TextView) category).getText().toString());

            vp.findViewById(R.id.tv_like).performClick();
            assertTrue(Until.done(() -> video.likes.contains(10001L)));

            vp.findViewById(R.id.tv_comment).performClick();
            assertEquals(View.VISIBLE, vp.findViewById(R.id.ll_edit_bar).getVisibility());
            ((EditText) vp.findViewById(R.id.et_input)).setText("what a drift");
            vp.findViewById(R.id.tv_btn_send).performClick();
            assertTrue(Until.done(() -> commented(store, "what a drift") != null));
            EditText input = vp.findViewById(R.id.et_input);
            assertTrue(screen(vp), Until.done(() -> input.getText().length() == 0 && screen(vp).contains("what a drift")));
            // the comment's row shows the day and time it was written
            String written = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    .format(new Date(commented(store, "what a drift").createdTime));
            assertTrue(screen(vp), Pattern.compile("what a drift\n[^\n]*\n" + Pattern.quote(written)).matcher(screen(vp)).find());

            // alice follows bob: the button unfollows, then follows again
            vp.findViewById(R.id.subscribe_btn).performClick();
            assertTrue(Until.done(() -> !alice.following.contains(10002L)));
            AppHarness.idle(1000);
            vp.findViewById(R.id.subscribe_btn).performClick();
            assertTrue(Until.done(() -> alice.following.contains(10002L)));

            vp.findViewById(R.id.rl_right).performClick();
            AppHarness.idle(1000);
            Fragment game = vp.getSupportFragmentManager().findFragmentById(R.id.fl_player);
            DialogFragment dialog = (DialogFragment) game.getChildFragmentManager().findFragmentByTag("sendGiftdialog");
            dialog.getDialog().findViewById(R.id.ll_gift_01).performClick();
            assertTrue(Until.done(() -> video.rewards.containsKey(10001L)));
            assertEquals(Long.valueOf(70), video.rewards.get(10001L));
            assertEquals(coins - 70, alice.coins);
        } finally {
            if (player != null) {
                player.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
