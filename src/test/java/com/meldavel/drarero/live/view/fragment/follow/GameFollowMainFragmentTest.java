package com.meldavel.drarero.live.view.fragment.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import server.Store;

/** J18: the follow tab lists the followed friend, recommended rooms and his timeline; like goes to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GameFollowMainFragmentTest {

    @Test
    public void followTabShowsFollowedFriendAndLikesHisTimeline() throws Exception {
        Store.Timeline bobs = AppHarness.server().store().timelines.get(402L);
        bobs.likes.remove(10001L);
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV activity = controller.get();
            ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(1);
            AppHarness.idle(2000);
            View root = null;
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof GameFollowMainFragment) {
                    root = f.getView();
                }
            }
            View tab = root;
            AppHarness.idleUntil(() -> AppHarness.visibleText(tab).contains("Bob"));
            String text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("Bob"));
            // the header counts Bob's post, newer than Alice's last read of the flow (none yet)
            assertTrue(text, text.contains(activity.getString(R.string.str_follow_recommend_hint, 1)));
            assertEquals(View.VISIBLE, root.findViewById(R.id.follow_ll_more_friends).getVisibility());

            TextView like = root.findViewById(R.id.tv_like);
            long before = bobs.likes.size();
            assertEquals(String.valueOf(before), like.getText().toString());
            like.performClick();
            AppHarness.idleUntil(() -> bobs.likes.contains(10001L));
            AppHarness.idle(500);
            assertTrue(bobs.likes.contains(10001L));
            assertEquals(String.valueOf(before + 1), like.getText().toString());
            assertTrue(like.isSelected());
        } finally {
            bobs.likes.remove(10001L);
            controller.pause().stop().destroy();
        }
    }
}
