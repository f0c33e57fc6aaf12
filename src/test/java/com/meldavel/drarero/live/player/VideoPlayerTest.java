package com.meldavel.drarero.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarero.player.AbstractPlayer;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import release.AppHarness;

/** J11: a live room tapped in a list plays its stream; the settings sheet switches definition and line; an offline room says it ended. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoPlayerTest {

    /** Opens a room as a tapped home row does (KasUtil builds the player's intent). */
    public static ActivityController<VideoPlayer> openRoom(MiroRoTV launcher, String roomId, String name) {
        ListItem item = new ListItem();
        item.type = "1";
        item.targetKey = roomId;
        item.name = name;
        KasUtil.handleListItemClick(launcher, item, KasUtil.toJsonObject("_fromView", "1"), "1", "3");
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
    }

    /** Clicks the radio button {@code id} in the settings sheet's row of line {@code line}. */
    private static void pickInSettings(VideoPlayer vp, String line, int id) {
        vp.findViewById(R.id.btn_setting).performClick();
        PopupWindow popup = shadowOf(vp.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup rows = popup.getContentView().findViewById(R.id.ll_pop_root);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && line.equals(name.getText().toString())) {
                rows.getChildAt(i).findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + line);
    }

    @Test
    public void roomPlaysSwitchesDefinitionAndLineAndOfflineRoomEnds() {
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<VideoPlayer> player = null;
        try {
            player = openRoom(launcher.get(), "20002", "Bob races");
            VideoPlayer vp = player.get();
            View spinner = vp.findViewById(R.id.LoadingProgressBar);
            String stream = AppHarness.server().baseUrl() + "oss/seed/room20002.flv?line=1";
            AbstractPlayer mp = vp.getMediaPlayer();
            assertTrue(Until.done(() -> mp.isPlaying() && spinner.getVisibility() == View.GONE));
            assertEquals(stream + "&q=hd", String.valueOf(mp.getUri()));
            String text = AppHarness.visibleText(vp.getWindow().getDecorView());
            assertTrue(text, text.contains("Bob races") && text.contains("Bob\n"));

            pickInSettings(vp, "line 1", R.id.cb_sd);
            TextView change = vp.findViewById(R.id.tv_change_lines);
            assertEquals(View.VISIBLE, change.getVisibility());
            assertEquals(View.VISIBLE, spinner.getVisibility());
            assertTrue(change.getText().toString(), change.getText().toString().contains("line 1"));
            assertTrue(Until.done(() -> mp.isPlaying() && change.getVisibility() == View.GONE));
            assertEquals(stream + "&q=sd", String.valueOf(mp.getUri()));
            assertEquals(View.GONE, change.getVisibility());
            assertEquals(View.GONE, spinner.getVisibility());

            pickInSettings(vp, "line 2", R.id.cb_hd);
            assertTrue(Until.done(() -> mp.isPlaying() && spinner.getVisibility() == View.GONE));
            assertEquals(stream.replace("line=1", "line=2") + "&q=hd", String.valueOf(mp.getUri()));
            // the HTTP-FLV room is live: it still plays past the stand-in's 15 s on-demand length
            AppHarness.idle(20000);
            assertTrue(mp.isPlaying());
            player.pause().stop().destroy();
            player = null;

            // a room whose host is offline: the play-url reply says so, the loading text goes and
            // the live-ended hint shows (one test per JVM: a second launcher start hangs in the home banner)
            WindowManager old = (WindowManager) vp.getSystemService(Context.WINDOW_SERVICE);
            List<View> before = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(old)).getViews());
            player = openRoom(launcher.get(), "20003", "Carol's corner");
            VideoPlayer off = player.get();
            String ended = off.getString(R.string.str_live_end);
            WindowManager wm = (WindowManager) off.getSystemService(Context.WINDOW_SERVICE);
            assertTrue(Until.done(() -> {
                for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                    if (!before.contains(v) && AppHarness.visibleText(v).contains(ended)) {
                        return true;
                    }
                }
                return false;
            }));
            assertEquals(View.GONE, off.findViewById(R.id.LoadingPercent).getVisibility());
            assertEquals(View.GONE, off.findViewById(R.id.LoadingProgressBar).getVisibility());
            assertTrue(!off.getMediaPlayer().isPlaying());
        } finally {
            if (player != null) {
                player.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
