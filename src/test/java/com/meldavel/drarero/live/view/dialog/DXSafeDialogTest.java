package com.meldavel.drarero.live.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.ui.View_UserPhoneLoginTest;
import com.obrevo.mobile.captcha.DXCaptchaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import server.Store;

/** J40: a login reply that asks for the captcha opens DXSafeDialog; the solved captcha finishes the login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DXSafeDialogTest {

    /** Three wrong passwords, then the right one: the captcha dialog comes up, is solved and closes. */
    private static void loginThroughCaptcha(MiroRoTV main, long uid, String name, String password) {
        Store.User user = AppHarness.server().store().user(uid);
        int before = user.failedLogins;
        for (int i = 1; i <= 3; i++) {
            LoginManager.getInstance().loginWithPassword(name, "nope" + i, main, "");
            int failed = before + i;
            AppHarness.idleUntil(() -> user.failedLogins == failed);
            AppHarness.idle(1000);
        }
        assertFalse(LoginManager.getInstance().hasUser());
        LoginManager.getInstance().loginWithPassword(name, password, main, "");
        AppHarness.idleUntil(() -> LoginManager.getInstance().getState() == LoginManager.STATE_LOGGED_IN);
        AppHarness.idle(3000);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.findViewById(R.id.captcha_view) instanceof DXCaptchaView);
        assertFalse(shown.isShowing());
        assertEquals(Long.valueOf(uid), AppHarness.server().store().tokens.get(HttpManager.token));
        assertEquals(uid, LoginManager.getInstance().getUser().coins);
    }

    @Test
    public void loginAfterThreeWrongPasswordsPassesTheCaptcha() throws Exception {
        ActivityController<MiroRoTV> launcher = View_UserPhoneLoginTest.startLoggedOut();
        try {
            MiroRoTV main = launcher.get();
            loginThroughCaptcha(main, 10001, "alice", "alice123");
            assertTrue(AppHarness.visibleText(main.getWindow().getDecorView()).contains("ID: 10001"));
            // a second prompt in the same run finishes its own login
            loginThroughCaptcha(main, 10002, "bob", "bob12345");
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
