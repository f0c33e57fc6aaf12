package com.meldavel.drarero.live.view.activity;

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

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.FacebookLoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.ui.View_UserPhoneLoginTest;
import com.meldavel.drarero.live.view.dialog.RecommendFriendDialog;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.dialog.SignDialogTest;
import com.meldavel.drarero.live.widget.SubscribeButton;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import server.Store;

/** J19: my fans (follow back through the SubscribeButton), my follows, the follow tab's "more" list, a new user's recommended follows, Facebook friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FollowAndFansTest {

    @Test
    public void followBackAFanThenSeeHimInMyFollows() throws Exception {
        Store.User alice = AppHarness.server().store().user(10001);
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = controller.get();
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
            AppHarness.idle(1000);
            main.findViewById(R.id.rl_my_fans).performClick();
            ActivityController<MyFansActivity> fans = Robolectric.buildActivity(MyFansActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            View fansRoot = fans.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(fansRoot).contains("Carol"));
            assertTrue(AppHarness.visibleText(fansRoot).contains("Carol"));
            SubscribeButton follow = fansRoot.findViewById(R.id.sb_follow_add);
            assertEquals(0, follow.getState());
            follow.performClick();
            AppHarness.idleUntil(() -> alice.following.contains(10003L));
            AppHarness.idle(500);
            assertTrue(alice.following.contains(10003L));
            assertEquals(2, follow.getState());
            fans.pause().stop().destroy();

            main.findViewById(R.id.rl_my_follows).performClick();
            ActivityController<MyFollowsActivity> follows = Robolectric.buildActivity(MyFollowsActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            AppHarness.idleUntil(() -> AppHarness.visibleText(follows.get().getWindow().getDecorView()).contains("Carol"));
            String text = AppHarness.visibleText(follows.get().getWindow().getDecorView());
            assertTrue(text, text.contains("Bob") && text.contains("Carol"));
            follows.pause().stop().destroy();

            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
            AppHarness.idle(1000);
            main.findViewById(R.id.tv_follow_more).performClick();
            Intent more = shadowOf(main).getNextStartedActivity();
            ActivityController<MoreFollowsActivity> live = Robolectric.buildActivity(MoreFollowsActivity.class, more).setup();
            AppHarness.idleUntil(() -> AppHarness.visibleText(live.get().getWindow().getDecorView()).contains("Bob"));
            text = AppHarness.visibleText(live.get().getWindow().getDecorView());
            assertTrue(text, text.contains("Bob"));
            live.pause().stop().destroy();
        } finally {
            alice.following.remove(10003L);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void facebookFriendsScreenListsFriendsAndFollows() throws Exception {
        Store.User bob = AppHarness.server().store().user(10002);
        bob.facebookId = "100000000000002";
        ActivityController<MiroRoTV> controller = View_UserPhoneLoginTest.startLoggedOut();
        try {
            MiroRoTV main = controller.get();
            main.findViewById(R.id.login_by_facebook).performClick();
            Store store = AppHarness.server().store();
            AppHarness.idleUntil(() -> store.tokens.get(HttpManager.token) != null && store.user(store.tokens.get(HttpManager.token)).facebookId != null);
            Store.User me = store.user(store.tokens.get(HttpManager.token));
            me.following.remove(10002L);
            FaceBookFriendsActivity.start(main);
            ActivityController<FaceBookFriendsActivity> friends = Robolectric.buildActivity(FaceBookFriendsActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            View root = friends.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(root).contains("Bob"));
            assertTrue(AppHarness.visibleText(root), AppHarness.visibleText(root).contains("Bob"));
            root.findViewById(R.id.follow_iv_click_follow).performClick();
            AppHarness.idleUntil(() -> me.following.contains(10002L));
            assertTrue(me.following.contains(10002L));
            friends.pause().stop().destroy();
        } finally {
            bob.facebookId = null;
            controller.pause().stop().destroy();
            // a later Facebook sign-in must be a new user again, and no session may log this one back in
            Long uid = AppHarness.server().store().tokens.get(HttpManager.token);
            if (uid != null) {
                AppHarness.server().store().user(uid).facebookId = null;
            }
            KasUtil.logout();
            FacebookLoginManager.getInstance().stopTracking();
        }
    }

    /** J19: a user new to the app (first Facebook sign-in) is offered recommended anchors, all ticked; follows all but the one unticked. */
    @Test
    public void newUserFollowsTheTickedRecommendations() throws Exception {
        SignDialogTest.grantStartupPermissions();
        ActivityController<MiroRoTV> launcher = View_UserPhoneLoginTest.startLoggedOut();
        try {
            MiroRoTV main = launcher.get();
            main.findViewById(R.id.login_by_facebook).performClick();
            AppHarness.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("MiroRoTV") != null);
            RecommendFriendDialog dialog = (RecommendFriendDialog) main.getSupportFragmentManager().findFragmentByTag("MiroRoTV");
            assertNotNull("recommendations offered", dialog);
            AppHarness.idle(500);
            String text = AppHarness.visibleText(dialog.getDialog().getWindow().getDecorView());
            assertTrue(text, text.contains("Alice") && text.contains("Bob") && text.contains("Carol"));
            for (int i = 0; i < dialog.recyclerView.getChildCount(); i++) {
                View row = dialog.recyclerView.getChildAt(i);
                if (AppHarness.visibleText(row).contains("Carol")) {
                    row.findViewById(R.id.recommend_rl).performClick();
                }
            }
            dialog.layout.performClick();
            Store.User me = AppHarness.server().store().user(AppHarness.server().store().tokens.get(HttpManager.token));
            AppHarness.idleUntil(() -> me.following.size() >= 2);
            assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(10001L, 10002L)), me.following);
            AppHarness.idleUntil(() -> !dialog.isAdded());
            assertFalse("closed on the server's answer", dialog.isAdded());
        } finally {
            launcher.pause().stop().destroy();
            // the next test logs a seed user in: no Facebook session may log this one back in
            KasUtil.logout();
            FacebookLoginManager.getInstance().stopTracking();
        }
    }

    /** J19: a pull refresh of the "more follows" list with no network ends the refresh instead of spinning on. */
    @Test
    public void pullRefreshWithNoNetworkEndsTheRefresh() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = controller.get();
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1);
            AppHarness.idle(1000);
            main.findViewById(R.id.tv_follow_more).performClick();
            ActivityController<MoreFollowsActivity> live = Robolectric.buildActivity(MoreFollowsActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            View root = live.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(root).contains("Bob"));
            root.getViewTreeObserver().dispatchOnDraw();
            shadowOf(cm).setActiveNetworkInfo(null);
            PtrRefreshRecyclerView list = live.get().mRecyclerView;
            list.startRefresh();
            assertTrue("the pull started a refresh", list.isRefreshing());
            AppHarness.idle(2000);
            assertFalse("refresh still spinning", list.isRefreshing());
            live.pause().stop().destroy();
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
            controller.pause().stop().destroy();
        }
    }
}
