package tv.miroro.record.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import com.meldavel.drarero.live.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import release.AppHarness;
import tv.miroro.record.R;
import tv.miroro.record.TestMedia;
import tv.miroro.record.shortvideo.videoupload.VideoUploadFragment;
import tv.miroro.record.utils.RecordConstants;

/** J37: a short video from the device is picked, trimmed, described, tagged and given a cover, then handed back for upload. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoActivityTest {

    @Test
    public void pickTrimDescribeTagCoverAndHandBack() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            File video = new File(Environment.getExternalStorageDirectory(), "DCIM/lap.mp4");
            video.getParentFile().mkdirs();
            byte[] samples = new byte[64 * 1024];
            Files.write(video.toPath(), samples);
            TestMedia.install();
            TestMedia.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA, video.getPath(),
                    MediaStore.Video.VideoColumns.DURATION, 10000L, MediaStore.Video.VideoColumns.WIDTH, 640,
                    MediaStore.Video.VideoColumns.HEIGHT, 360);
            DataSource source = DataSource.toDataSource(video.getPath());
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, 24);
            format.setLong(MediaFormat.KEY_DURATION, 10000000L);
            ShadowMediaExtractor.addTrack(source, format, samples);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            for (long t = 0; t <= 10000000L; t += 500000L) {
                ShadowMediaMetadataRetriever.addFrame(source, t, frame);
            }

            Intent intent = new Intent(app, ShortVideoActivity.class).putExtra(ShortVideoActivity.EXTRA_CLIP_DURATION, 600)
                    .putExtra(ShortVideoActivity.EXTRA_WATERMARK_STATE, 1);
            ActivityController<ShortVideoActivity> controller = Robolectric.buildActivity(ShortVideoActivity.class, intent).setup();
            ShortVideoActivity activity = controller.get();
            AppHarness.idle(1000);
            RecyclerView grid = activity.findViewById(R.id.recycler_view);
            assertEquals(1, grid.getAdapter().getItemCount());
            grid.getChildAt(0).performClick();
            AppHarness.idle(500);

            VideoView player = activity.findViewById(R.id.video_view);
            assertEquals(video.getPath(), shadowOf(player).getVideoURIString());
            shadowOf(player).setDuration(10000);
            MediaPlayer device = new MediaPlayer();
            shadowOf(player).getOnPreparedListener().onPrepared(device);
            AppHarness.idle(500);
            activity.findViewById(R.id.tv_next).performClick();
            AppHarness.idleUntil(() -> shown(activity) instanceof VideoUploadFragment);
            assertTrue(shown(activity) instanceof VideoUploadFragment);
            File[] clips = new File(RecordConstants.CLIP_VIDEO_DIR).listFiles();
            assertEquals(1, clips.length);
            File clip = clips[0];

            ((EditText) activity.findViewById(R.id.csrec_desc_input_edit)).setText("Photo finish");
            activity.findViewById(R.id.tv_tag).performClick();
            frames(activity);
            RecyclerView tags = activity.findViewById(R.id.rv_video_tag);
            AppHarness.idleUntil(() -> tags.getChildCount() > 1);
            tags.getChildAt(1).findViewById(R.id.csrec_tag_tv).performClick();

            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), 0L, frame);
            activity.findViewById(R.id.tv_change_cover).performClick();
            AppHarness.idle(1000);
            activity.findViewById(R.id.right_icon).performClick();
            AppHarness.idle(2000);
            assertTrue(shown(activity) instanceof VideoUploadFragment);
            activity.findViewById(R.id.tv_publish).performClick();

            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(clip.getPath(), result.getStringExtra("videoPathUrl"));
            assertEquals("Photo finish", result.getStringExtra("videoDesc"));
            assertEquals("2", result.getStringExtra("tagGameId"));
            assertEquals("Street Racer", result.getStringExtra("tagGameName"));
            assertEquals(clip.getName(), result.getStringExtra("videoName"));
            assertTrue(new File(result.getStringExtra("videoThumbnailPath")).isFile());
        } finally {
            main.pause().stop().destroy();
        }
    }

    /** Lets the screen draw for a second, as the display does, so the drawer's slide runs to its end. */
    private static void frames(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            AppHarness.idle(100);
            activity.getWindow().getDecorView().draw(canvas);
        }
        AppHarness.idle(1000);
    }

    private static Fragment shown(ShortVideoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment);
    }
}
