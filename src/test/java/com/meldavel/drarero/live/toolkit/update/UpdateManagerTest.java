package com.meldavel.drarero.live.toolkit.update;

import static org.junit.Assert.assertEquals;

import com.meldavel.drarero.live.ui.View_UserPhoneLoginTest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J30: the version check asks the update host (bee) and reads its answer. Nothing in the app starts
 * a check of the app itself or shows a prompt; the stand-in knows no newer version, so no download.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void versionCheckReadsTheUpdateHostsAnswer() {
        AtomicReference<Object> answer = new AtomicReference<>();
        UpdateManager.checkVersion("100", answer::set);
        View_UserPhoneLoginTest.await(() -> answer.get() != null);
        UpdateManager.ApkInfo info = (UpdateManager.ApkInfo) answer.get();
        assertEquals("218", info.versionCode);
        assertEquals("", info.downloadUrl);
    }
}
