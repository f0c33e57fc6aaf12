package tv.miroro.record.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.utils.ActivityNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import server.Store;
import tv.miroro.record.R;
import tv.miroro.record.TestMedia;

/** J23: a picture moment, from the post sheet through the photo picker and the OSS upload to the server's timeline. */
@RunWith(RobolectricTestRunner.class)
public class GraphicDynamicActivityTest {

    @Test
    public void picturePostIsUploadedAndPublished() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            TestMedia.install();
            File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/moment.jpg");
            pic.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(pic)) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            TestMedia.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, 1,
                    MediaStore.Images.Media.DATA, pic.getPath(), MediaStore.Images.Media.WIDTH, 640, MediaStore.Images.Media.HEIGHT, 480);

            ActivityNavigator.showPostDynamicsDialog(main.get(), "#NightRace#", "2", "Street Racer");
            AppHarness.idle(300);
            DialogFragment sheet = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("postDynamics");
            sheet.getView().findViewById(com.meldavel.drarero.live.R.id.btn_normal).performClick();
            Intent next = shadowOf(main.get()).getNextStartedActivity();
            GraphicDynamicActivity post = Robolectric.buildActivity(GraphicDynamicActivity.class, next).setup().get();
            assertTrue(AppHarness.visibleText(post.getWindow().getDecorView()).contains("Street Racer"));

            RecyclerView grid = post.findViewById(R.id.csrec_graphic_rv_pic);
            grid.getChildAt(0).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.csrec_photo_album).performClick();
            AppHarness.idle(300);
            assertEquals(2, grid.getAdapter().getItemCount());

            String text = "Sunset at the lake " + System.nanoTime();
            ((EditText) post.findViewById(R.id.csrec_graphic_edt_content)).append(" " + text);
            post.findViewById(R.id.csrec_graphic_btn_publish).performClick();
            AppHarness.idleUntil(post::isFinishing);

            Store.Timeline posted = null;
            for (Store.Timeline t : AppHarness.server().store().timelinesOf(10001)) {
                if (t.content.endsWith(text)) {
                    posted = t;
                }
            }
            assertNotNull("post not on the server", posted);
            assertEquals("#NightRace# " + text, posted.content);
            assertEquals(302, posted.topicId);
            assertEquals(2, posted.categoryId);
            assertEquals(1, posted.images.size());
            String url = posted.images.get(0);
            Store.Upload file = AppHarness.server().store().upload(url.substring(url.indexOf("/oss/") + 5));
            Bitmap got = BitmapFactory.decodeByteArray(file.bytes, 0, file.bytes.length);
            assertEquals(640, got.getWidth());
            assertTrue(post.isFinishing());
            synchronized (AppHarness.server().store()) {
                AppHarness.server().store().timelines.remove(posted.id);
            }
        } finally {
            main.pause().stop().destroy();
        }
    }
}
