package com.meldavel.drarero.live.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.ui.Activity_Scheme;
import com.meldavel.drarero.live.view.dialog.SignDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import release.AppHarness;
import server.Store;
import tv.miroro.record.ui.onlinelive.OnlineLiveSettingActivity;

/** J28: a game's invite link (game.ly://cpgame) reaches the running app; api/live-invite/get-game-info; not live, so it offers going live. */
@RunWith(RobolectricTestRunner.class)
public class InviteDialogsTest {

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */

    @Test
    public void gameInviteLinkOffersGoingLiveWhenNotLive() throws Exception {
        SignDialogTest.grantStartupPermissions();
        Store store = AppHarness.server().store();
        synchronized (store) {
            store.roomOf(store.user(10002)).live = false;
        }
        ActivityController<MiroRoTV> launcher = AppHarness.start("bob", "bob12345");
        try {
            MiroRoTV main = launcher.get();
            AppHarness.idleUntil(() -> main.findViewById(R.id.vp_main) != null);
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "game.ly://cpgame?gameId=7&gameTitle=Team%20Race&gameDesc=Join&gameUrl=race%3A%2F%2Froom%2F9"));
            ActivityController<Activity_Scheme> scheme = Robolectric.buildActivity(Activity_Scheme.class, link).setup();
            Intent back = shadowOf(scheme.get()).getNextStartedActivity();
            scheme.pause().stop().destroy();
            launcher.newIntent(back);
            AppHarness.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("111") != null);
            DialogFragment invite = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("111");
            assertNotNull("invite dialog shown", invite);
            invite.getDialog().findViewById(R.id.zues_sweet_confirm).performClick();
            Intent live = shadowOf(main).getNextStartedActivity();
            assertEquals(OnlineLiveSettingActivity.class.getName(), live.getComponent().getClassName());
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
