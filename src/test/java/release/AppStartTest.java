package release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.ui.ViewWelcome;
import com.meldavel.drarero.live.ui.View_UserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J01: the app's start. Also the README's start command: it saves the screens and prints their text. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    private static String show(MiroRoTV activity, String name) throws Exception {
        String text = AppHarness.visibleText(activity.getWindow().getDecorView());
        System.out.println("[start] " + AppHarness.screenshot(activity, name) + "\n" + text);
        return text;
    }

    @Test
    public void startShowsLoginThenMainTabsWithSeedRooms() throws Exception {
        ActivityController<MiroRoTV> controller = AppHarness.start(null, null);
        MiroRoTV activity = controller.get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        show(activity, "start-login");
        assertTrue(String.valueOf(shown), shown instanceof View_UserLogin);
        // the next start shows the ad this start saved: canSkip=1 shows Skip, a tap opens its clickUrl
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ViewWelcome.newInstance()).commitNow();
        AppHarness.idle(500);
        show(activity, "start-splash");
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.rl_skip).getVisibility());
        activity.findViewById(R.id.iv_flash).performClick();
        String url = shadowOf(activity).getNextStartedActivity().getBundleExtra("extra").getString("mH5Url");
        assertTrue(url, url.contains("h5/ad/spring.htm?_fromPos=1"));
        assertTrue(AppHarness.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof View_UserLogin));

        LoginManager.getInstance().loginWithPassword("alice", "alice123", activity, "");
        AppHarness.idle(8000);
        String text = show(activity, "start-main");
        assertTrue(text, text.contains("Alice plays MOBA"));
        android.support.v4.view.ViewPager pager = activity.findViewById(com.meldavel.drarero.live.R.id.vp_main);
        assertEquals(4, pager.getAdapter().getCount());
        // a second launch while the app runs finishes at once and leaves the user logged in
        ActivityController<MiroRoTV> second = org.robolectric.Robolectric.buildActivity(MiroRoTV.class).setup();
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        assertTrue(LoginManager.getInstance().getUser() != null);
        controller.pause().stop().destroy();
    }
}
