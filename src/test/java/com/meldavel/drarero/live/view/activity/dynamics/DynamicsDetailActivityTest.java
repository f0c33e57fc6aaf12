package com.meldavel.drarero.live.view.activity.dynamics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.activity.H5Activity;
import com.meldavel.drarero.live.view.activity.topic.TopicDetailActivity;
import com.meldavel.drarero.live.view.activity.topic.TopicListActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import server.Store;

/** J22: the topic list and a topic's posts; a user's posts; a post's detail: comment, like, delete the comment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DynamicsDetailActivityTest {

    /** The list row that shows {@code text}. */
    private static View rowOf(View root, String text) {
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void commentLikeAndDeleteFromATopicsPost() throws Exception {
        Store store = AppHarness.server().store();
        Store.Timeline post = store.timelines.get(401L);
        post.likes.remove(10002L);
        ActivityController<MiroRoTV> controller = AppHarness.start("bob", "bob12345");
        try {
            MiroRoTV main = controller.get();
            ActivityNavigator.openTopicDetail(main, "301", "#BestPlay#");
            ActivityController<TopicDetailActivity> topic = Robolectric.buildActivity(TopicDetailActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            AppHarness.idleUntil(() -> find(topic.get().getWindow().getDecorView(), "Won three in a row #BestPlay#") != null);
            View row = rowOf(topic.get().getWindow().getDecorView(), "Won three in a row #BestPlay#");
            assertEquals("MOBA Legends", ((TextView) row.findViewById(R.id.tv_category_name)).getText().toString());
            row.performClick();
            Intent detailIntent = shadowOf(topic.get()).getNextStartedActivity();
            ActivityController<DynamicsDetailActivity> detail = Robolectric.buildActivity(DynamicsDetailActivity.class, detailIntent).setup();
            View root = detail.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(root).contains("Nice!"));
            String text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("Won three in a row") && text.contains("Nice!"));
            AppHarness.screenshot(detail.get(), "post-detail");
            assertTrue(root.findViewById(R.id.photo_gallery).isShown() && ((ViewGroup) root.findViewById(R.id.photo_gallery)).getChildCount() == 1);
            // the post's category shows and opens the category page
            View category = root.findViewById(R.id.timeline_category_bar).findViewById(R.id.tv_category_name);
            assertEquals("MOBA Legends", ((TextView) category).getText().toString());
            ((View) category.getParent()).performClick();
            assertEquals("1", shadowOf(detail.get()).getNextStartedActivity().getStringExtra("categoryId"));

            ((EditText) root.findViewById(R.id.et_input)).setText("Well played");
            root.findViewById(R.id.tv_btn_send).performClick();
            AppHarness.idleUntil(() -> store.commentsOf(401).stream().anyMatch(c -> c.uid == 10002 && "Well played".equals(c.content)));
            AppHarness.idle(1000);
            Store.Comment mine = null;
            for (Store.Comment c : store.commentsOf(401)) {
                if (c.uid == 10002 && "Well played".equals(c.content)) {
                    mine = c;
                }
            }
            assertTrue(mine != null);
            text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("Well played"));

            TextView like = root.findViewById(R.id.tv_like);
            like.performClick();
            AppHarness.idleUntil(() -> post.likes.contains(10002L));
            AppHarness.idle(500);
            assertTrue(post.likes.contains(10002L));
            assertTrue(like.getText().toString(), like.getText().toString().endsWith(String.valueOf(post.likes.size())));

            rowOf(root, "Well played").findViewById(R.id.iv_delete).performClick();
            AppHarness.idle(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
            Store.Comment sent = mine;
            AppHarness.idleUntil(() -> !store.comments.containsKey(sent.id));
            AppHarness.idle(1000);
            assertFalse(store.comments.containsKey(mine.id));
            assertFalse(AppHarness.visibleText(root).contains("Well played"));
            detail.pause().stop().destroy();
            topic.pause().stop().destroy();
        } finally {
            post.likes.add(10002L);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void topicListShowsASeedTopicAndOpensItsPosts() throws Exception {
        ActivityController<MiroRoTV> controller = AppHarness.start("bob", "bob12345");
        try {
            MiroRoTV main = controller.get();
            ActivityNavigator.openTopicList(main, "1");
            ActivityController<TopicListActivity> list = Robolectric.buildActivity(TopicListActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            View root = list.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> find(root, "#BestPlay#") != null);
            String text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("#BestPlay#") && text.contains("Your best moments"));
            rowOf(root, "#BestPlay#").performClick();
            ActivityController<TopicDetailActivity> topic = Robolectric.buildActivity(TopicDetailActivity.class,
                    shadowOf(list.get()).getNextStartedActivity()).setup();
            View detail = topic.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> find(detail, "Won three in a row #BestPlay#") != null);
            assertTrue(AppHarness.visibleText(detail), find(detail, "Won three in a row #BestPlay#") != null);
            topic.pause().stop().destroy();
            list.pause().stop().destroy();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void usersPostsListShowsTheirNewPost() throws Exception {
        Store.Timeline post = new Store.Timeline();
        post.id = 9201;
        post.uid = 10002;
        post.content = "Bob's fresh moment";
        post.createdTime = System.currentTimeMillis();
        post.videoUrl = post.cover = AppHarness.server().store().base + "oss/seed/post402.mp4";
        AppHarness.server().store().timelines.put(post.id, post);
        Store.Timeline link = new Store.Timeline();
        link.id = 9202;
        link.uid = 10002;
        link.type = 3;
        link.content = "Bob's link";
        link.linkUrl = "https://example.org/cup";
        link.createdTime = post.createdTime - 1;
        AppHarness.server().store().timelines.put(link.id, link);
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = controller.get();
            ActivityNavigator.openUserDynamics(main, "10002");
            ActivityController<UserDynamicsActivity> list = Robolectric.buildActivity(UserDynamicsActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            View root = list.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> AppHarness.visibleText(root).contains("Bob's fresh moment"));
            String text = AppHarness.visibleText(root);
            assertTrue(text, text.contains("Bob's fresh moment"));
            // a video post opens the video screen, a link post its web page
            rowOf(root, "Bob's fresh moment").performClick();
            assertEquals("9201", shadowOf(list.get()).getNextStartedActivity().getData().getQueryParameter("roomId"));
            AppHarness.idleUntil(() -> find(root, "Bob's link") != null);
            rowOf(root, "Bob's link").performClick();
            assertEquals(H5Activity.class.getName(), shadowOf(list.get()).getNextStartedActivity().getComponent().getClassName());
            list.pause().stop().destroy();
        } finally {
            AppHarness.server().store().timelines.remove(post.id);
            AppHarness.server().store().timelines.remove(9202L);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void postsOfAnUnknownUserShowTheErrorView() throws Exception {
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            ActivityNavigator.openUserDynamics(controller.get(), "99999");
            ActivityController<UserDynamicsActivity> list = Robolectric.buildActivity(UserDynamicsActivity.class,
                    shadowOf(controller.get()).getNextStartedActivity()).setup();
            View error = list.get().findViewById(R.id.iv_empty);
            AppHarness.idleUntil(error::isShown);
            assertTrue(error.isShown());
            list.pause().stop().destroy();
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void categoryPostOfAFollowedAuthorShowsFollowed() throws Exception {
        // alice follows bob, whose post in category 2 has no comments
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            ActivityNavigator.openDynamicsCategoryDetail(controller.get(), "2", "Street Racer");
            ActivityController<DynamicsCategoryDetailActivity> list = Robolectric.buildActivity(DynamicsCategoryDetailActivity.class,
                    shadowOf(controller.get()).getNextStartedActivity()).setup();
            View root = list.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> root.findViewById(R.id.btn_subscribe) != null);
            assertTrue(root.findViewById(R.id.btn_subscribe).isSelected());
            list.pause().stop().destroy();
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
