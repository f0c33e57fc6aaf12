package com.meldavel.drarero.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import release.AppHarness;
import server.Store;

/** J03: the Google and Facebook buttons of the login screen sign in through the SDK stand-ins and log in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class View_UserLoginTest {

    private static Store.User loggedInUser() {
        AppHarness.idleUntil(() -> LoginManager.getInstance().getState() == LoginManager.STATE_LOGGED_IN);
        AppHarness.idle(2000);
        Long uid = AppHarness.server().store().tokens.get(HttpManager.token);
        return uid == null ? null : AppHarness.server().store().user(uid);
    }

    @Test
    public void googleButtonSignsInAndLogsIn() throws Exception {
        ActivityController<MiroRoTV> launcher = View_UserPhoneLoginTest.startLoggedOut();
        try {
            MiroRoTV main = launcher.get();
            main.findViewById(R.id.login_by_google).performClick();
            Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
            Activity hub = Robolectric.buildActivity(Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class), signIn).setup().get();
            shadowOf(main).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
            Store.User google = loggedInUser();
            assertEquals("110000000000000000001", google.googleId);
            assertTrue(AppHarness.visibleText(main.getWindow().getDecorView()).contains("ID: " + google.uid));
        } finally {
            launcher.pause().stop().destroy();
        }
    }

    @Test
    public void facebookButtonSignsInAndLogsIn() throws Exception {
        ActivityController<MiroRoTV> launcher = View_UserPhoneLoginTest.startLoggedOut();
        try {
            MiroRoTV main = launcher.get();
            main.findViewById(R.id.login_by_facebook).performClick();
            Store.User facebook = loggedInUser();
            assertEquals(com.facebook.login.LoginManager.STANDIN_USER_ID, facebook.facebookId);
            assertTrue(AppHarness.visibleText(main.getWindow().getDecorView()).contains("ID: " + facebook.uid));
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
