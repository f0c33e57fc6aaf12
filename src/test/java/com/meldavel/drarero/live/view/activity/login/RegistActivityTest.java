package com.meldavel.drarero.live.view.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.ui.Activity_Country;
import com.meldavel.drarero.live.view.fragment.login.CompleteInfoFragment;
import com.meldavel.drarero.live.view.fragment.login.SetPwdFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import release.AppHarness;
import server.Store;

/** J04: register from the login screen: country, phone + SMS code, password, nickname check, gender and avatar, then logged in. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    private static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.zues_sweet_confirm).performClick();
    }

    /** Taps the avatar, "Photo album" in the dialog it opens, and hands back {@code png} as the pick. */
    private static void pickAvatar(RegistActivity a, File png) {
        a.findViewById(R.id.iv_head_icon).performClick();
        AppHarness.idle(500);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("choose")).getDialog().findViewById(R.id.photo_album).performClick();
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        AppHarness.idle(500);
    }

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */
    @Test
    public void registersPhoneUserFromLoginScreen() throws Exception {
        ActivityController<MiroRoTV> launcher = AppHarness.start(null, null);
        ActivityController<RegistActivity> regist = null;
        try {
            MiroRoTV main = launcher.get();
            main.findViewById(R.id.login_by_phone).performClick();
            AppHarness.idle(500);
            Fragment login = main.getSupportFragmentManager().findFragmentById(android.R.id.content);
            DialogFragment sheet = (DialogFragment) login.getChildFragmentManager().findFragmentByTag("choose");
            sheet.getDialog().findViewById(R.id.tv_regist).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());

            regist = Robolectric.buildActivity(RegistActivity.class, next).setup();
            RegistActivity a = regist.get();
            a.findViewById(R.id.select_country_layout).performClick();
            Intent pick = shadowOf(a).getNextStartedActivity();
            ActivityController<Activity_Country> country = Robolectric.buildActivity(Activity_Country.class, pick).setup();
            ((EditText) country.get().findViewById(R.id.country_et_search)).setText("Japan");
            ListView list = country.get().findViewById(R.id.country_lv_list);
            list.performItemClick(null, 0, 0);
            assertTrue(country.get().isFinishing());
            country.pause().stop().destroy();
            regist.pause().resume();
            assertEquals("+81", ((TextView) a.findViewById(R.id.add_country_phone_number)).getText().toString());

            ((EditText) a.findViewById(R.id.user_name)).setText("12");
            a.findViewById(R.id.tv_getcode).performClick();
            assertTrue(AppHarness.visibleText(a.getWindow().getDecorView()).contains("Please enter a valid phone number"));
            String phone = "5550" + (System.nanoTime() % 100000);
            ((EditText) a.findViewById(R.id.user_name)).setText(phone);
            a.findViewById(R.id.tv_getcode).performClick();
            confirmDialog();
            Store store = AppHarness.server().store();
            AppHarness.idleUntil(() -> { synchronized (store) { return store.smsCodes.containsKey(phone); } });
            String code;
            synchronized (store) {
                code = store.smsCodes.get(phone);
            }
            assertNotNull("SMS code sent for " + phone, code);

            ((EditText) a.findViewById(R.id.input_code)).setText(code);
            a.findViewById(R.id.tv_next).performClick();
            AppHarness.idleUntil(() -> a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SetPwdFragment);
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SetPwdFragment);
            ((EditText) a.findViewById(R.id.set_pwd)).setText("secret99");
            a.findViewById(R.id.tv_next).performClick();
            AppHarness.idle(1000);
            assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CompleteInfoFragment);

            ((EditText) a.findViewById(R.id.user_name)).setText("Alice");
            AppHarness.idleUntil(() -> a.findViewById(R.id.rl_popup).getVisibility() == android.view.View.VISIBLE);
            assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.rl_popup).getVisibility());
            String suggestion = ((TextView) a.findViewById(R.id.tv_error_nickname_text)).getText().toString();
            assertTrue("nickname taken: " + suggestion, suggestion.startsWith("Alice"));
            a.findViewById(R.id.tv_error_nickname_text).performClick();
            a.findViewById(R.id.checkBox_man).performClick();
            // the avatar uploads before there is a session; a missing picture fails
            ResolveInfo gallery = new ResolveInfo();
            gallery.activityInfo = new ActivityInfo();
            gallery.activityInfo.packageName = "com.android.gallery";
            gallery.activityInfo.name = "Picker";
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
            ShadowToast.reset();
            pickAvatar(a, new File(a.getCacheDir(), "missing.png"));
            assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
            Thread.sleep(1000); // the dialog shows at most once a second
            File png = new File(a.getCacheDir(), "me.png");
            try (OutputStream os = new FileOutputStream(png)) {
                Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            pickAvatar(a, png);
            AppHarness.idleUntil(() -> { synchronized (store) { return store.uploads.values().stream().anyMatch(up -> up.bytes != null); } });
            AppHarness.idle(1000);
            a.findViewById(R.id.tv_next).performClick();
            AppHarness.idleUntil(a::isFinishing);

            assertTrue(a.isFinishing());
            Store.User u;
            synchronized (store) {
                u = store.userByName(phone);
            }
            assertNotNull(u);
            assertEquals(suggestion.trim(), u.nickname);
            assertEquals("male", u.gender);
            assertTrue(u.avatar, u.avatar.startsWith(store.base + "oss/2/"));
            assertEquals(png.length(), store.upload(u.avatar.substring((store.base + "oss/").length())).bytes.length);
            assertEquals(server.StandInServer.md5("secret99").toLowerCase(), u.password.toLowerCase());
            assertEquals(u.uid, LoginManager.getInstance().getUser().coins);
        } finally {
            if (regist != null) {
                regist.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
        }
    }
}
