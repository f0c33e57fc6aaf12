package com.meldavel.drarero.live.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.activity.game.GameActivity;
import com.meldavel.drarero.live.view.activity.game.GameCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;

/** J07: the list of a key (api/nav-list), the game category grid and the game filter (api/live-filter/index). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoListActivityTest {

    private static String text(Activity a) {
        return AppHarness.visibleText(a.getWindow().getDecorView());
    }

    private static void click(Activity a, String text) {
        com.meldavel.drarero.live.utils.ListItemRoutingTest.row(a.getWindow().getDecorView(), text).performClick();
        AppHarness.idle(3000);
    }

    @Test
    public void listCategoryAndFilterScreensShowTheirItems() throws Exception {
        AppHarness.server().store().room(20002).live = true; // other tests may take Bob off air
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        ActivityController<?> list = null;
        ActivityController<?> category = null;
        ActivityController<?> filter = null;
        try {
            MiroRoTV main = controller.get();
            click(main, "Live"); // the home list's "Live" header
            list = Robolectric.buildActivity(VideoListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            AppHarness.idle(3000);
            String text = text((Activity) list.get());
            assertTrue(text, text.contains("Alice plays MOBA"));
            assertTrue(text, text.contains("Bob races"));

            ActivityNavigator.openGameCategory(main, "category", "3", "11");
            category = Robolectric.buildActivity(GameCategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            AppHarness.idle(3000);
            Activity grid = (Activity) category.get();
            assertTrue(text(grid), text(grid).contains("Puzzle Town"));
            assertTrue(text(grid), text(grid).contains("1 live")); // Alice's room plays MOBA Legends
            click(grid, "Street Racer");
            Intent game = shadowOf(grid).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
            assertEquals("2", game.getStringExtra("targetKey"));

            ActivityNavigator.openFilterLive(main, FilterLiveActivity.TYPE_FILTER, "", "");
            filter = Robolectric.buildActivity(FilterLiveActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            AppHarness.idle(3000);
            Activity filtered = (Activity) filter.get();
            click(filtered, "Street Racer");
            text = text(filtered);
            assertTrue(text, text.contains("Bob races"));
            assertFalse(text, text.contains("Alice plays MOBA"));
            filtered.findViewById(R.id.filter_btn_show_category_grid).performClick();
            filtered.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw(); // the grid opens on its first draw
            AppHarness.idle(3000);
            filtered.findViewById(R.id.filter_btn_hide_category_grid).performClick();
            AppHarness.idle(3000);
            assertEquals(View.GONE, filtered.findViewById(R.id.v_gird_ext_bg).getVisibility());
        } finally {
            for (ActivityController<?> c : new ActivityController<?>[]{filter, category, list, controller}) {
                if (c != null) {
                    c.pause().stop().destroy();
                }
            }
        }
    }
}
