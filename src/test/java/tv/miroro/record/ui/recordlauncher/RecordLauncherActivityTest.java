package tv.miroro.record.ui.recordlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.meldavel.drarero.live.MiroRoTV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import release.AppHarness;
import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.ui.dynamic.TopicActivity;
import tv.miroro.record.ui.localrecord.LocalRecordActivity;

/** J38: the record launcher asks for the licence, picks a topic in the topic picker, then starts the recording screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordLauncherActivityTest {

    @Test
    public void licenceThenTopicThenLandscapeRecording() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            RecordLauncherActivity launcher = Robolectric.buildActivity(RecordLauncherActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(launcher);
            while (shadow.getNextStartedActivityForResult() != null) {
                // the start-up permission request
            }
            launcher.findViewById(R.id.csrec_ll_record_hor).performClick();
            assertNull("started without the licence", shadow.getNextStartedActivityForResult());

            launcher.findViewById(R.id.csrec_read_licence_checkbox).performClick();
            launcher.findViewById(R.id.csrec_ll_record_hor).performClick();
            ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
            assertEquals(TopicActivity.class.getName(), picker.intent.getComponent().getClassName());

            ActivityController<TopicActivity> topics = Robolectric.buildActivity(TopicActivity.class, picker.intent).setup();
            RecyclerView list = topics.get().findViewById(R.id.csrec_rv);
            AppHarness.idleUntil(() -> AppHarness.visibleText(list).contains("#NightRace#"));
            assertTrue(AppHarness.visibleText(list), AppHarness.visibleText(list).contains("#NightRace#"));
            View row = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHarness.visibleText(list.getChildAt(i)).contains("#NightRace#")) {
                    row = list.getChildAt(i);
                }
            }
            tap(list, row);
            assertTrue(topics.get().isFinishing());
            Intent chosen = shadowOf(topics.get()).getResultIntent();
            assertEquals("#NightRace#", chosen.getDataString());

            ((EditText) launcher.findViewById(R.id.csrec_edt_content)).setText("Drift practice ");
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, chosen);
            assertEquals("Drift practice #NightRace#", ((EditText) launcher.findViewById(R.id.csrec_edt_content)).getText().toString());
            Intent record = shadow.getNextStartedActivity();
            assertEquals(LocalRecordActivity.class.getName(), record.getComponent().getClassName());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, record.getIntExtra(ScreenRecorderService.EXTRA_ORIENTATION, -1));
        } finally {
            main.pause().stop().destroy();
        }
    }

    private static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
