package com.meldavel.drarero.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.BillBoardListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import release.AppHarness;
import server.Store;

/** The favourite-games page (Activity_Common type 6): game ovals, recommended rooms of the picked games, following their hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class View_FavoriteSetTest {

    /** The shown oval whose game is {@code title}. */
    private static View oval(View v, String title) {
        if (v.getVisibility() == View.VISIBLE && v.getTag() instanceof BillBoardListItem
                && title.equals(((BillBoardListItem) v.getTag()).title)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = oval(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pickGamesThenFollowRecommendedHosts() throws Exception {
        Store store = AppHarness.server().store();
        Store.User alice = store.user(10001);
        synchronized (store) {
            // her own room and followed Bob's are not recommended to her: unfollow Bob, Carol goes live in MOBA Legends
            alice.following.remove(10002L);
            Store.Room carol = store.room(20003);
            carol.live = true;
            carol.gameId = "1";
            carol.gameName = "MOBA Legends";
        }
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        try {
            Intent i = new Intent(launcher.get(), Activity_Common.class);
            i.putExtra("mParameter", "{\"" + Activity_Common.KEY_PARAM1 + "\":\"" + Activity_Common.TYPE_FAVORITE + "\"}");
            Activity_Common page = Robolectric.buildActivity(Activity_Common.class, i).setup().get();
            View root = page.getWindow().getDecorView();
            AppHarness.idleUntil(() -> oval(root, "Street Racer") != null);
            String text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("MOBA Legends") && text.contains("Street Racer") && text.contains("Puzzle Town"));
            AppHarness.screenshot(page, "favorite-games");

            for (String game : new String[]{"MOBA Legends", "Street Racer", "MOBA Legends"}) {
                AppHarness.idleUntil(() -> oval(root, game) != null);
                oval(root, game).performClick();
            }
            ListView list = page.findViewById(R.id.lv_list);
            AppHarness.idleUntil(() -> AppHarness.visibleText(list).contains("Host: Carol"));
            text = AppHarness.visibleText(list);
            assertTrue(text, text.contains("\nBob\n") && text.contains("Host: Bob") && text.contains("\nCarol\n"));
            assertFalse(text, text.contains("Alice"));
            AppHarness.screenshot(page, "favorite-rooms");

            int rows = list.getAdapter().getCount() - list.getHeaderViewsCount();
            for (int p = 1; p <= rows; p++) {
                list.performItemClick(list.getChildAt(p), p, p);
            }
            page.findViewById(R.id.add_btn).performClick();
            assertEquals("Please select at least one", ShadowToast.getTextOfLatestToast());
            list.performItemClick(list.getChildAt(1), 1, 1);
            list.performItemClick(list.getChildAt(2), 2, 2);
            page.findViewById(R.id.add_btn).performClick();
            AppHarness.idleUntil(page::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            synchronized (store) {
                assertTrue(alice.following.contains(10002L) && alice.following.contains(10003L));
            }
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
