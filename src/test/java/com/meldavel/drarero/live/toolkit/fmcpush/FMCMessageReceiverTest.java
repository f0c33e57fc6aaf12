package com.meldavel.drarero.live.toolkit.fmcpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.ui.Activity_Scheme;
import com.meldavel.drarero.live.ui.View_UserPhoneLoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import release.AppHarness;
import server.Store;

/** J29: a refreshed push token reaches the server; a room push becomes a notification whose tap opens the room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FMCMessageReceiverTest {

    @Test
    public void tokenRefreshAndRoomPushOpenTheRoom() throws Exception {
        ActivityController<MiroRoTV> launcher = View_UserPhoneLoginTest.startLoggedOut();
        try {
            LoginManager.getInstance().loginWithPassword("bob", "bob12345", launcher.get(), "");
            AppHarness.idleUntil(() -> LoginManager.getInstance().getState() == LoginManager.STATE_LOGGED_IN);
            Store.User bob = AppHarness.server().store().user(10002);
            bob.pushToken = "";
            Robolectric.buildService(FMCTokenRefreshServer.class).create().startCommand(0, 1);
            AppHarness.idleUntil(() -> !bob.pushToken.isEmpty());
            assertEquals(FirebaseInstanceId.getInstance().getToken(), bob.pushToken);

            Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "standin")
                    .putExtra("messageid", "m1").putExtra("itemId", "20001").putExtra("itemType", "1")
                    .putExtra("messageDesc", "Alice is live").putExtra("messageType", "1");
            Robolectric.buildService(FMCMessageReceiver.class, push).create().startCommand(0, 2);
            Context app = RuntimeEnvironment.getApplication();
            List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            assertEquals(1, shown.size());

            Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
            ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
            assertEquals(Activity_Scheme.class.getName(), target.activityInfo.name);
            ActivityController<Activity_Scheme> scheme = Robolectric.buildActivity(Activity_Scheme.class, tap).setup();
            AppHarness.idle(1000);
            Intent opened = shadowOf(scheme.get()).getNextStartedActivity();
            assertEquals(VideoPlayer.class.getName(), opened.getComponent().getClassName());
            assertEquals("20001", opened.getData().getQueryParameter("roomId"));
            scheme.pause().stop().destroy();
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
