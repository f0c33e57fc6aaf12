package com.meldavel.drarero.live.player;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.drarero.player.AbstractPlayer;
import com.drarero.player.PlayEngineManager;
import com.drarero.player.PlayerListener;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GamePlayerInfo;
import com.meldavel.drarero.live.constants.GetPlayUrlBean;
import com.meldavel.drarero.live.constants.GiftList;
import com.meldavel.drarero.live.constants.PlayInfoBean;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.constants.RichMessage;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.GameParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.LiveApiParser;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.RoomParser;
import com.meldavel.drarero.live.player.loader.PlayUrlLoader;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.StringUtils;

/**
 * Host activity of the player screens. It is opened with a VIEW intent whose data is
 * KasUtil.playUri(roomId, protocols) (or KasUtil.videoUri(videoId)); the "json_str" extra carries
 * the track JSON, and "_viewType" 3 in it marks an on-demand video. A live room is shown by
 * VideoPlayer_EmbeddedScreen, a video by VideoPlayer_Game. The activity owns the shared play
 * engine, fetches the room or video data and the play URL, polls the room chat, and forwards the
 * player's events to the fragment.
 */
public class VideoPlayer extends BaseActivity implements PlayerListener {
    private static final String TAG = "VideoPlayer";
    private static final int MSG_CHAT = 1;
    private static final int CHAT_INTERVAL_MS = 3000;

    /**
     * Position in ms the next start seeks to; -1 for none.
     */
    public long resumePosition = -1;
    /**
     * Set when the activity went to the background; the fragment clears it on resume.
     */
    public boolean fromBackground = false;
    /**
     * Last live action reported by the room ("10003" back on air, "10004" off air).
     */
    public String liveState = null;
    public RichMessage richMessage = null;
    public float brightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;

    private final PlayInfoManager playInfo = new PlayInfoManager();
    private final PlayParams playParams = new PlayParams();
    private AbstractPlayer mediaPlayer = null;
    private VideoPlayer_ViewBase playerFragment = null;
    private Uri playUri = null;
    private String roomId = null;
    private String protocols = null;
    private boolean video = false;
    private boolean showKeyboard = false;
    private boolean reloadNeeded = false;
    private String chatBreakpoint = "";
    private WeakHandler chatHandler = null;

    /**
     * Track data of the screen that opened the player, appended to recharge, share and follow
     * requests.
     */
    public static class PlayParams {
        public String trackInfo;
        public String fromInfo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_video_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = PlayEngineManager.getInstance().getEngine();
        mediaPlayer.setContext(this);
        if (video) {
            String cover = null;
            try {
                cover = StringUtils.isEmpty(playParams.trackInfo) ? null
                        : new JSONObject(playParams.trackInfo).optString("_thumb", null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            playerFragment = VideoPlayer_Game.newInstance(cover, showKeyboard);
        } else {
            playerFragment = VideoPlayer_EmbeddedScreen.newInstance(showKeyboard);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_player, playerFragment).commit();
        loadData();
        if (!video) {
            requestPlayUrl();
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        String trackJson = intent.getStringExtra("json_str");
        showKeyboard = intent.getBooleanExtra("showkeyboard", false);
        if (data != null) {
            roomId = data.getQueryParameter("roomId");
            protocols = data.getQueryParameter("protocols");
            if (StringUtils.isEmpty(roomId)) {
                roomId = data.getQueryParameter("videoId");
                video = !StringUtils.isEmpty(roomId);
            }
        }
        if (!StringUtils.isEmpty(trackJson)) {
            try {
                video = video || "3".equals(new JSONObject(trackJson).optString("_viewType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        playParams.trackInfo = trackJson;
        playParams.fromInfo = trackJson;
        playInfo.dataInfo = trackJson;
        playInfo.liveId = roomId;
        playInfo.setVideo(video);
    }

    @Override
    public void initViews() {
    }

    /**
     * Room data for a live room (and the chat polling), the video's details and then its play
     * info for a video.
     */
    private void loadData() {
        if (StringUtils.isEmpty(roomId)) {
            return;
        }
        if (video) {
            HttpManager.getInstance().getGameVideo(new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String tag, JSONObject json) {
                    if (isFinishing()) {
                        return;
                    }
                    ApiResponse resp = GameParser.parseGamePlayerInfo(json);
                    if (resp.code == 0 && resp.data instanceof GamePlayerInfo) {
                        playInfo.setPlayerInfo((GamePlayerInfo) resp.data);
                    }
                    // The play info is fetched once the video's details are in, so the bottom
                    // panel starts with them.
                    requestPlayUrl();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (!isFinishing()) {
                        requestPlayUrl();
                    }
                }
            }, roomId, playParams.trackInfo);
        } else {
            HttpManager.getInstance().getRoomInfo(new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String tag, JSONObject json) {
                    if (isFinishing()) {
                        return;
                    }
                    ApiResponse resp = RoomParser.parseRoom(roomId, json);
                    if (resp.code == 0 && resp.data instanceof GiftList) {
                        playInfo.setGiftList((GiftList) resp.data);
                        if (playerFragment != null && playerFragment.rootView != null) {
                            playerFragment.onLiveStart();
                        }
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                }
            }, roomId, playParams.trackInfo, viewPath);
            startChatPolling();
        }
    }

    /**
     * Fetches the play URL (live) or play info (video) on a worker thread and plays the default
     * URL on the main thread. A failure goes to the fragment's onPullFailed.
     */
    private void requestPlayUrl() {
        if (StringUtils.isEmpty(roomId)) {
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        PlayUrlLoader.PlayUrlCallback callback = new PlayUrlLoader.PlayUrlCallback() {
            @Override
            public void onResult(final ApiResponse response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPlayUrlResult(response);
                    }
                });
            }
        };
        String uid = String.valueOf(LoginManager.getInstance().getUser() == null ? 0
                : LoginManager.getInstance().getUser().coins);
        if (video) {
            PlayUrlLoader.getInstance().getPlayInfoAsync(roomId, callback, uid);
        } else {
            PlayUrlLoader.getInstance().getPlayUrlAsync(roomId, protocols, callback, uid);
        }
    }

    /**
     * data is the list of lines (PlayUrl), extra the server's GetPlayUrlBean for a live room. The
     * line of type "2" is preferred, else the first one.
     */
    private void onPlayUrlResult(ApiResponse response) {
        if (isFinishing()) {
            return;
        }
        ArrayList<PlayUrl> urls = response != null && response.code == 0 && response.data instanceof ArrayList
                ? (ArrayList<PlayUrl>) response.data : null;
        if (urls == null || urls.isEmpty()) {
            if (playerFragment != null) {
                playerFragment.onPullFailed(response == null ? -1 : response.code,
                        response == null ? null : response.message);
            }
            return;
        }
        GetPlayUrlBean bean = response.extra instanceof GetPlayUrlBean ? (GetPlayUrlBean) response.extra : null;
        playInfo.playUrlBean = bean;
        playInfo.playUrls = urls;
        if (video) {
            playInfo.setVideoInfo(urls);
        }
        PlayUrl chosen = urls.get(0);
        for (PlayUrl url : urls) {
            if ("2".equals(url.type)) {
                chosen = url;
                break;
            }
        }
        chosen.currentUrl = chooseUrl(chosen, bean);
        if (StringUtils.isEmpty(chosen.currentUrl)) {
            if (playerFragment != null) {
                playerFragment.onPullFailed(404, response.message);
            }
            return;
        }
        playInfo.setCurrentPlayUrl(chosen);
        replay(true, Uri.parse(chosen.currentUrl), "获取播放地址");
        if (playerFragment != null && playerFragment.rootView != null) {
            if (video) {
                playerFragment.onStartGame();
            } else {
                playerFragment.onLiveStart();
            }
        }
    }

    /**
     * The quality saved in the settings sheet (whose PlayInfoBean label carries the URL) wins;
     * then the saved definition with the others as fallback; then the stream formats.
     */
    private String chooseUrl(PlayUrl url, GetPlayUrlBean bean) {
        String quality = PrefsManager.getInstance().getVideoQuality();
        if (!StringUtils.isEmpty(quality) && bean != null && bean.getPlayInfos() != null) {
            for (PlayInfoBean info : bean.getPlayInfos()) {
                if (quality.equals(info.getFormat()) && !StringUtils.isEmpty(info.getLabel())) {
                    return info.getLabel();
                }
            }
        }
        String source = PrefsManager.getInstance().getChooseSource();
        String[] order;
        if ("biaoqing".equals(source)) {
            order = new String[]{url.sdUrl, url.hdUrl, url.shdUrl};
        } else if ("chaoqing".equals(source)) {
            order = new String[]{url.shdUrl, url.hdUrl, url.sdUrl};
        } else {
            order = new String[]{url.hdUrl, url.sdUrl, url.shdUrl};
        }
        String[] formats = {url.flvUrl, url.hlsUrl, url.rtmpUrl, url.quaternaryUrl, url.h265Url,
                url.backupUrl, url.url};
        for (String candidate : order) {
            if (!StringUtils.isEmpty(candidate)) {
                return candidate;
            }
        }
        for (String candidate : formats) {
            if (!StringUtils.isEmpty(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Plays uri, or the current URI again when uri is null. Without any URI the play URL is
     * fetched again.
     */
    public void replay(boolean force, Uri uri, String reason) {
        Uri target = uri != null ? uri : playUri;
        if (target == null) {
            requestPlayUrl();
            return;
        }
        playUri = target;
        reloadNeeded = false;
        playInfo.setPrepared(false);
        playInfo.setStopped(false);
        mediaPlayer.stop();
        mediaPlayer.setDataSource(target);
        mediaPlayer.setLive(!video);
        mediaPlayer.setUseMediaCodec(PrefsManager.getInstance().openHardware);
        mediaPlayer.setListener(this);
        mediaPlayer.prepare();
        if (playerFragment != null && playerFragment.rootView != null) {
            playerFragment.resetPlayer();
        }
    }

    /**
     * Replays the video. force (or no URI yet) fetches the play info again; otherwise the current
     * URI restarts from the beginning.
     */
    public void loadVideo(boolean force, Uri uri, String reason) {
        resumePosition = -1;
        if (uri != null || (!force && playUri != null)) {
            replay(true, uri, reason);
        } else {
            requestPlayUrl();
        }
    }

    public void reloadLive() {
        requestPlayUrl();
    }

    /**
     * Tries again after a failed play-URL fetch.
     */
    public void continuePlay() {
        requestPlayUrl();
    }

    public void closePlayer() {
        finish();
    }

    public void pausePlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Switches between portrait and landscape; a non-negative orientation is requested as given
     * while the screen is portrait.
     */
    public void changeScreen(int orientation, String reason) {
        if (isFullScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(orientation >= 0 ? orientation
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public boolean isFullScreen() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * In full screen the keyboard pans the window; in portrait it resizes it.
     */
    public void applySoftInputMode(boolean fullScreen) {
        getWindow().setSoftInputMode(fullScreen
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Hides the system bars in full screen.
     */
    public void setImmersive(boolean immersive) {
        View decor = getWindow().getDecorView();
        if (immersive && isFullScreen()) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void onBottomViewResume() {
        applySoftInputMode(isFullScreen());
    }

    public void onBottomViewDestroy() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * After a gift is sent the room data (balance, pockets) is loaded again.
     */
    public void refreshAfterGift() {
        if (!video) {
            loadData();
        }
    }

    public void updateLineInfo(String ip, String linesName) {
        if (playerFragment != null && playerFragment.rootView != null) {
            playerFragment.showLinesChanging(StringUtils.isEmpty(ip) ? "" : ip,
                    StringUtils.isEmpty(linesName) ? "" : linesName, false);
        }
    }

    public void onPlayStarted() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onPlayPaused() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public AbstractPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PlayInfoManager getPlayInfoManager() {
        return playInfo;
    }

    public PlayParams getPlayParams() {
        return playParams;
    }

    public String getRoomId() {
        return roomId;
    }

    public Uri getPlayUri() {
        return playUri;
    }

    /**
     * True after playback was stopped in the background, so the fragment replays on resume.
     */
    public boolean isReloadNeeded() {
        return reloadNeeded;
    }

    private void startChatPolling() {
        if (chatHandler == null) {
            chatHandler = new WeakHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(android.os.Message msg) {
                    if (msg.what == MSG_CHAT) {
                        pollChat();
                    }
                    return true;
                }
            });
        }
        chatHandler.removeMessages(MSG_CHAT);
        chatHandler.sendEmptyMessage(MSG_CHAT);
    }

    /**
     * One chat/get poll; the answer (messages, gifts, room events) goes to the fragment, then the
     * next poll is scheduled.
     */
    private void pollChat() {
        HttpManager.getInstance().getChatMessages(new ResultCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String tag, JSONObject json) {
                if (isFinishing()) {
                    return;
                }
                ApiResponse resp = LiveApiParser.parseChatMessages(json);
                if (resp.code == 0) {
                    if (!StringUtils.isEmpty(resp.tag)) {
                        chatBreakpoint = resp.tag;
                    }
                    if (playerFragment != null && playerFragment.rootView != null) {
                        playerFragment.handleRoomResponse(resp);
                    }
                }
                scheduleChat();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                scheduleChat();
            }
        }, roomId, chatBreakpoint);
    }

    private void scheduleChat() {
        if (chatHandler != null && !isFinishing()) {
            chatHandler.removeMessages(MSG_CHAT);
            chatHandler.sendEmptyMessageDelayed(MSG_CHAT, CHAT_INTERVAL_MS);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        fromBackground = true;
        if (mediaPlayer != null && !video && mediaPlayer.isPlaying()) {
            // a live stream is not resumed where it stopped
            mediaPlayer.stop();
            reloadNeeded = true;
        } else {
            pausePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        if (chatHandler != null) {
            chatHandler.removeCallbacksAndMessages(null);
            chatHandler = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        playInfo.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (playerFragment != null) {
            playerFragment.onPopupActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (playerFragment != null && playerFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && isFullScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees every touch first; a touch it handles goes no further.
        if (playerFragment != null && playerFragment.rootView != null && playerFragment.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    // ---- PlayerListener: player events on the main thread, handed to the fragment ----

    @Override
    public void onPrepared() {
        playInfo.setPrepared(true);
        if (playerFragment != null && playerFragment.rootView != null) {
            playerFragment.restartPlayback();
        }
    }

    @Override
    public void onVideoSizeChanged() {
        if (playerFragment != null && playerFragment.rootView != null) {
            playerFragment.updateVideoLayout();
        }
    }

    @Override
    public void onCompletion() {
        if (playerFragment == null || playerFragment.rootView == null) {
            return;
        }
        if (video) {
            playerFragment.stopByUser();
        } else {
            playerFragment.onLiveEnd();
        }
    }

    @Override
    public void onBufferingStart() {
        if (playerFragment != null && playerFragment.rootView != null) {
            playerFragment.onBufferStart();
            playerFragment.handleLoading(false, false, false);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (playerFragment != null) {
            playerFragment.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onBufferingEnd() {
        if (playerFragment != null && playerFragment.rootView != null) {
            playerFragment.handleLoading(true, true, false);
        }
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onDestroyed() {
    }

    @Override
    public void onPlaying() {
        if (playerFragment != null && playerFragment.rootView != null) {
            playerFragment.handleLoading(true, true, false);
            playerFragment.onPlayerStart();
        }
    }

    @Override
    public void onError(int err) {
        if (playerFragment != null && playerFragment.rootView != null) {
            playerFragment.onPlayError(err);
        }
    }
}
