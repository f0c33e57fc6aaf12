package com.meldavel.drarero.live.view.fragment.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.database.HomeListCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import server.Store;

/** J06: the home tab shows the banner, notice, live rooms and videos of api/index. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeLiveFragmentTest {

    @Test
    public void homeListShowsLiveRoomsAndRefreshes() throws Exception {
        AppHarness.server().store().room(20002).live = true; // other tests may take Bob off air
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV activity = controller.get();
            HomeLiveFragment live = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeMainFragment) {
                    for (Fragment c : f.getChildFragmentManager().getFragments()) {
                        if (c instanceof HomeLiveFragment) {
                            live = (HomeLiveFragment) c;
                        }
                    }
                }
            }
            String text = AppHarness.visibleText(live.getView());
            // the seed's banner and notice, above the rooms
            assertTrue(text, text.contains("Weekend cup"));
            assertTrue(text, text.contains("Maintenance tonight at 02:00"));
            assertTrue(text, text.contains("Alice plays MOBA"));
            assertTrue(text, text.contains("Bob races"));
            assertFalse(text, text.contains("Carol's corner"));

            // Carol goes live: a refresh lists her room and the home.db cache keeps the new list.
            Store.Room carol = AppHarness.server().store().room(20003);
            carol.live = true;
            try {
                live.refreshData(true);
                AppHarness.idle(3000);
                text = AppHarness.visibleText(live.getView());
                assertTrue(text, text.contains("Carol's corner"));
                StringBuilder cached = new StringBuilder();
                for (PannelItem p : ((HomeListCache) HomeListCache.getInstance()).loadHomeList()) {
                    for (ListItem i : p.items) {
                        cached.append(i.name).append('\n');
                    }
                }
                assertTrue(cached.toString(), cached.toString().contains("Carol's corner"));
            } finally {
                carol.live = false;
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
