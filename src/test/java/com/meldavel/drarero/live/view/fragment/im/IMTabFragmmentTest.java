package com.meldavel.drarero.live.view.fragment.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.activity.SystemMessageActivity;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsDetailActivity;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import server.Store;

/** J24: the message tab opens my system messages: the replies to my posts and who liked them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class IMTabFragmmentTest {

    private static Store.Message message(long id, String kind, String content) {
        Store.Message m = new Store.Message();
        m.id = id;
        m.kind = kind;
        m.toUid = 10001;
        m.fromUid = 10002;
        m.timelineId = 401;
        m.commentId = 501;
        m.content = content;
        m.createdTime = 1700000500000L;
        return m;
    }

    @Test
    public void messageTabShowsRepliesAndLikes() throws Exception {
        Store store = AppHarness.server().store();
        Store.Message reply = message(990101, "comment", "Teach me that combo");
        Store.Message like = message(990102, "like", "");
        store.messages.add(0, reply);
        store.messages.add(0, like);
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = controller.get();
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(2);
            AppHarness.idle(1500);
            main.findViewById(R.id.rl_system_message).performClick();
            ActivityController<SystemMessageActivity> messages = Robolectric.buildActivity(SystemMessageActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            View root = messages.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(root).contains("Won three in a row"));
            ViewPager pager = find(root);
            assertEquals(2, pager.getAdapter().getCount());
            String text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("Bob") && text.contains("Won three in a row"));
            // a tap on the liked post opens it
            View likePage = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
            ((PtrRefreshRecyclerView) likePage.findViewById(R.id.recycler_view)).getRecyclerView().getChildAt(0).performClick();
            Intent opened = shadowOf(messages.get()).getNextStartedActivity();
            assertEquals(DynamicsDetailActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals("401", opened.getStringExtra("timelineid"));

            pager.setCurrentItem(1, false);
            AppHarness.idleUntil(() -> AppHarness.visibleText(root).contains("Teach me that combo"));
            text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("Teach me that combo"));
            // reply to Bob's comment right in the list
            View replyPage = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
            replyPage.findViewById(R.id.iv_reply).performClick();
            ((EditText) replyPage.findViewById(R.id.et_input)).setText("Practice every day");
            replyPage.findViewById(R.id.tv_btn_send).performClick();
            AppHarness.idleUntil(() -> store.commentsOf(401).stream().anyMatch(c -> "Practice every day".equals(c.content)));
            Store.Comment sent = null;
            for (Store.Comment c : store.commentsOf(401)) {
                if (c.uid == 10001 && "Practice every day".equals(c.content)) {
                    sent = c;
                }
            }
            assertTrue(sent != null);
            store.comments.remove(sent.id);
            assertEquals(501, sent.replyId);
            messages.pause().stop().destroy();
        } finally {
            store.messages.remove(reply);
            store.messages.remove(like);
            controller.pause().stop().destroy();
        }
    }

    private static ViewPager find(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ViewPager p = find(((android.view.ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
