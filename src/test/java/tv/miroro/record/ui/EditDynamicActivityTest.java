package tv.miroro.record.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.view.activity.dynamics.UserDynamicsActivity;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import release.AppHarness;
import server.Store;
import tv.miroro.record.R;
import tv.miroro.record.TestMedia;

/** J23, the other moment editor: a moment with a photo, from the post button of the user's own dynamics page to the server. */
@RunWith(RobolectricTestRunner.class)
public class EditDynamicActivityTest {

    @Test
    public void momentFromOwnDynamicsPageIsPublished() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            TestMedia.install();
            File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/ride.jpg");
            pic.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(pic)) {
                Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            TestMedia.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, 2,
                    MediaStore.Images.Media.DATA, pic.getPath(), MediaStore.Images.Media.WIDTH, 320, MediaStore.Images.Media.HEIGHT, 200);
            ActivityNavigator.openUserDynamics(main.get(), "10001");
            Intent mine = shadowOf(main.get()).getNextStartedActivity();
            UserDynamicsActivity page = Robolectric.buildActivity(UserDynamicsActivity.class, mine).setup().get();
            page.findViewById(com.meldavel.drarero.live.R.id.btn_edit).performClick();
            Intent editor = shadowOf(page).getNextStartedActivity();
            assertEquals(EditDynamicActivity.class.getName(), editor.getComponent().getClassName());
            EditDynamicActivity edit = Robolectric.buildActivity(EditDynamicActivity.class, editor).setup().get();

            RecyclerView grid = edit.findViewById(R.id.csrec_rv_pic);
            grid.getChildAt(0).performClick(); // add photos
            ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
            PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent).setup().get();
            GridView photos = selector.findViewById(R.id.photoselector_grid);
            int at = -1;
            for (int i = 0; i < photos.getAdapter().getCount(); i++) {
                if (pic.getPath().equals(photos.getAdapter().getItem(i))) {
                    at = i;
                }
            }
            photos.performItemClick(null, at, 0);
            selector.findViewById(R.id.photoselector_done).performClick();
            shadowOf(edit).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

            String text = "#NightRace# Evening ride " + System.nanoTime();
            ((EditText) edit.findViewById(R.id.csrec_edt_content)).setText(text);
            edit.findViewById(R.id.csrec_btn_publish).performClick();
            AppHarness.idleUntil(edit::isFinishing);

            Store.Timeline posted = null;
            for (Store.Timeline t : AppHarness.server().store().timelinesOf(10001)) {
                if (t.content.equals(text)) {
                    posted = t;
                }
            }
            assertNotNull("post not on the server", posted);
            assertEquals(1, posted.images.size());
        } finally {
            main.pause().stop().destroy();
        }
    }
}
