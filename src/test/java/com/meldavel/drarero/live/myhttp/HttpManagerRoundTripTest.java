package com.meldavel.drarero.live.myhttp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.bean.SignBean;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.TimeLineLikeBean;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.toolkit.upload.UploadManager;
import com.meldavel.drarero.live.utils.PrefsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import jalvebex.core.Signer;
import release.AppHarness;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadListener;
import tv.miroro.zues.interceptor.SignerHolder;

/** Per endpoint group: what a write through the app's client stores comes back in its next read, through the app's parsers. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerRoundTripTest {
    private static final HttpManager http = HttpManager.getInstance();

    /** The callback in flight: UploadManager's task holds it only weakly. */
    private static ResultCallback pending;

    /** Runs one request as the app does, until its callback: the reply, or {"code": failure code}; the text in "msg". */
    private static JSONObject call(Consumer<ResultCallback> request) {
        JSONObject[] got = new JSONObject[1];
        request.accept(pending = new ResultCallback() {
            public void onStart() {
            }

            public void onFailure(int code, String msg) {
                got[0] = new JSONObject(Collections.singletonMap("code", code));
            }

            public void onSuccess(String msg, JSONObject data) {
                got[0] = data != null ? data : new JSONObject(Collections.singletonMap("msg", msg));
            }
        });
        assertTrue("no answer", AppHarness.idleUntil(() -> got[0] != null));
        return got[0];
    }

    /** The same for the record module's ApiClient. */
    private static Object record(Consumer<UploadListener<Object>> request) {
        Object[] got = new Object[1];
        request.accept(new UploadListener<Object>() {
            public void onSuccess(Object result) {
                got[0] = result;
            }

            public void onError(int code, String msg) {
                got[0] = code;
            }
        });
        assertTrue("no answer", AppHarness.idleUntil(() -> got[0] != null));
        return got[0];
    }

    /** One login from the launcher for all groups; the expired login goes last. */
    @Test
    public void eachGroupsWriteComesBackInItsNextRead() throws Exception {
        ActivityController<MiroRoTV> main = AppHarness.start("alice", "alice123");
        try {
            profileEditsComeBackInProfileDetail();
            uploadedAvatarComesBackFromItsUrl();
            giftComesBackInTheBalance();
            signInComesBackInTheSignTask();
            liveRoomComesBackInHomeAndRoom();
            postAndLikeComeBackInTopicAndLikes();
            wrongSignatureAndExpiredLoginAreRefused();
        } finally {
            main.pause().stop().destroy();
        }
    }

    private static UserInfo2 profile() {
        return (UserInfo2) UserParser.parseUserInfo(call(cb -> http.getProfileDetail(cb, "10001")), false).data;
    }

    private void profileEditsComeBackInProfileDetail() {
        assertEquals(0, call(cb -> http.updateSignature("Rank up tonight", cb)).optInt("code"));
        assertEquals(0, call(cb -> http.updateGender(cb, "male")).optInt("code"));
        assertEquals("Rank up tonight", profile().bio);
        assertEquals("male", profile().gender);
    }

    // up-token, upload/key and the OSS put (UploadManager), then the avatar set to the key
    private void uploadedAvatarComesBackFromItsUrl() throws Exception {
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        byte[] bytes = ("face " + System.nanoTime()).getBytes();
        Files.write(pic.toPath(), bytes);
        String key = call(cb -> new UploadManager(RuntimeEnvironment.getApplication()).upload("2", "10001", pic, cb)).optString("msg");
        assertEquals(0, call(cb -> http.updateAvatar(cb, key)).optInt("code"));
        String url = profile().avatarUrl;
        assertTrue(url, url.endsWith("/oss/" + key));
        File copy = new File(pic.getParent(), "copy.png");
        Object[] done = new Object[1];
        http.downloadFile(url, copy, new HttpManager.DownloadListener2() {
            public void onStart() {
            }

            public void onProgress(int progress) {
            }

            public void onSuccess(File file) {
                done[0] = file;
            }

            public void onFinish() {
            }
        });
        AppHarness.idleUntil(() -> done[0] != null);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    private void giftComesBackInTheBalance() {
        long coins = Long.parseLong(PrefsManager.getInstance().getPoint());
        call(cb -> http.sendReward(cb, "20002", "1", null, null));
        PrefsManager.getInstance().setPoint("", null);
        call(cb -> http.getUserRank(cb));
        assertEquals(String.valueOf(coins - 10), PrefsManager.getInstance().getPoint());
    }

    // a second sign-in the same day is refused
    private void signInComesBackInTheSignTask() {
        assertEquals(0, call(cb -> http.sign(cb, "1")).optInt("code"));
        SignBean bean = LiveApiParser.parseSignBean(call(cb -> http.getNoviceSign(cb)).toString());
        assertTrue(bean.hasSigned);
        assertEquals(1, bean.continuousDays);
        assertEquals(1003, call(cb -> http.sign(cb, "1")).optInt("code"));
    }

    private static boolean onHome(String name) {
        List<PannelItem> panels = (List<PannelItem>) HomeParser.parseHomePanels(call(cb -> http.getHomeIndex(cb, null, false))).data;
        for (PannelItem p : panels) {
            for (ListItem i : p.items) {
                if (name.equals(i.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    // the record module goes on- and offline and sets the announcement; the home list and the room read them
    private void liveRoomComesBackInHomeAndRoom() {
        ApiClient api = ApiClient.getInstance();
        record(l -> api.setRoomOnline(0, 20001, 0, "Puzzle Town", 3, "Late ranked", "", 0, l));
        record(l -> api.updateAnnouncement(20001, "Ranked at nine", l));
        assertTrue(onHome("Late ranked"));
        GiftList room = (GiftList) RoomParser.parseRoom("", call(cb -> http.getRoomInfo(cb, "20001", null, null))).data;
        assertTrue(room.roomInfo.isLiving);
        assertEquals("Puzzle Town", room.roomInfo.gameName);
        assertEquals("Ranked at nine", room.roomInfo.announcement);
        record(l -> api.setRoomOffline(20001, l));
        assertFalse(onHome("Late ranked"));
    }

    // a post with a topic tag (record module), then a like
    private void postAndLikeComeBackInTopicAndLikes() {
        String text = "Clutch save " + System.nanoTime() + " #BestPlay#";
        record(l -> ApiClient.getInstance().addTimelineEvent(text, null, null, "1", l));
        TimeLine post = null;
        for (TimeLine t : (List<TimeLine>) TopicParser.parseTimelines(call(cb -> http.getTopicNewTimeline("301", "#BestPlay#", "", cb, false))).data) {
            post = text.equals(t.content) ? t : post;
        }
        String id = post.text;
        assertEquals(0, call(cb -> http.likeTimeline(id, cb, null, null)).optInt("code"));
        List<TimeLineLikeBean> likes = (List<TimeLineLikeBean>) DynamicsParser.parseLikeList(call(cb -> http.getTimelineLikes(id, "", cb))).data;
        assertEquals("10001", likes.get(0).user.uid);
    }

    // a request with a wrong _wsign is refused and stores nothing; a session the server dropped logs the app out
    private void wrongSignatureAndExpiredLoginAreRefused() {
        Signer signer = SignerHolder.getInstance().getSigner();
        String bio = profile().bio;
        SignerHolder.getInstance().setSigner(message -> "0" + signer.sign(message));
        try {
            assertEquals(6001, call(cb -> http.updateSignature("forged", cb)).optInt("code"));
        } finally {
            SignerHolder.getInstance().setSigner(signer);
        }
        assertEquals(bio, profile().bio);

        synchronized (AppHarness.server().store()) {
            AppHarness.server().store().tokens.remove(HttpManager.token);
        }
        http.sendReward(null, "20001", "1", null, null);
        assertTrue(AppHarness.idleUntil(() -> !LoginManager.getInstance().hasUser()));
        assertEquals("login expired", ShadowToast.getTextOfLatestToast());
    }
}
