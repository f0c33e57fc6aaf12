package com.meldavel.drarero.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import release.AppHarness;
import server.StandInServer;
import server.Store;

/** J25: the Common pages: nickname change that costs coins (confirmed), password change (wrong old password, then right). */
@RunWith(RobolectricTestRunner.class)
public class Activity_CommonTest {

    /** Runs the looper until {@code done} holds, for at most 20 s of wall-clock time (the server answers on other threads). */

    private static ActivityController<Activity_Common> commonPage(MiroRoTV from, String type, String param2) {
        Intent i = new Intent(from, Activity_Common.class);
        i.putExtra("mParameter", "{\"" + Activity_Common.KEY_PARAM1 + "\":\"" + type + "\",\""
                + Activity_Common.KEY_PARAM2 + "\":\"" + param2 + "\"}");
        return Robolectric.buildActivity(Activity_Common.class, i).setup();
    }

    @Test
    public void commonPagesChangeNicknameForCoinsAndPassword() throws Exception {
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        try {
            AppHarness.idleUntil(() -> launcher.get().findViewById(R.id.vp_main) != null);
            Store store = AppHarness.server().store();
            ActivityController<Activity_Common> nick = commonPage(launcher.get(), Activity_Common.TYPE_MODIFY_NICKNAME, "Alice");
            AppHarness.idleUntil(() -> ((TextView) nick.get().findViewById(R.id.tv_notify)).getText().toString().contains("100"));
            ((EditText) nick.get().findViewById(R.id.et_nickname)).setText("Alice Two");
            nick.get().findViewById(R.id.tv_save).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
            AppHarness.idleUntil(nick.get()::isFinishing);
            assertTrue(nick.get().isFinishing());
            synchronized (store) {
                assertEquals("Alice Two", store.user(10001).nickname);
                assertEquals(400, store.user(10001).coins);
            }
            nick.pause().stop().destroy();

            ActivityController<Activity_Common> pwd = commonPage(launcher.get(), Activity_Common.TYPE_MODIFY_PASSWORD, "");
            Activity_Common p = pwd.get();
            ((EditText) p.findViewById(R.id.et_currentPwd)).setText("wrong123");
            ((EditText) p.findViewById(R.id.et_newPwd)).setText("newpass99");
            ((EditText) p.findViewById(R.id.et_confirmPwd)).setText("newpass99");
            ShadowToast.reset();
            p.findViewById(R.id.tv_resetPwd).performClick();
            AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertFalse(p.isFinishing());
            assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
            ((EditText) p.findViewById(R.id.et_currentPwd)).setText("alice123");
            p.findViewById(R.id.tv_resetPwd).performClick();
            AppHarness.idleUntil(p::isFinishing);
            assertTrue(p.isFinishing());
            synchronized (store) {
                assertEquals(StandInServer.md5("newpass99").toLowerCase(), store.user(10001).password.toLowerCase());
            }
            pwd.pause().stop().destroy();
        } finally {
            launcher.pause().stop().destroy();
        }
    }
}
