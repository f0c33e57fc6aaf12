package com.meldavel.drarero.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.ui.Activity_Scheme;
import com.meldavel.drarero.live.view.activity.H5Activity;
import com.meldavel.drarero.live.view.activity.VideoListActivity;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsDetailActivity;
import com.meldavel.drarero.live.view.activity.game.GameActivity;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;

/** J10: list items and game.ly:// links open the screen their type names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ListItemRoutingTest {

    /** The row of a list that shows {@code text}, or null. */
    public static View row(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            while (!(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static Intent clickRow(Activity activity, String text) {
        AppHarness.idleUntil(() -> row(activity.getWindow().getDecorView(), text) != null);
        row(activity.getWindow().getDecorView(), text).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent open(Activity from, ListItem item) {
        KasUtil.openListItem(from, item, null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static ListItem item(String type, String key) {
        ListItem item = new ListItem();
        item.type = type;
        item.targetKey = key;
        return item;
    }

    @Test
    public void homeRowsAndLinksOpenTheirScreens() throws Exception {
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = controller.get();
            Intent room = clickRow(main, "Alice plays MOBA");
            assertEquals(VideoPlayer.class.getName(), room.getComponent().getClassName());
            assertEquals("20001", room.getData().getQueryParameter("roomId"));

            Intent video = open(main, item("3", "402"));
            assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
            assertEquals("402", video.getData().getQueryParameter("roomId"));
            assertTrue(video.getStringExtra("json_str"), video.getStringExtra("json_str").contains("\"_viewType\":\"3\""));

            Intent more = clickRow(main, "Live");
            assertEquals(VideoListActivity.class.getName(), more.getComponent().getClassName());
            assertEquals("live", more.getStringExtra("targetKey"));

            assertEquals("10002", open(main, item("5", "10002")).getStringExtra("mUserid"));
            Intent timeline = open(main, item("8", "401"));
            assertEquals(DynamicsDetailActivity.class.getName(), timeline.getComponent().getClassName());
            assertEquals("401", timeline.getStringExtra("timelineid"));
            Intent game = open(main, item("4", "1"));
            assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
            assertEquals("1", game.getStringExtra("targetKey"));
            ListItem h5 = item("99", "");
            h5.url = "https://example.org/page";
            assertEquals(H5Activity.class.getName(), open(main, h5).getComponent().getClassName());
            shadowOf(main).clearNextStartedActivities(); // the launcher's permission request
            assertNull(open(main, item("7", "1")));

            // game.ly:// links go through the same routing.
            assertEquals("20002", link("game.ly://play?roomId=20002").getData().getQueryParameter("roomId"));
            Intent user = link("game.ly://userprofile?uid=10002");
            assertEquals(UserRoomActivity.class.getName(), user.getComponent().getClassName());
            assertEquals("10002", user.getStringExtra("mUserid"));
            // An h5 link to a user's space page opens that user also without a query after ".htm".
            Intent space = link("game.ly://h5?url=" + Uri.encode("http://127.0.0.1/fwdhtml/space/10003.htm"));
            assertEquals(UserRoomActivity.class.getName(), space.getComponent().getClassName());
            assertEquals("10003", space.getStringExtra("mUserid"));
            Intent list = link("game.ly://list?targetKey=video&title=Videos");
            assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals("Videos", list.getStringExtra("title"));
            assertEquals(MiroRoTV.class.getName(), link("game.ly://nothing").getComponent().getClassName());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private static Intent link(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ActivityController<Activity_Scheme> c = Robolectric.buildActivity(Activity_Scheme.class, intent).setup();
        try {
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertNotNull(url, next);
            return next;
        } finally {
            c.pause().stop().destroy();
        }
    }
}
