package com.meldavel.drarero.live.view.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import release.AppHarness;
import server.Store;

/** J21: my profile from the mine tab; edit the signature and the nickname (paid, confirmed); add and replace an avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MyProfileActivityTest {

    @Test
    public void editSignatureAndNicknameFromMyProfile() throws Exception {
        Store.User bob = AppHarness.server().store().user(10002);
        String nick = bob.nickname;
        String sign = bob.signature;
        long coins = bob.coins;
        ActivityController<MiroRoTV> controller = AppHarness.start("bob", "bob12345");
        try {
            MiroRoTV main = controller.get();
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
            AppHarness.idle(1000);
            main.findViewById(R.id.ll_user_info).performClick();
            ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            AppHarness.idleUntil(() -> AppHarness.visibleText(profile.get().getWindow().getDecorView()).contains(sign));
            String text = AppHarness.visibleText(profile.get().getWindow().getDecorView());
            assertTrue(text, text.contains(nick) && text.contains(sign));

            profile.get().findViewById(R.id.rl_signature).performClick();
            ActivityController<EditAutographActivity> autograph = Robolectric.buildActivity(EditAutographActivity.class,
                    shadowOf(profile.get()).getNextStartedActivity()).setup();
            ((EditText) autograph.get().findViewById(R.id.et_edit_autograph_input)).setText("Drifting at night");
            autograph.get().findViewById(R.id.tv_edit_autograph_submit).performClick();
            AppHarness.idleUntil(() -> "Drifting at night".equals(bob.signature));
            assertEquals("Drifting at night", bob.signature);
            autograph.pause().stop().destroy();

            profile.get().findViewById(R.id.rl_nick_name).performClick();
            ActivityController<EditUserNickNameActivity> nickname = Robolectric.buildActivity(EditUserNickNameActivity.class,
                    shadowOf(profile.get()).getNextStartedActivity()).setup();
            AppHarness.idle(1500);
            ((EditText) nickname.get().findViewById(R.id.et_nickname)).setText("Bobby");
            AppHarness.idle(1500);
            // 50 coins don't pay the 100-coin rename: the server refuses and the name stays
            ShadowToast.reset();
            nickname.get().findViewById(R.id.tv_save).performClick();
            AppHarness.idle(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
            AppHarness.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            AppHarness.idle(1000);
            assertEquals(nick, bob.nickname);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);

            bob.coins = 150;
            nickname.get().findViewById(R.id.tv_save).performClick();
            AppHarness.idle(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.zues_sweet_confirm).performClick();
            AppHarness.idleUntil(() -> "Bobby".equals(bob.nickname));
            assertEquals("Bobby", bob.nickname);
            assertEquals(50, bob.coins);
            nickname.pause().stop().destroy();
            profile.pause().stop().destroy();
        } finally {
            bob.nickname = nick;
            bob.signature = sign;
            bob.coins = coins;
            controller.pause().stop().destroy();
        }
    }

    /** Clicks avatar cell {@code pos}, "album" in the dialog it opens ({@code tag}), and hands back {@code png} as the pick. */
    private static void pick(MyProfileActivity profile, int pos, String tag, File png) {
        ((GridView) profile.findViewById(R.id.gridview)).performItemClick(null, pos, 0);
        AppHarness.idle(500);
        ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.photo_album).performClick();
        Intent album = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void addThenReplaceAnAvatarThroughTheUpload() throws Exception {
        Store.User bob = AppHarness.server().store().user(10002);
        bob.avatars.clear();
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        File png = new File(app.getCacheDir(), "me.png");
        try (OutputStream os = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        ActivityController<MiroRoTV> controller = AppHarness.start("bob", "bob12345");
        try {
            MiroRoTV main = controller.get();
            ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(3);
            AppHarness.idle(1000);
            main.findViewById(R.id.ll_user_info).performClick();
            ActivityController<MyProfileActivity> profile = Robolectric.buildActivity(MyProfileActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            GridView grid = profile.get().findViewById(R.id.gridview);
            AppHarness.idle(2000);
            assertEquals(1, grid.getAdapter().getCount()); // the "add" cell only

            pick(profile.get(), 0, "choose", png);
            AppHarness.idleUntil(() -> bob.avatars.size() == 1 && grid.getAdapter().getCount() == 2);
            assertEquals(1, bob.avatars.size());
            assertEquals(bob.avatars.get(0).url, ((ImageInfo) grid.getAdapter().getItem(0)).avatarUrl);

            // the only avatar can be replaced, not deleted
            String first = bob.avatars.get(0).url;
            pick(profile.get(), 0, "replace", png);
            AppHarness.idleUntil(() -> !first.equals(bob.avatars.get(0).url) && !first.equals(((ImageInfo) grid.getAdapter().getItem(0)).avatarUrl));
            assertEquals(1, bob.avatars.size());
            assertEquals(bob.avatars.get(0).url, ((ImageInfo) grid.getAdapter().getItem(0)).avatarUrl);
            profile.pause().stop().destroy();
        } finally {
            bob.avatars.clear();
            controller.pause().stop().destroy();
        }
    }
}
