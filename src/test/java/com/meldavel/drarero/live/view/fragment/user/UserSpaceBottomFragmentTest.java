package com.meldavel.drarero.live.view.fragment.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;
import tv.miroro.record.UploadService;
import server.Store;

/** J20: my own post in my space's posts list, deleted from its menu (edit/delete, confirm). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UserSpaceBottomFragmentTest {

    /** The list row that shows {@code text}, or null. */
    private static View rowOf(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = rowOf(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void deleteMyPostFromItsMenuInMySpace() throws Exception {
        Store store = AppHarness.server().store();
        Store.Timeline post = new Store.Timeline();
        post.id = 9301;
        post.uid = 10001;
        post.content = "Alice's moment to delete";
        post.createdTime = System.currentTimeMillis();
        store.timelines.put(post.id, post);
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.setupService(UploadService.class).onBind(new Intent()));
        try {
            ListItem mine = new ListItem();
            mine.type = "5";
            mine.targetKey = "10001";
            shadowOf(controller.get()).clearNextStartedActivities();
            KasUtil.openListItem(controller.get(), mine, null);
            ActivityController<UserRoomActivity> room = Robolectric.buildActivity(UserRoomActivity.class,
                    shadowOf(controller.get()).getNextStartedActivity()).setup();
            View root = room.get().getWindow().getDecorView();
            AppHarness.idleUntil(() -> root.findViewById(R.id.recycler_view) != null
                    && ((SwipRefreshRecyclerView) root.findViewById(R.id.recycler_view)).getRecyclerView().getAdapter().getItemCount() > 1);
            RecyclerView list = ((SwipRefreshRecyclerView) root.findViewById(R.id.recycler_view)).getRecyclerView();
            int rows = list.getAdapter().getItemCount();
            // my newest post, below the space's header, and its menu: delete, confirm
            list.scrollToPosition(1);
            AppHarness.idle(500);
            View row = rowOf(root, "Alice's moment to delete");
            assertTrue(AppHarness.visibleText(list), row != null);
            row.findViewById(R.id.video_iv_report).performClick();
            AppHarness.idle(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
            AppHarness.idle(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
            AppHarness.idleUntil(() -> !store.timelines.containsKey(9301L));
            AppHarness.idle(1000);
            assertFalse(store.timelines.containsKey(9301L));
            assertTrue(rowOf(root, "Alice's moment to delete") == null && list.getAdapter().getItemCount() == rows - 1);
            room.pause().stop().destroy();
        } finally {
            store.timelines.remove(9301L);
            controller.pause().stop().destroy();
        }
    }
}
