package com.meldavel.drarero.live.view.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;

import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.whatsapp.WhatsApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import release.AppHarness;
import server.Store;
import tv.miroro.record.UploadService;
import tv.miroro.record.shortvideo.utils.DisplayUtils;

/** J17 (room side): the live room at the top of a user's space starts its preview; its share sheet sends the room's link; a visitor's tap on an avatar opens the full-screen pager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UserSpaceFragmentTest {

    /** Opens the space of user {@code uid} as a list row does. */
    private static ActivityController<UserRoomActivity> openSpace(MiroRoTV main, String uid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.setupService(UploadService.class).onBind(new Intent()));
        ListItem item = new ListItem();
        item.type = "5";
        item.targetKey = uid;
        KasUtil.handleListItemClick(main, item, KasUtil.toJsonObject("_fromView", "1"), "1", "3");
        return Robolectric.buildActivity(UserRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** Waits until the space's header has put in its preview view, which it does once the live room has loaded. */
    private static void awaitPreview(UserRoomActivity space) {
        assertTrue(AppHarness.idleUntil(() -> {
            ViewGroup live = space.findViewById(R.id.rl_textView_container);
            return live != null && live.getChildAt(0) instanceof TextureView;
        }));
    }

    /** Taps the space's share icon and lays the share sheet's grid out on the 360x640 portrait screen. */
    private static RecyclerView openShareSheet(UserRoomActivity space) {
        space.findViewById(R.id.share_icon).performClick();
        assertTrue(AppHarness.idleUntil(() -> space.getSupportFragmentManager().findFragmentByTag("VideoShared") != null));
        AppHarness.idle(500);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        return list;
    }

    @Test
    public void liveRoomInSpacePlaysAndSharesItsLink() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        ActivityController<UserRoomActivity> room = null;
        try {
            room = openSpace(controller.get(), "10002");
            UserRoomActivity space = room.get();
            // the header asks for a surface for the preview; Robolectric draws none, so the test hands one over
            awaitPreview(space);
            assertFalse(space.findViewById(R.id.iv_loading).isShown());
            TextureView texture = (TextureView) ((ViewGroup) space.findViewById(R.id.rl_textView_container)).getChildAt(0);
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 200);
            View cover = space.findViewById(R.id.live_cover);
            assertTrue(AppHarness.idleUntil(() -> cover.getVisibility() == View.GONE));

            RecyclerView list = openShareSheet(space);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHarness.visibleText(list.getChildAt(i)).contains(space.getString(R.string.share_whatsapp))) {
                    list.getChildAt(i).findViewById(R.id.rl_share).performClick();
                }
            }
            assertTrue(AppHarness.idleUntil(() -> !ShareSDK.shared.isEmpty()));
            Map<String, Object> sent = ShareSDK.shared.get(ShareSDK.shared.size() - 1).toMap();
            assertEquals(WhatsApp.NAME, sent.get("platform"));
            assertTrue(String.valueOf(sent), String.valueOf(sent.get("text")).contains("targetKey=20002"));
        } finally {
            if (room != null) {
                room.pause().stop().destroy();
            }
            controller.pause().stop().destroy();
        }
    }

    /** A share sheet of seven targets shows four to a row in portrait: each cell is a quarter of the screen wide. */
    @Test
    public void sevenShareTargetsEachTakeAQuarterOfTheScreen() {
        Store store = AppHarness.server().store();
        int[] sources = store.shareSources;
        store.shareSources = new int[] {-1, 1, 2, 3, 4, 5, 6};
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        ActivityController<UserRoomActivity> room = null;
        try {
            room = openSpace(controller.get(), "10002");
            UserRoomActivity space = room.get();
            awaitPreview(space);
            RecyclerView list = openShareSheet(space);
            assertEquals(7, list.getChildCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                assertEquals("cell " + i, DisplayUtils.getScreenWidth() / 4, list.getChildAt(i).findViewById(R.id.rl_share).getLayoutParams().width);
            }
        } finally {
            store.shareSources = sources;
            if (room != null) {
                room.pause().stop().destroy();
            }
            controller.pause().stop().destroy();
        }
    }

    /** A visitor's tap on one of the avatars of a space that is not live opens the space's full-screen pager. */
    @Test
    public void visitorTapOnAvatarShowsTheFullScreenPager() {
        Store.User carol = AppHarness.server().store().user(10003);
        for (String name : new String[] {"carol", "bob"}) {
            Store.Avatar a = new Store.Avatar();
            a.id = carol.avatars.size() + 1;
            a.url = AppHarness.server().baseUrl() + "oss/seed/" + name + ".png";
            carol.avatars.add(a);
        }
        ActivityController<MiroRoTV> controller = AppHarness.start("alice", "alice123");
        ActivityController<UserRoomActivity> room = null;
        try {
            room = openSpace(controller.get(), "10003");
            UserRoomActivity space = room.get();
            assertTrue(AppHarness.idleUntil(() -> space.findViewById(R.id.gridview) != null
                    && ((GridView) space.findViewById(R.id.gridview)).getChildCount() == 2));
            GridView grid = space.findViewById(R.id.gridview);
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            PhotoViewPager pager = space.findViewById(R.id.expanded_image);
            assertTrue(AppHarness.idleUntil(() -> pager.isShown() && pager.getHeight() == space.findViewById(android.R.id.content).getHeight()));
            assertEquals(2, pager.getAdapter().getCount());
            assertTrue(AppHarness.visibleText(pager).contains("2/2"));
        } finally {
            carol.avatars.clear();
            if (room != null) {
                room.pause().stop().destroy();
            }
            controller.pause().stop().destroy();
        }
    }
}
