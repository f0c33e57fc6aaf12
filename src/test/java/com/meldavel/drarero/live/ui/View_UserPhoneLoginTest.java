package com.meldavel.drarero.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.FacebookLoginManager;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.login.RegistActivity;
import com.meldavel.drarero.live.view.activity.login.UserLoginActivity;
import com.meldavel.drarero.live.view.activity.login.UserPhoneLoginActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

/** J02: phone login from the login screen, its error replies, and logout from the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class View_UserPhoneLoginTest {

    /**
     * A start with nobody logged in (the local part of LoginManager.logout drops what an earlier test's
     * login left in the login, prefs and Facebook singletons), once the splash (a real-time countdown when an ad is cached) has made way for the login screen.
     */
    public static ActivityController<MiroRoTV> startLoggedOut() {
        KasUtil.logout();
        FacebookLoginManager.getInstance().stopTracking();
        ActivityController<MiroRoTV> launcher = AppHarness.start(null, null);
        AppHarness.idleUntil(() -> launcher.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof View_UserLogin);
        return launcher;
    }

    /** Lets the looper run until {@code done} (the server answers on its own threads, in real time). */
    /** Login screen -> "phone" -> "log in" in the choice sheet: the phone login screen. */
    private static ActivityController<UserPhoneLoginActivity> openPhoneLogin(MiroRoTV main) {
        Fragment login = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        main.findViewById(R.id.login_by_phone).performClick();
        AppHarness.idle(500);
        DialogFragment choose = (DialogFragment) login.getChildFragmentManager().findFragmentByTag("choose");
        choose.getDialog().findViewById(R.id.tv_login).performClick();
        return Robolectric.buildActivity(UserPhoneLoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void submit(UserPhoneLoginActivity act, String phone, String password) {
        ((EditText) act.findViewById(R.id.user_name)).setText(phone);
        ((EditText) act.findViewById(R.id.input_code)).setText(password);
        Dialog before = ShadowDialog.getLatestDialog();
        act.findViewById(R.id.tv_next).performClick();
        AppHarness.idleUntil(() -> act.isFinishing() || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        AppHarness.idle(3000);
    }

    @Test
    public void phoneLoginThenLogoutFromSettings() throws Exception {
        ActivityController<MiroRoTV> launcher = startLoggedOut();
        ActivityController<UserPhoneLoginActivity> phone = openPhoneLogin(launcher.get());
        try {
            MiroRoTV main = launcher.get();
            submit(phone.get(), "6281200000001", "alice123");
            assertTrue(phone.get().isFinishing());
            String token = HttpManager.token;
            assertEquals(Long.valueOf(10001), AppHarness.server().store().tokens.get(token));
            assertTrue(AppHarness.visibleText(main.getWindow().getDecorView()).contains("ID: 10001"));

            main.findViewById(R.id.rl_settings).performClick();
            ActivityController<Activity_Settings> settings = Robolectric.buildActivity(Activity_Settings.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            try {
                ListView list = settings.get().findViewById(R.id.setting_list);
                int last = list.getAdapter().getCount() - 1;
                list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
                AppHarness.idleUntil(() -> settings.get().isFinishing());
                assertFalse(AppHarness.server().store().tokens.containsKey(token));
                assertFalse(LoginManager.getInstance().hasUser());
                Intent next = shadowOf(settings.get()).getNextStartedActivity();
                assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
                assertTrue(settings.get().isFinishing());
            } finally {
                settings.pause().stop().destroy();
            }
        } finally {
            phone.pause().stop().destroy();
            launcher.pause().stop().destroy();
        }
    }

    @Test
    public void errorRepliesOfferRegisterVerifyOrRetry() throws Exception {
        ActivityController<MiroRoTV> launcher = startLoggedOut();
        ActivityController<UserPhoneLoginActivity> phone = openPhoneLogin(launcher.get());
        try {
            UserPhoneLoginActivity act = phone.get();
            // 1100: no such user -> "next" opens registration
            submit(act, "6289999999999", "whatever1");
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(AppHarness.visibleText(d.getWindow().getDecorView()).contains(act.getString(R.string.phone_num_noregist)));
            d.findViewById(R.id.zues_sweet_confirm).performClick();
            Intent next = shadowOf(act).getNextStartedActivity();
            assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("toRegist", next.getAction());

            // 1111: phone not verified -> "verify" opens registration at the verify step
            submit(act, "6281200000003", "carol123");
            d = ShadowDialog.getLatestDialog();
            assertTrue(AppHarness.visibleText(d.getWindow().getDecorView()).contains(act.getString(R.string.username_error_verify)));
            d.findViewById(R.id.zues_sweet_confirm).performClick();
            assertEquals(2, shadowOf(act).getNextStartedActivity().getIntExtra("type", 0));

            // 1112: wrong password -> re-enter; nobody logged in
            submit(act, "6281200000001", "wrong-one");
            d = ShadowDialog.getLatestDialog();
            assertTrue(AppHarness.visibleText(d.getWindow().getDecorView()).contains(act.getString(R.string.pwd_error_input_agagin)));
            assertFalse(LoginManager.getInstance().hasUser());
            assertFalse(act.isFinishing());
        } finally {
            phone.pause().stop().destroy();
            launcher.pause().stop().destroy();
        }
    }
}
