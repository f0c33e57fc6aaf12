package com.meldavel.drarero.live.widget.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.player.VideoPlayerTest;
import com.meldavel.drarero.live.view.activity.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.meldavel.drarero.live.player.Until;
import release.AppHarness;
import server.Store;

/**
 * J13: bob (50 coins, two horns in his pocket) opens the gift panel in alice's room, sends a rose,
 * uses a horn, and is sent to recharge when a rocket costs more than he has (code 1027).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NormalGiftViewPTest {

    /** Taps the item named {@code name} on the panel's current page. */
    private static void pick(NormalGiftViewP panel, String name) {
        ViewPager pager = panel.findViewById(R.id.gift_kasvp);
        RecyclerView list = ((View) panel.giftViews.get(pager.getCurrentItem())).findViewById(R.id.gift_rl);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.gift_name);
            if (name.equals(label.getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void sendGiftUseItemAndRechargeWhenCoinsRunShort() {
        Store store = AppHarness.server().store();
        Store.User bob = store.user(10002);
        long coins = bob.coins;
        int horns = bob.pockets.get(0).count;
        long roomPoints = store.rooms.get(20001L).giftPoints;
        ActivityController<MiroRoTV> launcher = AppHarness.start("bob", "bob12345");
        ActivityController<VideoPlayer> player = null;
        try {
            player = VideoPlayerTest.openRoom(launcher.get(), "20001", "Alice plays MOBA");
            VideoPlayer vp = player.get();
            AppHarness.idle(2000);
            vp.findViewById(R.id.btn_gift).performClick();
            AppHarness.idle(2000);
            NormalGiftViewP panel = vp.findViewById(R.id.normalGiftViewP);
            TextView balance = panel.findViewById(R.id.tvMyMiroRoBi);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertEquals(vp.getString(R.string.str_miroro_coin, coins), balance.getText().toString());
            // the panel opens above the chat bar, each gift with its price
            int[] sendAt = new int[2];
            int[] barAt = new int[2];
            panel.findViewById(R.id.btn_present).getLocationInWindow(sendAt);
            vp.findViewById(R.id.btn_gift).getLocationInWindow(barAt);
            assertTrue(sendAt[1] < barAt[1] && barAt[1] + vp.findViewById(R.id.btn_gift).getHeight() <= vp.getWindow().getDecorView().getHeight());
            assertTrue(AppHarness.visibleText(panel), AppHarness.visibleText(panel).contains("Rose\n10\nRocket\n200\n"));

            pick(panel, "Rose");
            panel.findViewById(R.id.btn_present).performClick();
            String left = vp.getString(R.string.str_miroro_coin, coins - 10);
            assertTrue(Until.done(() -> left.equals(balance.getText().toString())));
            assertEquals(coins - 10, bob.coins);
            assertEquals(roomPoints + 10, store.rooms.get(20001L).giftPoints);

            ((ViewPager) panel.findViewById(R.id.gift_kasvp)).setCurrentItem(1);
            pick(panel, "Horn");
            panel.findViewById(R.id.btn_present).performClick();
            assertTrue(AppHarness.visibleText(panel), Until.done(() -> AppHarness.visibleText(panel).contains("Horn\n" + (horns - 1))));
            assertEquals(horns - 1, bob.pockets.get(0).count);

            ((ViewPager) panel.findViewById(R.id.gift_kasvp)).setCurrentItem(0);
            pick(panel, "Rocket");
            panel.findViewById(R.id.btn_present).performClick();
            assertTrue(Until.done(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            assertEquals(coins - 10, bob.coins);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.zues_sweet_confirm).performClick();
            Intent recharge = shadowOf(vp).getNextStartedActivity();
            assertEquals(H5Activity.class.getName(), recharge.getComponent().getClassName());
            assertTrue(String.valueOf(recharge.getExtras()), String.valueOf(recharge.getExtras()).contains("pay"));
        } finally {
            if (player != null) {
                player.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
