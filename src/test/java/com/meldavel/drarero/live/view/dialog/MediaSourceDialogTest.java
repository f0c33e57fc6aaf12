package com.meldavel.drarero.live.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.login.AppConfig;
import com.meldavel.drarero.live.player.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import release.AppHarness;
import tv.miroro.zues.DebugProperties;

/** J28: a new user whose install is attributed to a KOL gets the KOL pop-up (api/subscriber/promotion-user) and opens the anchor. */
@RunWith(RobolectricTestRunner.class)
public class MediaSourceDialogTest {

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */

    @Test
    public void kolPopupForAttributedInstallOpensTheAnchor() throws Exception {
        SignDialogTest.grantStartupPermissions();
        // The install's attribution names a KOL (the app's debug switch for the AppsFlyer conversion data).
        DebugProperties.propertyCache.put(DebugProperties.KOLUID_KEY, "10001");
        DebugProperties.propertyCache.put(DebugProperties.NEW_USER_KEY, DebugProperties.OPEN_VALUE);
        ActivityController<MiroRoTV> launcher = null;
        try {
            launcher = AppHarness.start("bob", "bob12345");
            MiroRoTV main = launcher.get();
            AppHarness.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mediaSource") != null);
            DialogFragment kol = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mediaSource");
            assertNotNull("KOL pop-up shown", kol);
            assertTrue(AppHarness.visibleText(kol.getDialog().getWindow().getDecorView()).contains("Alice"));
            kol.getDialog().findViewById(R.id.btn_see).performClick();
            Intent space = shadowOf(main).getNextStartedActivity();
            assertEquals("anchor is live: her room opens", VideoPlayer.class.getName(), space.getComponent().getClassName());
        } finally {
            DebugProperties.propertyCache.remove(DebugProperties.KOLUID_KEY);
            DebugProperties.propertyCache.remove(DebugProperties.NEW_USER_KEY);
            AppConfig.getInstance().setRoomId(null);
            if (launcher != null) {
                launcher.pause().stop().destroy();
            }
        }
    }
}
