package com.meldavel.drarero.live.view.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;

/** J07: a list item of type 2 opens the list of its key (api/nav-list). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoListActivityTest {

    @Test
    public void liveListShowsRooms() throws Exception {
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        try {
            ListItem item = new ListItem();
            item.type = "2";
            item.targetKey = "live";
            item.name = "Live";
            KasUtil.openListItem(controller.get(), item, null);
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            ActivityController<VideoListActivity> list = Robolectric.buildActivity(VideoListActivity.class, intent).setup();
            try {
                AppHarness.idle(3000);
                String text = AppHarness.visibleText(list.get().getWindow().getDecorView());
                System.out.println("[list]\n" + text);
                AppHarness.screenshot(list.get(), "videolist");
                assertTrue(text, text.contains("Alice plays MOBA"));
            } finally {
                list.pause().stop().destroy();
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
