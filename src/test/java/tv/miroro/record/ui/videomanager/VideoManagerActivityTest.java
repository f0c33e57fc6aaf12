package tv.miroro.record.ui.videomanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.meldavel.drarero.live.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import release.AppHarness;
import server.Store;
import tv.miroro.record.R;
import tv.miroro.record.UploadService;
import tv.miroro.record.datastruct.NoPubVideoInfo;

/** J36: My videos' pending list: a queued upload (cover, then the video in parts) is paused and deleted; another is paused, resumed and published. */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerActivityTest {

    @Test
    public void pendingUploadsPauseDeleteResumeAndPublish() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        ActivityController<VideoManagerActivity> screen = null;
        try {
            Application app = RuntimeEnvironment.getApplication();
            File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
            dir.mkdirs();
            byte[] bytes = new byte[8 * 1024 * 1024 + 1000];
            new Random(7).nextBytes(bytes);
            File video = new File(dir, "race.mp4");
            Files.write(video.toPath(), bytes);
            File cover = new File(dir, "race.png");
            try (OutputStream os = new FileOutputStream(cover)) {
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }

            ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UploadService.class),
                    new ComponentName(app, UploadService.class), service.get().onBind(null));
            screen = Robolectric.buildActivity(VideoManagerActivity.class).setup();
            VideoManagerActivity activity = screen.get();
            activity.findViewById(R.id.csrec_no_upload_btn).performClick();
            AppHarness.idle(500);

            RecyclerView list = fragment(activity, NoPubVideoFragment.class).getView().findViewById(R.id.csrec_video_info_list);
            String dropped = "Dropped lap " + System.nanoTime();
            queue(service, video, cover, dropped);
            pauseWhileUploading(activity, list);
            list.getChildAt(0).performClick();
            button(activity, R.id.csrec_dialog_negative_btn).performClick();
            tap(activity, "Delete the upload, keep the video file");
            AppHarness.idleUntil(() -> list.getAdapter().getItemCount() == 0);
            assertEquals(0, list.getAdapter().getItemCount());
            assertTrue(service.get().getVideoInfos().isEmpty());
            assertTrue(video.exists());
            assertNull(posted(dropped));

            String title = "Night drift " + System.nanoTime();
            queue(service, video, cover, title);
            pauseWhileUploading(activity, list);
            list.getChildAt(0).performClick();
            button(activity, R.id.csrec_dialog_positive_btn).performClick();
            AppHarness.idleUntil(() -> posted(title) != null && list.getAdapter().getItemCount() == 0);
            Store.Timeline t = posted(title);
            assertNotNull("video not published " + service.get().getVideoInfos() + AppHarness.visibleText(list), t);
            assertEquals("Last lap", t.content);
            assertEquals(2, t.categoryId);
            assertArrayEquals(bytes, stored(t.videoUrl));
            assertArrayEquals(Files.readAllBytes(cover.toPath()), stored(t.cover));
            assertEquals(0, list.getAdapter().getItemCount());

            activity.findViewById(R.id.csrec_already_upload_btn).performClick();
            AppHarness.idleUntil(() -> AppHarness.visibleText(activity.getWindow().getDecorView()).contains(title));
            String published = AppHarness.visibleText(activity.getWindow().getDecorView());
            assertTrue(published, published.contains(title));
            assertEquals(published, published.indexOf(title), published.lastIndexOf(title));
            synchronized (AppHarness.server().store()) {
                AppHarness.server().store().timelines.remove(t.id);
            }
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            main.pause().stop().destroy();
        }
    }

    @Test
    public void uploadWhoseCoverFileIsGoneStillPublishes() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
            dir.mkdirs();
            File video = new File(dir, "lap.mp4");
            Files.write(video.toPath(), new byte[4096]);
            ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create();
            String title = "Coverless lap " + System.nanoTime();
            queue(service, video, new File(dir, "gone.png"), title);
            assertTrue(service.get().getVideoInfos().toString(), AppHarness.idleUntil(() -> posted(title) != null));
            synchronized (AppHarness.server().store()) {
                AppHarness.server().store().timelines.remove(posted(title).id);
            }
        } finally {
            main.pause().stop().destroy();
        }
    }

    /** Scrolling to the end of the published list twice loads pages two and three, each video once. */
    @Test
    public void publishedListPagesThroughEveryPassedVideoOnce() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        ActivityController<VideoManagerActivity> screen = null;
        Store store = AppHarness.server().store();
        List<Store.Timeline> mine = store.timelinesOf(10001);
        long pending = mine.stream().filter(t -> t.type == 1 && t.state != 0).count();
        synchronized (store) {
            long passed = mine.stream().filter(t -> t.type == 1 && t.state == 0).count();
            for (long id = 900001; passed < 45; id++, passed++) {
                Store.Timeline t = new Store.Timeline();
                t.id = id;
                t.uid = 10001;
                t.type = 1;
                t.title = "Paged lap " + id;
                store.timelines.put(id, t);
            }
        }
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UploadService.class),
                    new ComponentName(app, UploadService.class), Robolectric.buildService(UploadService.class).create().get().onBind(null));
            screen = Robolectric.buildActivity(VideoManagerActivity.class).setup();
            VideoManagerActivity activity = screen.get();
            activity.findViewById(R.id.csrec_already_upload_btn).performClick();
            AppHarness.idle(500);
            RecyclerView shown = fragment(activity, AlrPubVideoFragment.class).getView().findViewById(R.id.csrec_video_info_list);
            assertTrue(AppHarness.idleUntil(() -> shown.getAdapter().getItemCount() == pending + 21));
            for (int page = 0; page < 3; page++) {
                shown.smoothScrollToPosition(shown.getAdapter().getItemCount() - 1);
                AppHarness.idle(2000);
            }
            assertEquals(pending + 45, shown.getAdapter().getItemCount());
        } finally {
            synchronized (store) {
                store.timelines.keySet().removeIf(id -> id > 900000 && id < 901000);
            }
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            main.pause().stop().destroy();
        }
    }

    private static void queue(ServiceController<UploadService> service, File video, File cover, String title) {
        NoPubVideoInfo info = new NoPubVideoInfo();
        info.mVideoFilePath = video.getPath();
        info.mVideoName = video.getName();
        info.mVideoSize = video.length();
        info.mThumbnailPath = cover.getPath();
        info.mVideoTitle = title;
        info.mVideoDesc = "Last lap";
        info.mVideoCategory = "Street Racer";
        info.mCategoryId = "2";
        service.withIntent(new Intent(RuntimeEnvironment.getApplication(), UploadService.class)
                .setAction("com.jalvebex.miroro.lu.action.upload_insert")
                .putExtra("com.jalvebex.miroro.lu.params.upload_video", info)).startCommand(0, 1);
    }

    /** Waits for the row to show the upload running, then pauses it from its dialog. */
    private static void pauseWhileUploading(VideoManagerActivity activity, RecyclerView list) throws Exception {
        for (int i = 0; i < 2000 && !AppHarness.visibleText(list).contains("Uploading"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        list.getChildAt(0).performClick();
        button(activity, R.id.csrec_dialog_positive_btn).performClick();
        AppHarness.idle(2000);
        assertTrue(AppHarness.visibleText(list), AppHarness.visibleText(list).contains("Paused"));
    }

    private static void tap(VideoManagerActivity activity, String text) {
        AppHarness.idle(200);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) {
                ArrayList<View> found = new ArrayList<>();
                f.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                if (!found.isEmpty()) {
                    found.get(0).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no " + text);
    }

    private static Fragment fragment(VideoManagerActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View button(VideoManagerActivity activity, int id) {
        AppHarness.idle(200);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no dialog");
    }

    private static Store.Timeline posted(String title) {
        for (Store.Timeline t : AppHarness.server().store().timelinesOf(10001)) {
            if (title.equals(t.title)) {
                return t;
            }
        }
        return null;
    }

    private static byte[] stored(String url) {
        Store.Upload u = AppHarness.server().store().upload(url.substring(url.indexOf("/oss/") + 5));
        return u == null ? null : u.bytes;
    }
}
