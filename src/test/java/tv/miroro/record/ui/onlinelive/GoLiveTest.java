package tv.miroro.record.ui.onlinelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvebex.miroro.record.video.VideoWorker;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.utils.ActivityNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import release.AppHarness;
import server.Store;
import tv.miroro.record.DevicelessRecorderService;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;

/**
 * J33 go live, against a local nginx-rtmp (as RecordServicePushTest), with the service's device
 * parts left out (DevicelessRecorderService).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the app's first start reads the host setting just written
public class GoLiveTest {

    private Process nginx;
    private File dir;
    private Store.Room room;
    private Store.Room saved;

    @Before
    public void setUp() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        dir = new File("target/nginx-" + port).getAbsoluteFile();
        new File(dir, "rec").mkdirs();
        Files.write(new File(dir, "nginx.conf").toPath(), ("load_module /usr/lib/nginx/modules/ngx_rtmp_module.so;\n"
                + "daemon off; master_process off; pid " + dir + "/nginx.pid; error_log " + dir + "/error.log info;\n"
                + "events { worker_connections 64; }\nrtmp { server { listen 127.0.0.1:" + port + ";\n"
                + "application live { live on; record all; record_path " + dir + "/rec; } } }\n").getBytes());
        nginx = new ProcessBuilder("nginx", "-p", dir + "/", "-c", dir + "/nginx.conf", "-e", dir + "/error.log")
                .redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        int listening = port;
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", listening)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        AppHarness.server().rtmpBase = "rtmp://127.0.0.1:" + port + "/live/";
        // alice's room is live in the seed and other tests watch it: put it back afterwards
        room = AppHarness.server().store().roomOf(AppHarness.server().store().user(10001));
        saved = new Store.Room();
        saved.live = room.live;
        saved.name = room.name;
        saved.gameName = room.gameName;
        saved.gameId = room.gameId;
        saved.playUrl = room.playUrl;
        saved.onlineCount = room.onlineCount;
        room.live = false;
    }

    @After
    public void tearDown() throws Exception {
        room.live = saved.live;
        room.name = saved.name;
        room.gameName = saved.gameName;
        room.gameId = saved.gameId;
        room.playUrl = saved.playUrl;
        room.onlineCount = saved.onlineCount;
        nginx.destroy();
        nginx.waitFor();
    }

    /** A recorder service without a device, bound as ScreenRecorderService; audio and overlays allowed. */
    private static DevicelessRecorderService bindDeviceless() {
        Application app = RuntimeEnvironment.getApplication();
        DevicelessRecorderService service = Robolectric.buildService(DevicelessRecorderService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecorderService.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        return service;
    }

    // Setting screen -> get-push-url, online -> push -> anchor's room -> stop -> offline -> summary.
    @Test
    public void goLiveFromSettingsToSummary() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            DevicelessRecorderService service = bindDeviceless();

            ActivityNavigator.openOnlineLiveSettings(main.get()); // the tool menu's "live" item
            Activity setting = Robolectric.buildActivity(OnlineLiveSettingActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup().get();
            AppHarness.idle(2000);
            ((EditText) setting.findViewById(R.id.csrec_live_title_edit)).setText("Alice goes live");
            setting.findViewById(R.id.rl_history_game1).performClick();
            String game = ((TextView) setting.findViewById(R.id.tv_game_name1)).getText().toString();
            ((RadioButton) setting.findViewById(R.id.csrec_portrait_btn)).setChecked(true);
            setting.findViewById(R.id.csrec_online_live_control_btn).performClick();
            Intent consent = shadowOf(setting).getNextStartedActivityForResult().intent; // screen capture
            shadowOf(setting).receiveResult(consent, Activity.RESULT_OK, DevicelessRecorderService.consentResult());
            AppHarness.idle(3000);

            assertTrue(room.live);
            assertEquals("Alice goes live", room.name);
            assertEquals(game, room.gameName);
            assertTrue(service.isPushing());
            Intent liveRoom = shadowOf(setting).getNextStartedActivity();
            assertEquals(FullScreenChatActivity.class.getName(), liveRoom.getComponent().getClassName());
            assertEquals(1, liveRoom.getIntExtra("orientation", -1)); // portrait

            // the encoders' headers: the push connects and publishes the room's stream
            service.deliverHeaders();
            await(() -> new File(dir, "rec/room" + room.id + ".flv").exists());

            AppCompatActivity chat = Robolectric.buildActivity(FullScreenChatActivity.class, liveRoom).setup().get();
            AppHarness.idle(1000);
            String text = AppHarness.visibleText(chat.getWindow().getDecorView());
            assertTrue(text, text.contains("Alice goes live") && text.contains(game));
            chat.findViewById(R.id.csrec_btn_more).performClick();
            AppHarness.idle(500);
            DialogFragment more = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("live_more");
            String rows = AppHarness.visibleText(more.getDialog().getWindow().getDecorView());
            assertTrue(rows, rows.contains(chat.getString(R.string.csrec_stop_live)) && rows.contains(chat.getString(R.string.csrec_living_room_manage)));
            long peak = room.onlineCount; // the summary's peak viewers
            more.getDialog().findViewById(R.id.tv_stop_live).performClick();
            AppHarness.idle(2000);

            assertFalse(room.live);
            assertFalse(service.isPushing());
            Intent end = shadowOf(chat).getNextStartedActivity();
            Activity summary = Robolectric.buildActivity(OnlineLiveEndActivity.class, end).setup().get();
            assertEquals("0:01:00", ((TextView) summary.findViewById(R.id.tv_live_time)).getText().toString());
            String figures = AppHarness.visibleText(summary.getWindow().getDecorView());
            assertTrue(figures, figures.contains(summary.getString(R.string.csrec_live_end_time_label) + "\n0:01:00\n"));
            // every share target shows above Back
            AppHarness.idle(1000);
            ViewGroup targets = summary.findViewById(R.id.rv_live_share);
            View last = targets.getChildAt(targets.getChildCount() - 1);
            assertTrue(targets.getChildCount() > 3 && last.getBottom() <= targets.getHeight()
                    && targets.getBottom() <= summary.findViewById(R.id.btn_live_end_back).getTop());
            assertEquals(String.valueOf(peak), ((TextView) summary.findViewById(R.id.tv_acu)).getText().toString());
        } finally {
            main.pause().stop().destroy();
        }
    }

    // Gone live, the user chooses to open the game, whose link scheme no installed app handles: a toast, no crash.
    @Test
    public void goLiveThenOpenGameWithUnhandledScheme() throws Exception {
        for (Store.Category c : AppHarness.server().store().categories.values()) {
            c.packageName = "com.example.game";
            c.schema = "examplegame://play";
        }
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            DevicelessRecorderService service = bindDeviceless();
            PackageInfo game = new PackageInfo();
            game.packageName = "com.example.game"; // installed, but nothing handles examplegame://
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);

            ActivityNavigator.openOnlineLiveSettings(main.get());
            Activity setting = Robolectric.buildActivity(OnlineLiveSettingActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup().get();
            AppHarness.idle(2000);
            ((EditText) setting.findViewById(R.id.csrec_live_title_edit)).setText("Alice plays");
            setting.findViewById(R.id.rl_history_game1).performClick();
            setting.findViewById(R.id.csrec_online_live_control_btn).performClick();
            Intent consent = shadowOf(setting).getNextStartedActivityForResult().intent;
            shadowOf(setting).receiveResult(consent, Activity.RESULT_OK, DevicelessRecorderService.consentResult());
            AppHarness.idle(3000);
            assertTrue(service.isPushing());

            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // an implicit intent nothing resolves fails, as on a device
            ShadowDialog.getLatestDialog().findViewById(tv.miroro.zues.R.id.zues_sweet_confirm).performClick();
            AppHarness.idle(1000);
            assertEquals("jump game fail", ShadowToast.getTextOfLatestToast());
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            for (Store.Category c : AppHarness.server().store().categories.values()) {
                c.packageName = "";
                c.schema = "";
            }
            main.pause().stop().destroy();
        }
    }

    // The live room's "set game": the server's answer comes after the room went to the background
    // (state saved); the dialog still closes, with the success toast, and nothing throws.
    @Test
    public void liveRoomGameAnsweredInBackgroundClosesDialog() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        bindDeviceless();
        ActivityController<FullScreenChatActivity> chat = Robolectric.buildActivity(FullScreenChatActivity.class,
                new Intent().putExtra("orientation", 1).putExtra("game_name", room.gameName)).setup();
        try {
            AppHarness.idle(1000);
            chat.get().findViewById(R.id.csrec_btn_more).performClick();
            AppHarness.idle(500);
            DialogFragment more = (DialogFragment) chat.get().getSupportFragmentManager().findFragmentByTag("live_more");
            more.getDialog().findViewById(R.id.tv_living_set_game).performClick();
            AppHarness.idle(1000);
            DialogFragment edit = (DialogFragment) chat.get().getSupportFragmentManager().findFragmentByTag("live_game");
            ((EditText) edit.getDialog().findViewById(R.id.csrec_tag_input_edit)).setText("Puzzle Town");
            AppHarness.idle(500);
            edit.getDialog().findViewById(R.id.csrec_confirm_input_tag_btn).performClick();
            // the app runs until the server has taken the change, and not a task after: its answer waits
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            await(() -> {
                synchronized (AppHarness.server().store()) { // the server answers nothing meanwhile
                    for (int i = 0; i < 100 && !"Puzzle Town".equals(room.gameName) && !looper.isIdle(); i++) {
                        looper.runOneTask();
                    }
                    return "Puzzle Town".equals(room.gameName);
                }
            });
            chat.pause().saveInstanceState(new Bundle()).stop(); // Home
            AppHarness.idle(500);

            assertNull(chat.get().getSupportFragmentManager().findFragmentByTag("live_game"));
            assertEquals(chat.get().getString(R.string.str_live_edit_succ), ShadowToast.getTextOfLatestToast());
        } finally {
            chat.destroy();
            main.pause().stop().destroy();
        }
    }

    // The push reports its end once, with its figures; stopped before the encoders' headers it
    // never connects, so nothing goes live.
    @Test
    public void pushEndsOnceAndNeverBeforeHeaders() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        DevicelessRecorderService service = Robolectric.buildService(DevicelessRecorderService.class).create().get();
        service.setFeedbackListener(new ScreenRecorderService.FeedbackListener() {
            @Override
            public void onRecordStats(int code, String message, long audioSize, long videoSize, long audioTime, long videoTime) {
                heard.add("finished " + code + " " + message + " " + audioSize + " " + videoSize);
            }

            @Override
            public void onRecordSaved(String url) {
                heard.add("live " + url);
            }
        });
        String url = AppHarness.server().rtmpBase + "early";
        service.startCapture(null, new VideoWorker.VideoConfig(RuntimeEnvironment.getApplication()), null, null);
        service.startPush(url, 0);
        service.stop();
        awaitPushThreadGone();
        AppHarness.idle(1000);
        assertEquals("[]", heard.toString());
        assertFalse(new File(dir, "rec/early.flv").exists());

        url = AppHarness.server().rtmpBase + "room9";
        service.startCapture(null, new VideoWorker.VideoConfig(RuntimeEnvironment.getApplication()), null, null);
        service.startPush(url, 0);
        service.deliverHeaders();
        await(() -> new File(dir, "rec/room9.flv").exists());
        service.stop();
        awaitPushThreadGone();
        AppHarness.idle(1000);
        assertEquals("[live " + url + ", finished 0 " + url + " 2 16]", heard.toString());
        assertNull(service.getPushUrl());
    }

    private static void awaitPushThreadGone() throws Exception {
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("RTMPThread")));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
