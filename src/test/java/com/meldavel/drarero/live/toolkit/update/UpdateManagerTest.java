package com.meldavel.drarero.live.toolkit.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.ui.View_UserPhoneLoginTest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import release.AppHarness;

/**
 * J30: the version check asks the update host (bee) and reads its answer; the main screen checks
 * the app's own version, offers a newer build and downloads it for the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void versionCheckReadsTheUpdateHostsAnswer() {
        AtomicReference<Object> answer = new AtomicReference<>();
        UpdateManager.checkVersion("100", answer::set);
        AppHarness.idleUntil(() -> answer.get() != null);
        UpdateManager.ApkInfo info = (UpdateManager.ApkInfo) answer.get();
        assertEquals("218", info.versionCode);
        assertEquals("", info.downloadUrl);
    }

    private static Dialog updatePrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppHarness.visibleText(d.getWindow().getDecorView()).contains("2.1.9")) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void mainScreenOffersNewerBuildAndDownloadsIt() throws Exception {
        AppHarness.server().store().appRelease = new String[]{"219", "2.1.9", "Faster rooms"};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MiroRoTV> launcher = AppHarness.start("alice", "alice123");
        try {
            MiroRoTV main = launcher.get();
            AppHarness.idleUntil(() -> updatePrompt() != null);
            AlertDialog prompt = (AlertDialog) updatePrompt();
            assertNotNull("update offered", prompt);
            assertTrue(AppHarness.visibleText(prompt.getWindow().getDecorView()).contains("Faster rooms"));
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AtomicReference<Intent> install = new AtomicReference<>();
            AppHarness.idleUntil(() -> {
                for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
                    if ("application/vnd.android.package-archive".equals(i.getType())) {
                        install.set(i);
                    }
                }
                return install.get() != null;
            });
            assertNotNull("downloaded build handed to the installer", install.get());
            assertTrue(new java.io.File(install.get().getData().getPath()).length() > 0);
        } finally {
            AppHarness.server().store().appRelease = null;
            launcher.pause().stop().destroy();
        }
    }
}
