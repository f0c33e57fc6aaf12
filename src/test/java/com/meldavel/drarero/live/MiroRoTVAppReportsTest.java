package com.meldavel.drarero.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.player.PlayUrlDispatcher;
import com.meldavel.drarero.live.ui.View_UserPhoneLoginTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import tv.danmaku.ijk.media.player.qos.PullStartBean;

/** J32: the player's pull-QoS beans and the screens' click events reach the report endpoints. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MiroRoTVAppReportsTest {

    private static Map<String, String> event(String kind, String key, String value) {
        List<Map<String, String>> events = AppHarness.server().store().events;
        synchronized (AppHarness.server().store()) {
            for (Map<String, String> e : new ArrayList<>(events)) {
                if (kind.equals(e.get("kind")) && value.equals(e.get(key))) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void pullQosAndClicksAreReported() throws Exception {
        ActivityController<MiroRoTV> launcher = View_UserPhoneLoginTest.startLoggedOut();
        try {
            PlayUrl url = new PlayUrl();
            url.roomId = "20001";
            url.streamName = "room20001";
            url.streamUrl = "rtmp://127.0.0.1/live/room20001";
            url.bitrate = 1500;
            PlayUrlDispatcher.getInstance().onPlayUrl(url);
            new PullStartBean.Builder().setType(PullStartBean.TYPE_OK).setMessage(PullStartBean.MSG_ENTER_ROOM)
                    .setFrameCost(850).setRoomCost(120).build().send();
            AppHarness.idleUntil(() -> event("pull/start.htm", "frameCost", "850") != null);
            Map<String, String> start = event("pull/start.htm", "frameCost", "850");
            assertNotNull(start);
            assertEquals("120", start.get("roomCost"));
            assertEquals("20001", start.get("roomId"));
            assertEquals("room20001", start.get("stream"));
            assertEquals("1500", start.get("streamBitrate"));

            launcher.get().findViewById(R.id.login_by_phone).performClick();
            AppHarness.idleUntil(() -> event("active", "_clickPos", "PHONE_LOGIN") != null);
            assertEquals("4", event("active", "_clickPos", "PHONE_LOGIN").get("type"));
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
