package com.meldavel.drarero.live.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import release.AppHarness;
import server.StandInServer;
import server.Store;

/** J28: the daily sign-in pop-up for a user registered this week: sign, server counts the day, reward shown. */
@RunWith(RobolectricTestRunner.class)
public class SignDialogTest {

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */

    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    /** A user registered this week (a novice for the sign-in task), made through the stand-in's own API. */
    static String newUser(String password) throws Exception {
        StandInServer server = AppHarness.server();
        String phone = "7770" + (System.nanoTime() % 100000);
        server.requireSign = false;
        try {
            post("api/register/send/sms.htm", "phoneNum=" + phone);
            String code;
            synchronized (server.store()) {
                code = server.store().smsCodes.get(phone);
            }
            post("api/register.htm", "username=" + phone + "&verifyCode=" + code + "&password=" + StandInServer.md5(password)
                    + "&nickname=" + URLEncoder.encode("Signer " + phone, "UTF-8") + "&gender=female");
        } finally {
            server.requireSign = true;
        }
        return phone;
    }

    /** The user allows location and storage when the main screen asks (startup then goes on to the pop-ups). */
    public static void grantStartupPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static DialogFragment dialog(MiroRoTV main, String tag) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void newUserSignsInFromStartupDialogAndGetsReward() throws Exception {
        String phone = newUser("pw123456");
        grantStartupPermissions();
        ActivityController<MiroRoTV> launcher = AppHarness.start(phone, "pw123456");
        try {
            MiroRoTV main = launcher.get();
            AppHarness.idleUntil(() -> dialog(main, "sign") != null);
            DialogFragment sign = dialog(main, "sign");
            assertNotNull("sign-in dialog shown", sign);
            String day1 = ((TextView) sign.getDialog().findViewById(R.id.tv_day1_info)).getText().toString();
            sign.getDialog().findViewById(R.id.btn_receive).performClick();
            AppHarness.idleUntil(() -> dialog(main, "signget") != null);
            Store.User u;
            synchronized (AppHarness.server().store()) {
                u = AppHarness.server().store().userByName(phone);
            }
            assertEquals(1, u.signDays);
            // day 1 credits the beans its tile shows
            assertEquals(5, u.coins);
            assertTrue(day1, day1.startsWith(main.getString(R.string.sign_coin_get_beans, String.valueOf(u.coins)) + "\n"));
            DialogFragment reward = dialog(main, "signget");
            assertNotNull("reward dialog shown", reward);
            assertTrue(reward.getDialog().isShowing());
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
