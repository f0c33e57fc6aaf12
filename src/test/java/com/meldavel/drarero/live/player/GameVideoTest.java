package com.meldavel.drarero.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;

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
            AppHarness.idle(4000);
            assertTrue(vp.getMediaPlayer().isPlaying());
            assertEquals(video.videoUrl, String.valueOf(vp.getMediaPlayer().getUri()));
            String text = screen(vp);
            assertTrue(text, text.contains("Bob  ") && text.contains("Drift lap") && text.contains("New record #NightRace#"));

            vp.findViewById(R.id.tv_like).performClick();
            AppHarness.idle(2000);
            assertTrue(video.likes.contains(10001L));

            vp.findViewById(R.id.tv_comment).performClick();
            assertEquals(View.VISIBLE, vp.findViewById(R.id.ll_edit_bar).getVisibility());
            ((EditText) vp.findViewById(R.id.et_input)).setText("what a drift");
            vp.findViewById(R.id.tv_btn_send).performClick();
            AppHarness.idle(3000);
            boolean stored = false;
            for (Store.Comment c : store.comments.values()) {
                stored |= c.timelineId == 402 && c.uid == 10001 && "what a drift".equals(c.content);
            }
            assertTrue(stored);
            assertTrue(screen(vp), screen(vp).contains("what a drift"));

            // alice follows bob: the button unfollows, then follows again
            vp.findViewById(R.id.subscribe_btn).performClick();
            AppHarness.idle(2000);
            assertTrue(!alice.following.contains(10002L));
            vp.findViewById(R.id.subscribe_btn).performClick();
            AppHarness.idle(2000);
            assertTrue(alice.following.contains(10002L));

            vp.findViewById(R.id.rl_right).performClick();
            AppHarness.idle(1000);
            Fragment game = vp.getSupportFragmentManager().findFragmentById(R.id.fl_player);
            DialogFragment dialog = (DialogFragment) game.getChildFragmentManager().findFragmentByTag("sendGiftdialog");
            dialog.getDialog().findViewById(R.id.ll_gift_01).performClick();
            AppHarness.idle(3000);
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
