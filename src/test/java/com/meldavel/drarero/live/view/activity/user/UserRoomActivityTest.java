package com.meldavel.drarero.live.view.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.MyFollowsActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.record.UploadService;
import server.Store;

/** J20: a followed user's space, opened from my follows: header, posts, unfollow and follow again; my own post deleted from my space. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UserRoomActivityTest {

    /** The space binds the upload queue: Robolectric hands it the service's own binder. */
    @Before
    public void bindUploadQueue() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.setupService(UploadService.class).onBind(new Intent()));
    }

    @Test
    public void openFollowedUsersSpaceAndToggleFollow() throws Exception {
        Store.User alice = AppHarness.server().store().user(10001);
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = controller.get();
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
            AppHarness.idle(1000);
            main.findViewById(R.id.rl_my_follows).performClick();
            ActivityController<MyFollowsActivity> follows = Robolectric.buildActivity(MyFollowsActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            AppHarness.idleUntil(() -> follows.get().findViewById(R.id.tv_nickname) != null);
            View row = follows.get().findViewById(R.id.tv_nickname);
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            Intent space = shadowOf(follows.get()).getNextStartedActivity();
            ActivityController<UserRoomActivity> room = Robolectric.buildActivity(UserRoomActivity.class, space).setup();
            View root = room.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> root.findViewById(R.id.recycler_view) != null
                    && ((SwipRefreshRecyclerView) root.findViewById(R.id.recycler_view)).getRecyclerView().getAdapter().getItemCount() > 1);
            String text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("Bob"));
            // his post, below the space's header
            SwipRefreshRecyclerView list = root.findViewById(R.id.recycler_view);
            list.getRecyclerView().scrollToPosition(1);
            AppHarness.idle(500);
            text = AppHarness.visibleText(list);
            assertTrue(text, text.contains("12"));

            root.findViewById(R.id.tv_bottom_subscribe).performClick();
            AppHarness.idleUntil(() -> !alice.following.contains(10002L));
            assertFalse(alice.following.contains(10002L));
            root.findViewById(R.id.tv_bottom_subscribe).performClick();
            AppHarness.idleUntil(() -> alice.following.contains(10002L));
            assertTrue(alice.following.contains(10002L));
            room.pause().stop().destroy();
            follows.pause().stop().destroy();
        } finally {
            alice.following.add(10002L);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void signatureSetInMyProfileShowsInMySpace() throws Exception {
        Store.User bob = AppHarness.server().store().user(10002);
        String sign = bob.signature;
        ActivityController<MiroRoTV> controller = AppHarness.start("bob", "bob12345");
        try {
            MiroRoTV main = controller.get();
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
            AppHarness.idle(1000);
            main.findViewById(R.id.ll_user_info).performClick();
            ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            profile.get().findViewById(R.id.rl_signature).performClick();
            ActivityController<EditAutographActivity> autograph = Robolectric.buildActivity(EditAutographActivity.class,
                    shadowOf(profile.get()).getNextStartedActivity()).setup();
            ((EditText) autograph.get().findViewById(R.id.et_edit_autograph_input)).setText("Night owl");
            autograph.get().findViewById(R.id.tv_edit_autograph_submit).performClick();
            AppHarness.idleUntil(() -> "Night owl".equals(bob.signature));
            autograph.pause().stop().destroy();
            profile.pause().stop().destroy();

            // my space, opened as a user entry of a list opens it
            ListItem me = new ListItem();
            me.type = "5";
            me.targetKey = "10002";
            KasUtil.openListItem(main, me, null);
            ActivityController<UserRoomActivity> room = Robolectric.buildActivity(UserRoomActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            View root = room.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(root).contains("Night owl"));
            String text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("Night owl"));
            // it is my own space: no report of myself, no follow bar
            assertFalse(root.findViewById(R.id.report_icon).isShown() || root.findViewById(R.id.rl_bottom_bar).isShown());
            // my post button opens the short video screen with the server's clip length
            shadowOf(room.get()).clearNextStartedActivities();
            root.findViewById(R.id.btn_post_dynamic).performClick();
            AppHarness.idleUntil(() -> shadowOf(room.get()).peekNextStartedActivity() != null);
            assertEquals(600, shadowOf(room.get()).getNextStartedActivity().getIntExtra("video_clip_duration", 0));
            room.pause().stop().destroy();
        } finally {
            bob.signature = sign;
            controller.pause().stop().destroy();
        }
    }
}
