package tv.miroro.record.ui.onlinelive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import release.AppHarness;
import server.Store;
import tv.miroro.record.R;

/** J38: the room owner edits the live announcement; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceActivityTest {

    @Test
    public void announcementIsSavedToTheRoomAndEmptyOneRefused() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            Store.Room room = AppHarness.server().store().room(20001);
            room.announcement = "Welcome!";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnounceActivity.class).putExtra("announce", "Welcome!");
            AnnounceActivity activity = Robolectric.buildActivity(AnnounceActivity.class, intent).setup().get();
            EditText input = activity.findViewById(R.id.csrec_announcement_input_edit);
            assertEquals("Welcome!", input.getText().toString());
            assertTrue(AppHarness.visibleText(activity.getWindow().getDecorView()).contains("8/100"));

            input.setText("");
            activity.findViewById(R.id.csrec_confirm_btn).performClick();
            AppHarness.idle(1500);
            assertFalse(activity.isFinishing());
            assertEquals("Welcome!", room.announcement);

            input.setText("Ranked games tonight at 8");
            activity.findViewById(R.id.csrec_confirm_btn).performClick();
            AppHarness.idleUntil(activity::isFinishing);
            assertEquals("Ranked games tonight at 8", room.announcement);
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("Ranked games tonight at 8", shadowOf(activity).getResultIntent().getData().toString());
        } finally {
            main.pause().stop().destroy();
        }
    }
}
