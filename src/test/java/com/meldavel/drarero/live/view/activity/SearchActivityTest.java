package com.meldavel.drarero.live.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;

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
            input.setText("Bo");

            activity.findViewById(R.id.tv_search).performClick();
            AppHarness.idle(3000);
            text = AppHarness.visibleText(activity.getWindow().getDecorView());
            assertTrue(text, text.contains("Bob races"));
            // each section's header counts its matches
            for (int label : new int[]{R.string.str_search_result_lives, R.string.str_search_result_users}) {
                Matcher m = Pattern.compile("(\\d+)" + Pattern.quote(activity.getString(label))).matcher(text);
                assertTrue(text, m.find() && Integer.parseInt(m.group(1)) > 0);
            }

            // Back on the search home the word is in the history (search.db).
            activity.onBackPressed();
            AppHarness.idle(1000);
            text = AppHarness.visibleText(activity.getWindow().getDecorView());
            assertTrue(text, text.startsWith("Bo\n"));
        } finally {
            if (search != null) {
                search.pause().stop().destroy();
            }
            controller.pause().stop().destroy();
        }
    }
}
