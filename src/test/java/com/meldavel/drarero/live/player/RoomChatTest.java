package com.meldavel.drarero.live.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.widget.danmu.Danmu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import release.AppHarness;
import server.Store;

/** J12: chat sent from a room reaches the server (chat/send) and comes back over the danmaku layer (chat/get). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RoomChatTest {

    /** Every line the danmaku layer puts on screen (each one scrolls across and is removed). */
    private static List<String> watchDanmaku(VideoPlayer vp) {
        final List<String> shown = new ArrayList<>();
        ViewGroup root = vp.findViewById(R.id.video_root_view);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Danmu) {
                ((Danmu) root.getChildAt(i)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        shown.add(((TextView) child).getText().toString());
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
            }
        }
        return shown;
    }

    private static void send(VideoPlayer vp, String text) {
        ((EditText) vp.findViewById(R.id.et_chat)).setText(text);
        vp.findViewById(R.id.btn_send).performClick();
    }

    private static List<String> chatOf(long roomId) {
        List<String> lines = new ArrayList<>();
        for (Store.Chat c : AppHarness.server().store().rooms.get(roomId).chat) {
            lines.add(c.uid + ":" + c.content);
        }
        return lines;
    }

    @Test
    public void chatIsSentAndReadBackOverTheVideo() {
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        ActivityController<VideoPlayer> player = null;
        try {
            player = VideoPlayerTest.openRoom(launcher.get(), "20002", "Bob races");
            VideoPlayer vp = player.get();
            AppHarness.idle(2000);
            List<String> danmaku = watchDanmaku(vp);
            String text = "gg " + System.nanoTime();
            send(vp, text);
            assertTrue(chatOf(20002).toString(), Until.done(() -> chatOf(20002).contains("10001:" + text)));
            assertTrue(danmaku.toString(), danmaku.contains(text));
            assertTrue(danmaku.toString(), Until.done(() -> danmaku.contains("Alice: " + text)));
            assertEquals("", ((EditText) vp.findViewById(R.id.et_chat)).getText().toString());

            // a viewer banned from the room's chat is told why and the line is not kept
            AppHarness.server().store().rooms.get(20002L).banned.add(10001L);
            try {
                AppHarness.idle(1000);
                send(vp, "let me talk");
                assertTrue(Until.done(() -> "you are not allowed to chat here".equals(ShadowToast.getTextOfLatestToast())));
            } finally {
                AppHarness.server().store().rooms.get(20002L).banned.remove(10001L);
            }
            assertTrue(chatOf(20002).toString(), !chatOf(20002).contains("10001:let me talk"));

            // J17: the room's share icon opens the share sheet of this room
            vp.findViewById(R.id.share_icon).performClick();
            assertTrue(Until.done(() -> vp.getSupportFragmentManager().findFragmentByTag("VideoShared") != null));
        } finally {
            if (player != null) {
                player.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
