package tv.miroro.record.shortvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.meldavel.drarero.live.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import release.AppHarness;
import server.Store;
import tv.miroro.record.R;
import tv.miroro.record.TestMedia;

/** J37: editing a published short video: a new description and a new cover picture, uploaded and saved on the server. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoEditActivityTest {

    @Test
    public void newDescriptionAndCoverAreSaved() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            Store store = AppHarness.server().store();
            Store.Timeline video = new Store.Timeline();
            video.id = 990000 + System.nanoTime() % 9999;
            video.uid = 10001;
            video.type = 1;
            video.title = "Old lap";
            video.content = "Old description";
            video.cover = AppHarness.server().baseUrl() + "oss/seed/post402.png";
            synchronized (store) {
                store.timelines.put(video.id, video);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShortVideoEditActivity.class)
                    .putExtra("id", String.valueOf(video.id)).putExtra("screenshot", video.cover).putExtra("desc", video.content);
            ShortVideoEditActivity activity = Robolectric.buildActivity(ShortVideoEditActivity.class, intent).setup().get();
            AppHarness.idle(500);
            EditText desc = activity.findViewById(R.id.csrec_desc_input_edit);
            assertEquals("Old description", desc.getText().toString());
            desc.setText("Best lap of the night");

            File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/cover.jpg");
            picture.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(picture)) {
                Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            TestMedia.install();
            Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9);
            TestMedia.put(picked, MediaStore.Images.Media.DATA, picture.getPath());
            activity.findViewById(R.id.tv_change_cover).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

            activity.findViewById(R.id.tv_publish).performClick();
            AppHarness.idleUntil(activity::isFinishing);
            assertTrue(activity.isFinishing());
            assertEquals("Best lap of the night", video.content);
            assertTrue(video.cover, video.cover.contains("jellyfish_timeline_attachment_10001"));
            Store.Upload cover = store.upload(video.cover.substring(video.cover.indexOf("/oss/") + 5));
            assertNotNull(cover);
            assertEquals(320, BitmapFactory.decodeByteArray(cover.bytes, 0, cover.bytes.length).getWidth());
            synchronized (store) {
                store.timelines.remove(video.id);
            }
        } finally {
            main.pause().stop().destroy();
        }
    }
}
