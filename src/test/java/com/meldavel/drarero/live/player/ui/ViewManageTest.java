package com.meldavel.drarero.live.player.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.player.Until;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.activity.user.RoomInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import server.Store;

/** J16: the room owner adds a manager, bans viewers from chat and frees them (View_Manage). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ViewManageTest {

    /** Types into the latest alert's input and confirms it. */
    private static void answer(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.zues_sweet_input)).setText(input);
        }
        dialog.findViewById(R.id.zues_sweet_confirm).performClick();
    }

    private static View page(RoomInfoActivity screen, Class<?> type) {
        ViewPager pager = screen.findViewById(R.id.contribute_kasvp);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + type);
    }

    @Test
    public void ownerAddsManagerBansAndFrees() {
        Store.Room room = AppHarness.server().store().rooms.get(20001L);
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<RoomInfoActivity> info = null;
        try {
            ActivityNavigator.openRoomInfoByRoomId(launcher.get(), "20001");
            info = Robolectric.buildActivity(RoomInfoActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
            RoomInfoActivity screen = info.get();
            AppHarness.idle(2000);

            View managers = page(screen, View_Manager.class);
            managers.findViewById(R.id.btn_add).performClick();
            answer("Bob");
            assertTrue(Until.done(() -> room.managers.contains(10002L)));
            assertTrue(AppHarness.visibleText(managers), Until.done(() -> AppHarness.visibleText(managers).contains("Bob")));

            ((ViewPager) screen.findViewById(R.id.contribute_kasvp)).setCurrentItem(1);
            View blacklist = page(screen, View_BlackList.class);
            // an empty blacklist keeps its header: the owner bans the first user from it
            assertTrue(Until.done(() -> blacklist.findViewById(R.id.btn_add) != null && blacklist.findViewById(R.id.btn_add).isShown()));
            blacklist.findViewById(R.id.btn_add).performClick();
            answer("10002");
            assertTrue(AppHarness.visibleText(blacklist), Until.done(() -> AppHarness.visibleText(blacklist).contains("ID: 10002")));

            blacklist.findViewById(R.id.btn_add).performClick();
            answer("10003");
            assertTrue(Until.done(() -> room.banned.contains(10003L)));
            assertTrue(AppHarness.visibleText(blacklist), Until.done(() -> AppHarness.visibleText(blacklist).contains("ID: 10003")));

            blacklist.findViewById(R.id.tv_del).performClick();
            answer(null);
            assertTrue(Until.done(() -> !room.banned.contains(10002L)));
            assertTrue(AppHarness.visibleText(blacklist), Until.done(() -> !AppHarness.visibleText(blacklist).contains("ID: 10002")));
        } finally {
            if (info != null) {
                info.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
