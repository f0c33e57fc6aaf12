package tv.miroro.record.ui.localrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsCategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import release.AppHarness;
import tv.miroro.record.DevicelessRecorderService;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.UploadService;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.ui.VideoUploadActivity;
import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

/**
 * J35 local screen recording: the tool menu's record item -> LocalRecordActivity -> the service
 * records into an MP4 file (the floating record window while away) -> stop -> VideoEditActivity
 * trims it -> VideoUploadActivity (category, game name, label) -> UploadService publishes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LocalRecordTest {

    @Test
    public void recordStopTrimAndUpload() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            Application app = RuntimeEnvironment.getApplication();
            DevicelessRecorderService service = Robolectric.buildService(DevicelessRecorderService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenRecorderService.class), service.onBind(null));
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ActivityNavigator.putScreenOrientation(main.get(), 1); // tool menu: record, portrait
            ActivityController<LocalRecordActivity> recordController = Robolectric.buildActivity(LocalRecordActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup();
            LocalRecordActivity record = recordController.get();
            AppHarness.idle(500);
            Intent consent = shadowOf(record).getNextStartedActivityForResult().intent; // screen capture
            shadowOf(record).receiveResult(consent, Activity.RESULT_OK, DevicelessRecorderService.consentResult());
            AppHarness.idle(500);
            assertTrue(ScreenRecorderService.isRecording());
            String path = service.getPushUrl();

            service.deliverHeaders();
            for (int i = 0; i < 10; i++) {
                service.deliverFrames(i * 1000000L);
            }
            // away from the recording screen, the floating record window stands in for it (J34)
            ShadowSettings.setCanDrawOverlays(true);
            recordController.pause().stop();
            AppHarness.idle(500);
            assertTrue(recordWindowShown());
            recordController.start().resume();
            AppHarness.idle(500);
            assertFalse(recordWindowShown());

            record.findViewById(R.id.csrec_btn_stop_record).performClick(); // under 5 s: refused
            assertTrue(ScreenRecorderService.isRecording());
            Thread.sleep(5000); // the recorder's clock is the wall clock
            record.findViewById(R.id.csrec_btn_stop_record).performClick();
            for (long end = System.currentTimeMillis() + 5000; ScreenRecorderService.isRecording() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            AppHarness.idle(500);
            assertTrue(record.isFinishing());
            assertFalse(ScreenRecorderService.isRecording());
            assertEquals(10 * (4 + 7), new File(path).length()); // every frame in the file
            Intent edit = shadowOf(record).getNextStartedActivity();
            assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());

            // what the device's player, metadata reader and demuxer tell of the file: 20 s of video
            DataSource file = DataSource.toDataSource(path);
            ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(20000, 0));
            ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
            ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
            ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
            ShadowMediaExtractor.addTrack(file, MediaFormat.createVideoFormat("video/avc", 480, 640), Files.readAllBytes(new File(path).toPath()));

            VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, edit).setup().get();
            SurfaceView surface = editor.findViewById(R.id.csrec_video_suface_view);
            for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface.getHolder()); // the preview's surface is there
            }
            AppHarness.idle(500);
            // drag the start handle a quarter of the way in
            ViewGroup slider = editor.findViewById(R.id.csrec_slid_edit_progress);
            View startHandle = slider.getChildAt(2);
            long t = SystemClock.uptimeMillis();
            startHandle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
            startHandle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 4f, 0, 0));
            while (shadowOf(editor).getNextStartedActivity() != null) {
                // the screens started so far
            }
            editor.findViewById(R.id.csrec_clip_video_btn).performClick();
            for (long end = System.currentTimeMillis() + 5000; shadowOf(editor).peekNextStartedActivity() == null && System.currentTimeMillis() < end; ) {
                AppHarness.idle(100);
            }
            Intent upload = shadowOf(editor).getNextStartedActivity();
            assertEquals(VideoUploadActivity.class.getName(), upload.getComponent().getClassName());
            NoPubVideoInfo info = (NoPubVideoInfo) upload.getSerializableExtra("videoInfo");
            assertTrue(info.mVideoFilePath.contains("clip_") && new File(info.mVideoFilePath).length() > 0);
            assertEquals(15000, info.mVideoDuration); // 20 s from the 5th
            ActivityController<VideoUploadActivity> uploadForm = Robolectric.buildActivity(VideoUploadActivity.class, upload).setup();
            Activity form = uploadForm.get();
            AppHarness.idle(500);
            String text = AppHarness.visibleText(form.getWindow().getDecorView());
            assertTrue(text, text.contains(new File(info.mVideoFilePath).getName()) && text.contains("00:15"));

            // the category field opens the app's category picker (type "11" message); the pick fills the form
            form.findViewById(R.id.csrec_video_dynamic_type_tv).performClick();
            AppHarness.idle(500);
            Intent pick = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(DynamicsCategoryListActivity.class.getName(), pick.getComponent().getClassName());
            Activity picker = Robolectric.buildActivity(DynamicsCategoryListActivity.class, pick).setup().get();
            RecyclerView zones = ((PtrRefreshRecyclerView) picker.findViewById(com.meldavel.drarero.live.R.id.rv_dynamic_zone)).getRecyclerView();
            assertTrue(AppHarness.idleUntil(() -> AppHarness.visibleText(zones).contains("Street Racer")));
            for (int i = 0; i < zones.getChildCount(); i++) {
                if (AppHarness.visibleText(zones.getChildAt(i)).contains("Street Racer")) {
                    zones.getChildAt(i).performClick();
                }
            }
            Intent back = shadowOf(picker).getNextStartedActivity();
            assertTrue(picker.isFinishing());
            uploadForm.newIntent(back);
            assertEquals("Street Racer", ((TextView) form.findViewById(R.id.csrec_video_dynamic_type_tv)).getText().toString());

            // Street Racer's labels show; it needs a game name, so Publish refuses an empty one
            RecyclerView labels = form.findViewById(R.id.csrec_video_dynamic_label_rv);
            assertTrue(AppHarness.idleUntil(() -> AppHarness.visibleText(labels).contains("Time trial")));
            ((CheckBox) form.findViewById(R.id.csrec_read_licence_dynamic_checkbox)).setChecked(true);
            String title = "Lap " + System.nanoTime();
            ((TextView) form.findViewById(R.id.csrec_video_dynamic_tiltile_edt)).setText(title);
            ((TextView) form.findViewById(R.id.csrec_video_dynamic_edt_content)).setText("My best lap");
            form.findViewById(R.id.csrec_video_dynamic_btn_publish).performClick();
            assertEquals("Choose a sub-category", ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
            // with a game name and the label "Time trial" chosen, the upload reaches the server with both
            ((TextView) form.findViewById(R.id.csrec_edt_name)).setText("Street Racer 2");
            for (int i = 0; i < labels.getChildCount(); i++) {
                if (AppHarness.visibleText(labels.getChildAt(i)).contains("Time trial")) {
                    labels.getChildAt(i).findViewById(R.id.csrec_video_dynamic_category_item_tx).performClick();
                }
            }
            AppHarness.idle(200);
            form.getWindow().getDecorView().jumpDrawablesToCurrentState(); // the boxes' check animations end
            AppHarness.screenshot(form, "upload-labels");
            while (shadowOf(app).getNextStartedService() != null) {
                // the services started so far
            }
            form.findViewById(R.id.csrec_video_dynamic_btn_publish).performClick();
            assertTrue(form.isFinishing());
            Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            assertTrue(AppHarness.idleUntil(() -> AppHarness.server().store().timelinesOf(10001).stream().anyMatch(
                    v -> title.equals(v.title) && v.categoryId == 2 && "22".equals(v.label))));
        } finally {
            main.pause().stop().destroy();
        }
    }

    private static boolean recordWindowShown() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.csrec_floating_icon) != null && v.isAttachedToWindow()) {
                return true;
            }
        }
        return false;
    }
}
