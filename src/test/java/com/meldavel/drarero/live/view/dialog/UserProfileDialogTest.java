package com.meldavel.drarero.live.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import server.Store;

/** J20: the profile card, opened from a post author's avatar: the user's card, follow from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UserProfileDialogTest {

    @Test
    public void cardFromPostAuthorShowsHimAndFollows() throws Exception {
        Store.User bob = AppHarness.server().store().user(10002);
        bob.following.remove(10001L);
        ActivityController<MiroRoTV> controller = AppHarness.start("bob", "bob12345");
        try {
            MiroRoTV main = controller.get();
            ListItem post = new ListItem();
            post.type = "8";
            post.targetKey = "401";
            KasUtil.openListItem(main, post, null);
            ActivityController<DynamicsDetailActivity> detail = Robolectric.buildActivity(DynamicsDetailActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            View root = detail.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(root).contains("Won three in a row"));
            root.findViewById(R.id.iv_avatar).performClick();
            AppHarness.idle(500);
            DialogFragment card = (DialogFragment) detail.get().getSupportFragmentManager().findFragmentByTag("profile");
            View cardView = card.getDialog().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(cardView).contains("Playing every night"));
            String text = AppHarness.visibleText(cardView);
            assertTrue(text, text.contains("Alice") && text.contains("Playing every night"));

            TextView follow = cardView.findViewById(R.id.tv_profile_follow);
            follow.performClick();
            AppHarness.idleUntil(() -> bob.following.contains(10001L));
            AppHarness.idle(500);
            assertTrue(bob.following.contains(10001L));
            assertEquals(detail.get().getString(R.string.like_already), follow.getText().toString());
            detail.pause().stop().destroy();
        } finally {
            bob.following.remove(10001L);
            controller.pause().stop().destroy();
        }
    }
}
