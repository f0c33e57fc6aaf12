package com.meldavel.drarero.live.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.utils.ListItemRoutingTest;
import com.meldavel.drarero.live.view.activity.search.SearchListActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import release.AppHarness;

/** J09: search from the home tab: hot words, suggestions while typing, results, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SearchActivityTest {

    @Test
    public void searchShowsHotWordsSuggestionsAndResults() throws Exception {
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        ActivityController<SearchActivity> search = null;
        try {
            MiroRoTV main = controller.get();
            main.findViewById(R.id.iv_search).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
            search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
            AppHarness.idle(3000);
            SearchActivity activity = search.get();
            String text = AppHarness.visibleText(activity.getWindow().getDecorView());
            assertTrue(text, text.contains("Racing"));
            assertTrue(text, text.contains("Street Racer"));
            activity.findViewById(R.id.tv_search).performClick(); // an empty field searches nothing
            assertEquals(activity.getString(R.string.alert_toast_search_null), ShadowToast.getTextOfLatestToast());
            AppHarness.screenshot(activity, "search-empty");

            EditText input = activity.findViewById(R.id.search_text);
            input.setText("Bo");
            AppHarness.idle(3000);
            text = AppHarness.visibleText(activity.getWindow().getDecorView());
            assertTrue(text, text.contains("Bob"));
            input.setText("20"); // all digits: no suggestions, the search home again
            AppHarness.idle(1000);
            text = AppHarness.visibleText(activity.getWindow().getDecorView());
            assertTrue(text, text.contains("Racing"));
            input.setText("r"); // Bob's and Carol's rooms, Bob's video, the user Carol

            activity.findViewById(R.id.tv_search).performClick();
            AppHarness.idle(3000);
            text = AppHarness.visibleText(activity.getWindow().getDecorView());
            assertTrue(text, text.contains("Bob races"));
            assertTrue(text, text.contains("ID: 10003"));
            // each section's header counts its matches
            for (int label : new int[]{R.string.str_search_result_lives, R.string.str_search_result_users}) {
                Matcher m = Pattern.compile("(\\d+)" + Pattern.quote(activity.getString(label))).matcher(text);
                assertTrue(text, m.find() && Integer.parseInt(m.group(1)) > 0);
            }
            ListItemRoutingTest.row(activity.getWindow().getDecorView(), "ID: 10003").performClick(); // the user's space
            assertEquals("10003", shadowOf(activity).getNextStartedActivity().getStringExtra("mUserid"));

            // More on the live section lists both rooms, and a tap opens one; More on the videos lists the video.
            SearchListActivity lives = more(activity, R.id.search_tv_more_live);
            text = AppHarness.visibleText(lives.getWindow().getDecorView());
            assertTrue(text, text.contains("Bob races") && text.contains("Carol's corner"));
            AppHarness.screenshot(lives, "search-more");
            ListItemRoutingTest.row(lives.getWindow().getDecorView(), "Bob races").performClick();
            Intent room = shadowOf(lives).getNextStartedActivity();
            assertEquals(VideoPlayer.class.getName(), room.getComponent().getClassName());
            assertEquals("20002", room.getData().getQueryParameter("roomId"));
            text = AppHarness.visibleText(more(activity, R.id.search_tv_more_video).getWindow().getDecorView());
            assertTrue(text, text.contains("Drift lap"));

            // Back on the search home the word is in the history (search.db).
            activity.onBackPressed();
            AppHarness.idle(1000);
            text = AppHarness.visibleText(activity.getWindow().getDecorView());
            assertTrue(text, text.startsWith("r\n"));
        } finally {
            if (search != null) {
                search.pause().stop().destroy();
            }
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void poppingAVideoBarsCommentsInAListWithRoomsKeepsTheList() throws Exception {
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        ActivityController<SearchActivity> search = null;
        try {
            MiroRoTV main = controller.get();
            main.findViewById(R.id.iv_search).performClick();
            search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            AppHarness.idle(3000);
            SearchActivity activity = search.get();
            ((EditText) activity.findViewById(R.id.search_text)).setText("r");
            activity.findViewById(R.id.tv_search).performClick();
            AppHarness.idle(3000);
            // More on the live section: Bob's and Carol's rooms, then Bob's video in a video bar
            SearchListActivity lives = more(activity, R.id.search_tv_more_live);
            View row = ListItemRoutingTest.row(lives.getWindow().getDecorView(), "Drift lap");
            String likes = ((TextView) row.findViewById(R.id.tv_like)).getText().toString();
            row.findViewById(R.id.btn_pop_change).performClick(); // the rooms in the list hold no timeline
            AppHarness.idle(1000);
            assertEquals(likes, ((TextView) row.findViewById(R.id.tv_like)).getText().toString());
            String text = AppHarness.visibleText(lives.getWindow().getDecorView());
            assertTrue(text, text.contains("Bob races") && text.contains("Drift lap"));
        } finally {
            if (search != null) {
                search.pause().stop().destroy();
            }
            controller.pause().stop().destroy();
        }
    }

    /** Taps a section's More and shows the list it opens. */
    private static SearchListActivity more(SearchActivity activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, intent).setup().get();
        AppHarness.idle(3000);
        return list;
    }
}
