package com.meldavel.drarero.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.activity.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import release.AppHarness;
import server.Store;

/** J25: settings from the Mine tab: Wi-Fi only, push settings page, about page, logout. */
@RunWith(RobolectricTestRunner.class)
public class Activity_SettingsTest {

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */

    /** Clicks the settings row whose title is {@code title}. */
    static void clickRow(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppHarness.visibleText(row).contains(title)) {
                list.performItemClick(row, list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in\n" + AppHarness.visibleText(list));
    }

    /** Opens Settings from the "me" tab, its rows laid out so that clickRow finds them. */
    static ActivityController<Activity_Settings> openSettings(MiroRoTV main) {
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
        AppHarness.idle(1000);
        main.findViewById(R.id.rl_settings).performClick();
        ActivityController<Activity_Settings> settings = Robolectric.buildActivity(Activity_Settings.class, shadowOf(main).getNextStartedActivity()).setup();
        settings.get().findViewById(R.id.setting_list).layout(0, 0, 360, 2000);
        return settings;
    }

    @Test
    public void settingsTogglesWifiOnlySavesPushFlagsAndLogsOut() throws Exception {
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<Activity_Settings> settings = null;
        try {
            MiroRoTV main = launcher.get();
            AppHarness.idleUntil(() -> main.findViewById(R.id.vp_main) != null);
            settings = openSettings(main);
            Activity_Settings s = settings.get();
            ListView list = s.findViewById(R.id.setting_list);

            boolean wifiOnly = PrefsManager.getInstance().onlyWifi;
            clickRow(list, s.getString(R.string.str_setting_wlan));
            assertEquals(!wifiOnly, PrefsManager.getInstance().onlyWifi);

            clickRow(list, s.getString(R.string.str_setting_about));
            Intent about = shadowOf(s).getNextStartedActivity();
            assertEquals(H5Activity.class.getName(), about.getComponent().getClassName());

            clickRow(list, s.getString(R.string.str_settings_subnotify));
            ActivityController<Activity_Common> push = Robolectric.buildActivity(Activity_Common.class,
                    shadowOf(s).getNextStartedActivity()).setup();
            ListView pushRows = push.get().findViewById(R.id.lv_list);
            AppHarness.idleUntil(() -> AppHarness.visibleText(pushRows).contains("Bob"));
            View row = null;
            for (int i = 0; i < pushRows.getChildCount() && row == null; i++) {
                if (AppHarness.visibleText(pushRows.getChildAt(i)).contains("Bob")) {
                    row = pushRows.getChildAt(i);
                }
            }
            assertNotNull("followed streamer listed", row);
            row.findViewById(R.id.btn_toggle).performClick();
            push.pause().stop().destroy();
            Store store = AppHarness.server().store();
            AppHarness.idleUntil(() -> { synchronized (store) { return !store.user(10001).pushConfigs.isEmpty(); } });
            synchronized (store) {
                assertTrue(store.user(10001).pushConfigs, store.user(10001).pushConfigs.contains("\"10002\":false"));
            }

            clickRow(list, s.getString(R.string.exit_login));
            AppHarness.idleUntil(() -> !LoginManager.getInstance().hasUser());
            assertFalse(LoginManager.getInstance().hasUser());
        } finally {
            if (settings != null) {
                settings.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }

    @Test
    public void pushListLoadsNextPageAndAFailedLoadDoesNotRetryAtOnce() throws Exception {
        Store store = AppHarness.server().store();
        Store.User alice = store.user(10001);
        for (long uid = 20001; uid <= 20023; uid++) {  // with Bob, 24 followed: page 20 + 4
            Store.User u = new Store.User();
            u.uid = uid;
            u.username = u.nickname = "Star" + uid;
            synchronized (store) { store.users.put(uid, u); alice.following.add(uid); }
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = launcher.get();
            Activity_Settings s = openSettings(main).get();
            clickRow(s.findViewById(R.id.setting_list), s.getString(R.string.str_settings_subnotify));
            Activity_Common push = Robolectric.buildActivity(Activity_Common.class, shadowOf(s).getNextStartedActivity()).setup().get();
            ListView pushRows = push.findViewById(R.id.lv_list);
            AppHarness.idleUntil(() -> AppHarness.visibleText(pushRows).contains("Bob"));

            shadowOf(cm).setActiveNetworkInfo(null);
            ShadowToast.reset();
            pushRows.setSelection(pushRows.getCount() - 1);  // to the bottom: load-more fails, no network
            for (int i = 0; i < 3; i++) {  // later layout passes (an avatar arriving, ...) must not retry on their own
                AppHarness.idle(500);
                pushRows.requestLayout();
            }
            AppHarness.idle(500);
            assertEquals("no-network toasts", 1, ShadowToast.shownToastCount());
            assertEquals(push.getString(R.string.s_no_available_network), ShadowToast.getTextOfLatestToast());

            shadowOf(cm).setActiveNetworkInfo(online);
            pushRows.setSelection(pushRows.getCount() - 1);
            ListAdapter rows = ((HeaderViewListAdapter) pushRows.getAdapter()).getWrappedAdapter();
            AppHarness.idleUntil(() -> rows.getCount() == 24);
            assertEquals("followed users listed", 24, rows.getCount());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
            synchronized (store) {
                for (long uid = 20001; uid <= 20023; uid++) { store.users.remove(uid); alice.following.remove(uid); }
            }
            launcher.pause().stop().destroy();
        }
    }
}
