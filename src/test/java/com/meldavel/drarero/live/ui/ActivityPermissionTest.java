package com.meldavel.drarero.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.utils.KasUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import release.AppHarness;
import server.Store;
import tv.miroro.zues.Flags;

/** J05: after login the permission screen, then the granted location is fixed and sent to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActivityPermissionTest {

    @Test
    public void permissionScreenThenLocationReachesServer() throws Exception {
        Store store = AppHarness.server().store();
        store.flags.put("10005", true);
        ActivityController<MiroRoTV> launcher = View_UserPhoneLoginTest.startLoggedOut();
        try {
            MiroRoTV main = launcher.get();
            KasUtil.loadRemoteSettings();
            AppHarness.idleUntil(() -> Flags.isReleaseBuild);
            LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
            ShadowLocationManager slm = shadowOf(lm);
            slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(-6.2);
            here.setLongitude(106.8);
            slm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
            slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

            LoginManager.getInstance().loginWithPassword("alice", "alice123", main, "");
            AppHarness.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ActivityPermission.class.getName(), asked.intent.getComponent().getClassName());
            ActivityController<ActivityPermission> screen = Robolectric.buildActivity(ActivityPermission.class, asked.intent).setup();
            AppHarness.screenshot(screen.get(), "permission");
            // both boxes show ticked, as the screen starts with both accepted
            assertTrue(((CheckBox) screen.get().findViewById(R.id.cb_locale)).isChecked());
            assertTrue(((CheckBox) screen.get().findViewById(R.id.cb_storage)).isChecked());
            screen.get().findViewById(R.id.tv_pass).performClick();
            // the user allows both at the system prompt
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf(main).receiveResult(asked.intent, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
            screen.pause().stop().destroy();

            Store.User alice = store.user(10001);
            AppHarness.idleUntil(() -> alice.latitude == -6.2);
            assertEquals(106.8, alice.longitude, 1e-9);
            assertTrue(AppHarness.visibleText(main.getWindow().getDecorView()).contains("ID: 10001"));
        } finally {
            store.flags.put("10005", false);
            Flags.isReleaseBuild = false;
            launcher.pause().stop().destroy();
        }
    }
}
