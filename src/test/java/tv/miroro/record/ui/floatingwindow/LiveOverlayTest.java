package tv.miroro.record.ui.floatingwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.miroro.record.video.VideoWorker;
import com.meldavel.drarero.live.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import release.AppHarness;
import server.Store;
import tv.miroro.record.DevicelessRecorderService;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.ui.onlinelive.FullScreenChatActivity;
import tv.miroro.record.utils.AppPreferences;

/**
 * J34 live overlays: while the anchor is live and away from the live room (in the game), the
 * floating live window shows the live time, the viewers and the chat, sends chat, and switches
 * privacy mode and the camera bubble; back in the live room it goes away. The rest timer shows in
 * the live room, a tap starts the rest, and its countdown stays on the desktop until the live ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveOverlayTest {

    @Test
    public void floatingLiveWindowWhileInTheGame() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        Store store = AppHarness.server().store();
        Store.Room room = store.roomOf(store.user(10001));
        long viewers = room.onlineCount;
        DevicelessRecorderService service = null;
        try {
            Application app = RuntimeEnvironment.getApplication();
            ShadowSettings.setCanDrawOverlays(true);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(0, front);
            service = Robolectric.buildService(DevicelessRecorderService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecorderService.class), service.onBind(null));
            // live, as the setting screen leaves it (the stream's headers never come here)
            AppPreferences.getInstance().setRoomId(room.id);
            service.startCapture(null, new VideoWorker.VideoConfig(app), null, null);
            service.startPush("rtmp://127.0.0.1:9/live/room" + room.id, 0);
            room.onlineCount = 4321;
            synchronized (store) {
                Store.Chat chat = new Store.Chat();
                chat.id = System.currentTimeMillis();
                chat.uid = 10002;
                chat.content = "gg alice";
                chat.type = 1; // a viewer's chat line
                chat.time = chat.id;
                room.chat.add(chat);
            }

            ActivityController<FullScreenChatActivity> liveRoom = Robolectric.buildActivity(FullScreenChatActivity.class,
                    new Intent(app, FullScreenChatActivity.class).putExtra("live_title", "Overlay test")).setup();
            assertNull(overlay());
            View rest = shown(R.id.csrec_timer);
            assertNotNull("no rest timer in the live room", rest);
            assertTrue(AppHarness.visibleText(rest), AppHarness.visibleText(rest).startsWith("15:00"));
            rest.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // a tap: the rest starts
            rest.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            liveRoom.get().findViewById(R.id.btn_home).performClick(); // off to the game
            liveRoom.pause().stop();
            AppHarness.idle(3000);
            assertTrue(AppHarness.visibleText(rest), AppHarness.visibleText(rest).matches("14:5\\d\\s*"));

            View window = overlay();
            assertNotNull("no floating live window", window);
            String text = AppHarness.visibleText(window);
            assertTrue(text, text.contains("4.3K viewers") && text.contains("Bob: gg alice"));
            assertTrue(text, ((TextView) window.findViewById(R.id.tv_live_time)).getText().toString().matches("\\d+:\\d\\d:\\d\\d"));

            window.findViewById(R.id.ll_toolbar).performClick(); // the chat panel
            ((EditText) window.findViewById(R.id.edit_msg)).setText("thanks for watching");
            window.findViewById(R.id.btn_send).performClick();
            AppHarness.idle(1000);
            Store.Chat sent = room.chat.get(room.chat.size() - 1);
            assertEquals("thanks for watching", sent.content);
            assertEquals(10001, sent.uid);

            window.findViewById(R.id.btn_privacy).performClick();
            window.findViewById(R.id.btn_camera).performClick();
            AppHarness.idle(500);
            assertTrue(ScreenRecorderService.isPrivacyShowing());
            assertTrue(ScreenRecorderService.isCameraEnabled());

            liveRoom.start(); // back in the live room
            AppHarness.idle(500);
            assertNull(overlay());
            liveRoom.stop().destroy();
            service.stop(); // the live ends
            service = null;
            AppHarness.idle(500);
            assertNull("rest timer left after the live", shown(R.id.csrec_timer));
        } finally {
            room.onlineCount = viewers;
            if (service != null) {
                service.stop();
            }
            main.pause().stop().destroy();
        }
    }

    /** The floating live window, if shown. */
    private static View overlay() {
        return shown(R.id.ll_toolbar);
    }

    /** The shown floating window that holds the view with this id, if any. */
    private static View shown(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(id) != null && v.isAttachedToWindow()) {
                return v;
            }
        }
        return null;
    }
}
