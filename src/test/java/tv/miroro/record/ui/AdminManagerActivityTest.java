package tv.miroro.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import release.AppHarness;
import server.Store;
import tv.miroro.record.R;
import tv.miroro.record.ui.admin.BannedFragment;
import tv.miroro.record.ui.admin.RoomAdminFragment;

/** J38: the room owner adds and removes an admin, and lets a banned user speak again. */
@RunWith(RobolectricTestRunner.class)
public class AdminManagerActivityTest {

    @Test
    public void addRemoveAdminAndFreeBannedUser() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        ActivityController<AdminManagerActivity> screen = null;
        try {
            Store.Room room = AppHarness.server().store().room(20001);
            room.managers.remove(10002L);
            room.banned.add(10002L);
            screen = Robolectric.buildActivity(AdminManagerActivity.class).setup();
            AdminManagerActivity activity = screen.get();
            AppHarness.idleUntil(() -> AppHarness.visibleText(activity.getWindow().getDecorView()).contains("Bob"));
            View admins = page(activity, RoomAdminFragment.class);
            View banned = page(activity, BannedFragment.class);
            assertTrue(AppHarness.visibleText(banned), AppHarness.visibleText(banned).contains("Bob"));
            assertFalse(AppHarness.visibleText(admins), AppHarness.visibleText(admins).contains("Bob"));

            ((EditText) activity.findViewById(R.id.csrec_edt_condition)).setText("Bob");
            activity.findViewById(R.id.csrec_btn_add).performClick();
            AppHarness.idleUntil(() -> AppHarness.visibleText(admins).contains("Bob"));
            assertTrue(room.managers.contains(10002L));
            assertTrue(AppHarness.visibleText(admins), AppHarness.visibleText(admins).contains("Bob"));
            assertTrue(AppHarness.visibleText(activity.findViewById(R.id.csrec_tabs)).contains("Admins (1/10)"));
            admins.findViewById(R.id.csrec_btn_release).performClick();
            AppHarness.idleUntil(() -> !AppHarness.visibleText(admins).contains("Bob"));
            assertFalse(room.managers.contains(10002L));
            assertFalse(AppHarness.visibleText(admins), AppHarness.visibleText(admins).contains("Bob"));

            ((ViewPager) activity.findViewById(R.id.csrec_vp)).setCurrentItem(1);
            AppHarness.idle(500);
            View row = null;
            for (View v : banned.getTouchables()) {
                if (v.getId() == R.id.csrec_btn_release) {
                    row = v;
                }
            }
            row.performClick();
            AppHarness.idle(500);
            confirm(activity);
            AppHarness.idleUntil(() -> !AppHarness.visibleText(banned).contains("Bob"));
            assertFalse(room.banned.contains(10002L));
            assertFalse(AppHarness.visibleText(banned), AppHarness.visibleText(banned).contains("Bob"));
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            main.pause().stop().destroy();
        }
    }

    private static View page(AdminManagerActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void confirm(AdminManagerActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof DialogFragment && child.getView() != null) {
                    child.getView().findViewById(R.id.tv_confirm_yes).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no confirm dialog");
    }
}
