/*
 * Runs the game-room video player screen as a fragment. It inflates the layout, sizes the video
 * surface from the screen width, and wires up the top and bottom control bars, the seek bar, the
 * right-hand gift panel and a child bottom fragment. The host activity, cast to VideoPlayer,
 * supplies the media player, the play info and the brightness, and it receives the reload, close,
 * continue and screen-change requests. A weak handler keyed by message codes does the timed work:
 * hiding the bars, refreshing the buffer percentage and progress, polling for the surface before
 * layout, and applying seeks. onCreate must run before onCreateView, because initViews reads the
 * cover URL and context set there, and onDestroy undoes the event-bus registration made in
 * onCreateView.
 */
package com.meldavel.drarero.live.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GamePlayerInfo;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.LabelHolder;
import com.meldavel.drarero.live.event.ListItemContext;
import com.meldavel.drarero.live.player.ui.GameViewBottomFragment;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.view.dialog.dynamics.DynamicsReportDialog;
import com.meldavel.drarero.live.view.dialog.player.SendGiftDialog;

import java.io.File;
import java.util.ArrayList;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ImageLoader;
import tv.miroro.zues.widget.kpswitch.util.KeyboardUtils;

public class VideoPlayer_Game extends VideoPlayer_ViewBase implements View.OnClickListener, View.OnTouchListener {
    /**
     * Text put back into the position label by resetProgress when playback is stopped by the user.
     */
    private static final String DEFAULT_TIME = "00:00";

    private static final String TAG2 = "VideoPlayer_Game";

    private View topView = null, bottomView = null;
    private ImageButton barrageButton = null, playButton = null, screenChangeButton = null;
    private FrameLayout gameFragmentContainer;
    private ImageButton refreshButton;
    private FrescoThumbnailView videoPreview;
    private View emptyView, rightPanel;
    private ImageView reportIcon;
    private ImageView settingIcon;
    private RelativeLayout seekBarLayout = null;
    private GameViewBottomFragment bottomFragment = null;
    private Window window = null;
    private WindowManager.LayoutParams windowParams = null;
    /**
     * Read from the arguments and passed once to the bottom fragment when showGameFragment first
     * creates it, then cleared so it is not applied a second time.
     */
    public boolean showKeyboard = false;
    public String coverUrl;
    /**
     * True only while the user drags the seek bar. updateProgress returns early while this or the
     * inherited seeking flag is set, so periodic refreshes do not overwrite the dragged position.
     */
    private boolean isSeeking = false;
    private TextView durationText = null;
    private TextView positionText = null;
    /**
     * Last progress and source seen by SeekBarListener.onProgressChanged, used to drop repeated
     * callbacks that carry the same values.
     */
    private int lastProgress = 0;
    private boolean lastFromUser = false;

    /**
     * Puts the cover URL and keyboard flag into the fragment arguments, which onCreate reads back,
     * so they are kept when the system recreates the fragment.
     */
    public static VideoPlayer_Game newInstance(String cover, boolean isShowKeyboard) {
        VideoPlayer_Game fragment = new VideoPlayer_Game();
        Bundle args = new Bundle();
        args.putString("cover", cover);
        args.putBoolean("showKeyboard", isShowKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rest of the class casts this context to both Activity and VideoPlayer, so the
        // fragment only works when hosted by a VideoPlayer activity.
        context = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            coverUrl = bundle.getString("cover");
            showKeyboard = bundle.getBoolean("showKeyboard", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.videoplayer_root_view_game, container, false);
        // initViews needs rootView assigned first. The event-bus registration that follows pairs
        // with the unregister in onDestroy, and onMessageEvent only receives events after it.
        initViews();
        //注册EventBus事件监听
        EventBus.register(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playing means not paused for background, not stopped by the user, and not waiting after
        // a failed source fetch; when not playing, the second argument asks for the resume button
        // to be shown.
        boolean playing = !backgroundPaused && !userStopped && !pulling;
        updatePlayerUi(playing, !playing);
        if (danmu != null) {
            // The barrage is resumed only if it was paused, is enabled, and playback is neither
            // user-stopped nor pulling, so it stays frozen over a stopped video.
            if (danmu.isPaused() && !userStopped && !pulling && danmuEnabled) {
                danmu.resume();
            }
        }
        // windowParams is filled by initWindow during onCreateView; writing the activity's
        // brightness back on every resume restores it after other screens change it.
        if (windowParams != null) {
            windowParams.screenBrightness = ((VideoPlayer) context).brightness;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Shows the play icon without the resume button, cancels any pending bar auto-hide
        // (message 1) and pauses the barrage while the fragment is not visible.
        updatePlayerUi(false, false);
        if (delayHandler != null)
            delayHandler.removeMessages(1);
        if (danmu != null)
            danmu.pause();
    }

    @Override
    public void onDestroy() {
        //注销EventBus事件监听
        EventBus.unregister(this);
        super.onDestroy();
        // Views and the handler are released after super.onDestroy, once the event bus can no
        // longer deliver events to this fragment.
        releaseViews();
    }

    @Override
    protected void releaseViews() {
        if (delayHandler != null) {
            // Dropping every pending message stops the self-rescheduling loops (buffer percentage,
            // progress, surface polling) from running after release. Nulling the handler makes the
            // methods that check for a null handler do nothing from then on.
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler = null;
        }
        gestureDetector = null;
        gestureListener = null;
        super.releaseViews();
    }

    @Subscribe
    public void onMessageEvent(final BusEvent event) {
        // Events that arrive after the activity has become invalid are ignored, so no view is
        // touched.
        if (isActivityInvalid()) {
            return;
        }
        switch (event.type) {
            // Event type 61 carries a Boolean that shows or hides the right panel, which opens the
            // gift dialog when tapped; any other payload type is ignored.
            case 61:
                if (event.data instanceof Boolean && rightPanel != null)
                    rightPanel.setVisibility(((boolean) event.data) ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // The media player and play info come from the activity before anything else, because the
        // later steps read them. initControls must precede resetControlsForLoading, which hides
        // its views, and initSeekBar must precede updateProgress and changeScreenOrientation,
        // which use progressBar.
        mediaPlayer = ((VideoPlayer) context).getMediaPlayer();
        playInfo = ((VideoPlayer) context).getPlayInfoManager();
        videoPreview = (FrescoThumbnailView) rootView.findViewById(R.id.htvVideoPreview);
        initVideoPreview();

        // Gestures detected here reach onSingleTap and onScrollGesture through the base class's
        // listener; both references are cleared in releaseViews.
        gestureListener = new PlayerGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);

        initSurfaceView();

        fullscreenButton = (ImageButton) rootView.findViewById(R.id.resumebutton);
        fullscreenButton.setOnTouchListener(this);

        netSpeedText = (TextView) rootView.findViewById(R.id.time_seekbar);
        bufferText = (TextView) rootView.findViewById(R.id.time_seekbar_relative);
        gameFragmentContainer = (FrameLayout) rootView.findViewById(R.id.game_fragment);

        emptyView = rootView.findViewById(R.id.rl_empty);
        rightPanel = rootView.findViewById(R.id.rl_right);
        rightPanel.setOnClickListener(this);

        initControls();
        initMessageHandler();
        resetControlsForLoading();
        initWindow();
        initSeekBar();
        updateProgress();
        // Passing 100 fills the seek bar's secondary progress to 1000 out of 1000.
        changeScreenOrientation(100);

        if (playInfo != null && playInfo.getCurrentPlayUrl() != null) {
            updateDefinitionSelection(playInfo.getCurrentPlayUrl());
        }
        // With a play URL, the playing state is shown together with the loading indicator, and
        // message 8 is posted so the video is laid out once the surface exists; without one, the
        // screen is put into the non-loading state.
        if (hasPlayUrl()) {
            showPlayingState();
            loadingShown = false;
            setLoadingProgressVisible(true);
            delayHandler.sendEmptyMessage(8);
        } else {
            setLoadingState(false);
        }
        if (playInfo != null && playInfo.isVideo()) {
            // seekStep is the whole duration when the duration is at most SEEK_STEP_MS,
            // SEEK_STEP_MS when the duration lies between the two limits, and otherwise
            // MAX_SEEK_STEP_MS, since the min can only return that value there. A zero duration
            // gives seekStep 0, which turns off horizontal-scroll seeking in onScrollGesture.
            if (mediaPlayer.getDuration() > SEEK_STEP_MS) {
                if (mediaPlayer.getDuration() < MAX_SEEK_STEP_MS)
                    seekStep = SEEK_STEP_MS;
                else
                    seekStep = Math.min(mediaPlayer.getDuration(), MAX_SEEK_STEP_MS);
            } else {
                seekStep = mediaPlayer.getDuration();
            }
        }
    }

    private void initVideoPreview() {
        Point size = ScreenUtils.getScreenSize(context);
        // The shorter screen side is used as the width, so the size stays the portrait one even
        // when the device is rotated. The height follows the thumbnail ratio from two integer
        // resources; multiplying before dividing keeps precision, so width 1080 with resources 9
        // and 16 gives 1080 * 9 / 16 = 607.
        screenWidth = Math.min(size.x, size.y);
        screenHeight = screenWidth * context.getResources().getInteger(R.integer.h_thumb_height_def) / context.getResources().getInteger(R.integer.h_thumb_width_def);
        ViewGroup.LayoutParams rootParams = rootView.findViewById(R.id.video_root_view).getLayoutParams();
        rootParams.height = screenHeight;
        rootParams.width = screenWidth;
        ViewGroup.LayoutParams params = videoPreview.getLayoutParams();
        params.height = screenHeight;
        params.width = screenWidth;
        // The cover is shown only when the image is already in the local image cache; with no URL
        // or no cached file, the preview stays hidden.
        if (!StringUtils.isEmpty(coverUrl)) {
            File imageFile = ImageLoader.getCachedFile(Uri.parse(coverUrl));
            if (imageFile != null && imageFile.exists()) {
                videoPreview.loadFallback(coverUrl, R.drawable.default_top_bg);
                videoPreview.setVisibility(View.VISIBLE);
            } else {
                videoPreview.setVisibility(View.GONE);
            }
        } else {
            videoPreview.setVisibility(View.GONE);
        }
    }

    private void initSurfaceView() {
        RelativeLayout root = (RelativeLayout) rootView.findViewById(R.id.video_root_view);
        // The surface is built in code at the computed size and centred. It is inserted at index 0
        // so it is drawn beneath the other children of the video root, and this fragment is
        // registered as its holder callback.
        controlView = new SurfaceView(context);
        SurfaceView surfaceView = (SurfaceView) controlView;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
        root.addView(surfaceView, 0);
        surfaceView.getHolder().addCallback(this);
    }

    private void initControls() {
        topView = rootView.findViewById(R.id.topview);
        topView.findViewById(R.id.back_icon).setOnClickListener(this);
        reportIcon = (ImageView) topView.findViewById(R.id.report_icon);
        reportIcon.setOnClickListener(this);
        // The definition, barrage and screen-change buttons are looked up and bound only while
        // still null, so calling this again does not rebind them.
        if (definitionIcon == null) {
            definitionIcon = (ImageView) rootView.findViewById(R.id.btn_rate);
            definitionIcon.setOnClickListener(this);
        }
        rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
        // The throttled listener drops rapid repeat taps, and sharing happens only when player
        // info is loaded.
        rootView.findViewById(R.id.share_icon).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (playInfo != null && playInfo.getPlayerInfo() != null)
                    shareContent(1, playInfo.getPlayerInfo());
            }
        });
        settingIcon = (ImageView) rootView.findViewById(R.id.btn_setting);
        bottomView = rootView.findViewById(R.id.bottomview);
        if (barrageButton == null) {
            barrageButton = (ImageButton) bottomView.findViewById(R.id.btn_barrage);
            barrageButton.setOnClickListener(this);
            // The barrage icon reflects danmuEnabled at bind time only; later changes come from
            // elsewhere.
            if (danmuEnabled) {
                barrageButton.setImageResource(R.drawable.btn_barrage_open_select);
            } else {
                barrageButton.setImageResource(R.drawable.btn_barrage_close_select);
            }
        }
        playButton = (ImageButton) bottomView.findViewById(R.id.playbutton);
        // The play button uses a touch listener rather than a click listener, so onTouch acts on
        // the press and updates the icon on release.
        playButton.setOnTouchListener(this);
        refreshButton = (ImageButton) bottomView.findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        if (screenChangeButton == null) {
            screenChangeButton = (ImageButton) bottomView.findViewById(R.id.btn_screenChange);
            screenChangeButton.setOnClickListener(this);
        }
        // The share icon is hidden when the share info is missing or its URL is empty; when player
        // info itself is null, the icon keeps the VISIBLE state set above.
        if (playInfo != null) {
            GamePlayerInfo playerInfo = playInfo.getPlayerInfo();
            if (playerInfo != null) {
                if (playerInfo != null && playerInfo.shareInfo != null
                        && !playerInfo.shareInfo.url.equals("")) {
                    rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.share_icon).setVisibility(View.GONE);
                }
            }
        }
    }

    private void initMessageHandler() {
        // Every case runs inside a try block whose exceptions are swallowed, and the callback
        // always returns false; posting to a WeakHandler does not keep this fragment reachable.
        delayHandler = new WeakHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    switch (message.what) {
                        case 1:
                            // hide the control bars
                            setControlsVisible(false, true);
                            break;
                        case MSG_LOADING:
                            // refresh the buffering percentage
                            TextView loadingPercent = (TextView) rootView.findViewById(R.id.LoadingPercent);
                            if (loadingPercent != null && loadingPercent.getVisibility() == View.VISIBLE) {
                                // The player's buffering percent, clamped to 0..99 so the label
                                // never reads 100% while still buffering. The label refreshes
                                // every 200 ms only while it stays visible; hiding it ends the
                                // loop.
                                int percent = bufferPercent;
                                if (percent < 0) {
                                    percent = 0;
                                }
                                if (percent >= 100) {
                                    percent = 99;
                                }
                                loadingPercent.setText(context.getString(R.string.str_buffer_percent)
                                        + ":" + percent + "%");
                                delayHandler.sendEmptyMessageDelayed(MSG_LOADING, 200);
                            }
                            break;
                        case 8:
                            // lay out the video once the surface is ready
                            delayHandler.removeMessages(8);
                            if (surfaceReady) {
                                updateVideoLayout();
                            } else {
                                delayHandler.sendEmptyMessageDelayed(8, 100);
                            }
                            break;
                        // Hides the tip shown by the base class when this message comes due.
                        case MSG_GIFT:
                            hideTip();
                            break;
                        case MSG_SEEK:
                            // apply the pending seek
                            mediaPlayer.seekTo((int) seekTarget);
                            if (bufferText != null && netSpeedText != null) {
                                netSpeedText.setVisibility(View.GONE);
                                bufferText.setVisibility(View.GONE);
                            }
                            backgroundPaused = false;
                            if (!backgroundPaused && playInfo.isVideo()) {
                                mediaPlayer.start();
                            }
                            break;
                        case MSG_BUFFER:
                            // periodic progress refresh
                            if (mediaPlayer.isPlaying()) {
                                int speed = mediaPlayer.getCurrentPosition();
                                if (lastSpeed != speed) {
                                    updateProgress();
                                    lastSpeed = speed;
                                }
                                // Schedules the next refresh near the next whole second of
                                // playback, but never sooner than 500 ms. At position 12300 the
                                // delay is 700; at 12800 it would be 200, so it is raised to 500.
                                // The loop stops as soon as playback is not playing, and someone
                                // else must post MSG_BUFFER again.
                                int delay = 1000 - (speed % 1000);
                                if (delay < 500) {
                                    delay = 500;
                                }
                                if (delayHandler != null)
                                    delayHandler.sendEmptyMessageDelayed(MSG_BUFFER, delay);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
    }

    private void resetControlsForLoading() {
        // Only the top bar with its back button and the loading indicator stay visible while
        // loading. autoPlayEnabled serves as the "bars shown" state for setControlsVisible, and it
        // is set true here because the top bar was just made visible.
        topView.setVisibility(View.VISIBLE);
        definitionIcon.setVisibility(View.GONE);
        settingIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        barrageButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_screenChange).setVisibility(View.GONE);
        rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
        autoPlayEnabled = topView.getVisibility() == View.VISIBLE;
        gameFragmentContainer.setVisibility(View.GONE);

        // When the empty view has a loading image, it is switched to show that image instead of
        // the empty image and text.
        if (emptyView.findViewById(R.id.iv_loading) != null) {
            emptyView.findViewById(R.id.iv_empty).setVisibility(View.GONE);
            emptyView.findViewById(R.id.iv_loading).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
    }

    private void initWindow() {
        // The window is fetched once, but its attributes are read on every call; onResume writes
        // the brightness into these params.
        if (window == null)
            window = ((Activity) context).getWindow();
        windowParams = window.getAttributes();
    }

    @SuppressLint("WrongViewCast")
    private void initSeekBar() {
        // The max of 1000 makes every progress value a per-mille of the duration. The change
        // listener is attached only when the view really is a SeekBar.
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarl);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(new SeekBarListener());
            }
            progressBar.setMax(1000);
        }
        durationText = (TextView) rootView.findViewById(R.id.tv_time_duration);
        positionText = (TextView) rootView.findViewById(R.id.tv_time_pos);
        netSpeedText = (TextView) rootView.findViewById(R.id.time_seekbar);
        bufferText = (TextView) rootView.findViewById(R.id.time_seekbar_relative);
    }

    @Override
    protected void updateProgress() {
        // Skipped while the user drags the seek bar or scroll-seeks, so the preview position being
        // shown is not overwritten.
        if (isSeeking || seeking)
            return;
        try {
            int position = 0;
            int duration = 0;
            if (mediaPlayer != null) {
                position = mediaPlayer.getCurrentPosition();
                duration = mediaPlayer.getDuration();
                // Clamping keeps the bar from passing its end when the reported position runs past
                // the duration.
                if (position > duration) {
                    position = duration;
                }
            }
            // Durations of at most 1000 ms leave the views untouched, since the divisor duration /
            // 1000 would be 0 or near it. For a duration of 125000 the divisor is 125, so position
            // 50000 gives progress 400. A missing view ends the update through the caught
            // NullPointerException.
            if (duration > 1000) {
                long progress = position / (duration / 1000);
                progressBar.setProgress((int) progress);
                durationText.setText(NumberFormatUtils.formatTime(mediaPlayer.getDuration(), false));
                positionText.setText(NumberFormatUtils.formatTime(position, false));
            }
        } catch (NullPointerException e) {
            // progress views are not available
        }
    }

    private void changeScreenOrientation(int percent) {
        // Converts a percentage to the bar's per-mille scale: 100 gives 1000, and 37 gives 370.
        long progress = 1000 * percent / 100;
        progressBar.setSecondaryProgress((int) progress);
    }

    @Override
    public void exitPlayer() {
        ((VideoPlayer) context).closePlayer();
    }

    private void showGameFragment() {
        // The bottom fragment is created and added only once, through the child fragment manager.
        // commitAllowingStateLoss lets the transaction commit even after the activity state has
        // been saved.
        showAllControls();
        if (bottomFragment == null) {
            bottomFragment = GameViewBottomFragment.newInstance(showKeyboard);
            showKeyboard = false;
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.game_fragment, bottomFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        gameFragmentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerEvent(LabelHolder holder) {

    }

    @Override
    public void onStartGame() {
        // Shows the playing state again once the game starts. The loading indicator is hidden for
        // on-demand video and shown otherwise, and message 8 lays out the video once the surface
        // is ready.
        if (hasPlayUrl()) {
            showPlayingState();
            loadingShown = false;
            if (playInfo != null && playInfo.isVideo()) {
                setLoadingProgressVisible(false);
            } else {
                setLoadingProgressVisible(true);
            }
            delayHandler.sendEmptyMessage(8);
        }
        // The share and report icons are shown or hidden together, depending on whether the share
        // URL is non-empty.
        if (playInfo != null) {
            GamePlayerInfo playerInfo = playInfo.getPlayerInfo();
            if (playerInfo != null) {
                if (playerInfo != null && playerInfo.shareInfo != null
                        && !playerInfo.shareInfo.url.equals("")) {
                    rootView.findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
                    reportIcon.setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.share_icon).setVisibility(View.GONE);
                    reportIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onFullScreenChanged(boolean isFullScreen) {
        // Does nothing before the controls are bound. Otherwise the barrage icon shows the open
        // state in full screen and the closed state out of it.
        if (barrageButton == null) {
            return;
        }
        if (isFullScreen) {
            barrageButton.setImageResource(R.drawable.btn_barrage_open_select);
        } else {
            barrageButton.setImageResource(R.drawable.btn_barrage_close_select);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_screenChange: {
                ((VideoPlayer) context).changeScreen(0, null);
                break;
            }
            case R.id.iv_head_icon: {
                // Posts a ListItemContext with the room key, creator nickname, type "1" and the
                // "fromvideo" text on the event bus for a subscriber to handle; nothing happens
                // without player info.
                GamePlayerInfo playerInfo = playInfo.getPlayerInfo();
                if (playerInfo == null) {
                    return;
                }
                ListItem item = new ListItem();
                item.creater = playerInfo.creatorNickname;
                item.targetKey = playerInfo.roomId;
                item.type = "1";
                ListItemContext context = new ListItemContext();
                context.item = item;
                context.text = "fromvideo";
                context.context = this.context;
                EventBus.post(context);
                break;
            }
            case R.id.btn_setting: {
                // The popup is dropped just below the top bar by offsetting it by the bar's top
                // plus height.
                showSettingPopup(view, 0, topView.getHeight() + topView.getTop());
                break;
            }
            case R.id.back_icon: {
                finishActivity();
                break;
            }
            case R.id.report_icon:
                // The dialog is built from the player id, which needs loaded player info, and it
                // is shown only while the activity is still valid.
                DynamicsReportDialog dialog = DynamicsReportDialog.newInstance(playInfo.getPlayerInfo().playerId);
                dialog.setReportTitle(getString(R.string.dynamics_report_video_title));
                if (isActivityInvalid()) {
                    break;
                }
                dialog.show(getFragmentManager(), "reportDynamics");
                break;
            case R.id.btn_refresh:
                ((VideoPlayer) context).loadVideo(true, null, "");
                break;
            case R.id.btn_rate:
                showDefinitionPopup(view, 0, topView.getHeight() + topView.getTop());
                break;
            // Tapping the right panel opens the gift dialog.
            case R.id.rl_right:
                showSendGiftDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            // A press only swaps in the pressed drawable; the action runs on release. After a
            // failed pull the release continues playback, a finished video is loaded again, and
            // any other state goes through pausePlaying(true).
            case R.id.resumebutton:
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    fullscreenButton.setBackgroundResource(R.drawable.resume);

                    // pulling is set by onPullFailed, so this branch clears it, marks play info as
                    // not stopped and asks the activity to continue instead of pausing.
                    if (pulling) {
                        pulling = false;
                        playInfo.setStopped(false);
                        hideTip();
                        updatePlayerUi(false, !loadingShown);
                        // continue to play
                        ((VideoPlayer) context).continuePlay();
                    } else {
                        if (mediaPlayer.isFinished()) {
                            ((VideoPlayer) context).loadVideo(false, null, "");
                            backgroundPaused = false;
                            setLoadingProgressVisible(true);
                            updatePlayerUi(false, !loadingShown);
                        } else {
                            pausePlaying(true);
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    fullscreenButton.setBackgroundResource(R.drawable.resume_down);
                }
                break;
            case R.id.playbutton:
                // The play button acts on the press: a playing video is suspended, and a stopped
                // one is continued, reloaded or resumed, using the same rules as the resume
                // button. The release only redraws the icon from the resulting player state.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mediaPlayer.isPlaying()) {
                            updatePlayerUi(true, false);
                        } else if (mediaPlayer.isFinished()) {
                            updatePlayerUi(false, false);
                        } else {
                            updatePlayerUi(false, !loadingShown);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (mediaPlayer.isPlaying()) {
                            suspendPlayback(true);
                        } else {
                            if (pulling) {
                                pulling = false;
                                playInfo.setStopped(false);
                                // continue to play
                                ((VideoPlayer) context).continuePlay();
                            } else {
                                if (mediaPlayer.isFinished()) {
                                    ((VideoPlayer) context).loadVideo(false, null, "");
                                } else {
                                    pausePlaying(true);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Returning true only for ACTION_DOWN makes the view keep receiving the rest of the
        // gesture, so the matching ACTION_UP reaches this method.
        return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onLoadingChanged(boolean loading) {
        // The cover preview is shown while loading and hidden once loading ends.
        if (videoPreview != null)
            videoPreview.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void updatePlayerUi(boolean playing, boolean fullscreenVisible) {
        // Playing shows the pause icon and hides the resume button. Not playing shows the play
        // icon and sets the resume button to the requested visibility.
        if (playing) {
            if (playButton != null)
                playButton.setImageResource(R.drawable.btn_pause_selector);
            if (fullscreenButton != null)
                fullscreenButton.setVisibility(View.GONE);
        } else {
            if (playButton != null)
                playButton.setImageResource(R.drawable.btn_play_selector);
            if (fullscreenButton != null) {
                // The resume button is touched only when its visibility actually changes, so its
                // normal background is reset only at the moment it appears.
                if (fullscreenVisible != (fullscreenButton.getVisibility() == View.VISIBLE)) {
                    if (fullscreenVisible) {
                        fullscreenButton.setBackgroundResource(R.drawable.resume);
                        fullscreenButton.setVisibility(View.VISIBLE);
                    } else {
                        fullscreenButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    protected void prepareDefinitionPopup() {
        // The popup is built once and cached. When the media player is null the method returns
        // without caching, so the next call tries again.
        if (definitionPopup != null) {
            return;
        }
        View popv = LayoutInflater.from(context).inflate(R.layout.definition_layout, null);
        popv.setBackgroundColor(context.getResources().getColor(R.color.subc_item_color));
        if (mediaPlayer == null) {
            return;
        }
        // Each PlayUrl becomes one row with three radio buttons for its three URL fields. A button
        // is hidden when its URL is empty, and it is tagged with its PlayUrl and passes its own
        // fixed string to onDefinitionClick.
        ArrayList<PlayUrl> playUrls = playInfo.playUrls;
        int maxDefinitionNum = 0;
        if (playUrls != null && playUrls.size() > 0) {
            LinearLayout layout = (LinearLayout) popv.findViewById(R.id.ll_layout);
            for (int index = 0; index < playUrls.size(); index++) {
                PlayUrl url = playUrls.get(index);
                View tempView = LayoutInflater.from(context).inflate(R.layout.definition_item, null, false);
                TextView name = (TextView) tempView.findViewById(R.id.tv_name);
                name.setTextAppearance(context, R.style.small_gray_normal);
                name.setText(url.name);
                final RadioButton s = (RadioButton) tempView.findViewById(R.id.cb_sd);
                s.setTag(url);
                s.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDefinitionClick(view, layout, "biaoqing");
                    }
                });
                final RadioButton h = (RadioButton) tempView.findViewById(R.id.cb_hd);
                h.setTag(url);
                h.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDefinitionClick(view, layout, "gaoqing");
                    }
                });
                final RadioButton hd = (RadioButton) tempView.findViewById(R.id.cb_shd);
                hd.setTag(url);
                hd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDefinitionClick(view, layout, "chaoqing");
                    }
                });
                // maxDefinitionNum ends as the largest number of non-empty URLs in any row;
                // counting stops once it reaches 3, the most a row can have. Rows with 2 and 3
                // URLs give 3, which sets the popup width.
                if (maxDefinitionNum < 3) {
                    int temp = (!StringUtils.isEmpty(url.sdUrl) ? 1 : 0) +
                            (!StringUtils.isEmpty(url.hdUrl) ? 1 : 0) + (!StringUtils.isEmpty(url.shdUrl) ? 1 : 0);
                    if (temp > maxDefinitionNum) {
                        maxDefinitionNum = temp;
                    }
                }
                s.setVisibility(StringUtils.isEmpty(url.sdUrl) ? View.GONE : View.VISIBLE);
                h.setVisibility(StringUtils.isEmpty(url.hdUrl) ? View.GONE : View.VISIBLE);
                hd.setVisibility(StringUtils.isEmpty(url.shdUrl) ? View.GONE : View.VISIBLE);

                RadioGroup radioGroup = (RadioGroup) tempView.findViewById(R.id.rg_defi);
                radioGroup.setTag(url);
                // The row's group is checked on the button whose URL equals the current URL; when
                // none match, no button is checked.
                PlayUrl playUrl = playInfo.getCurrentPlayUrl();
                if (playUrl != null) {
                    if (playUrl.currentUrl.equals(url.sdUrl)) {
                        radioGroup.check(R.id.cb_sd);
                    } else if (playUrl.currentUrl.equals(url.hdUrl)) {
                        radioGroup.check(R.id.cb_hd);
                    } else if (playUrl.currentUrl.equals(url.shdUrl)) {
                        radioGroup.check(R.id.cb_shd);
                    }
                }
                layout.addView(tempView);
                // Every row except the last gets a visible divider in the popup divider colour.
                if (index == playUrls.size() - 1) {
                    tempView.findViewById(R.id.diliver).setVisibility(View.GONE);
                } else {
                    tempView.findViewById(R.id.diliver).setVisibility(View.VISIBLE);
                    tempView.findViewById(R.id.diliver).setBackgroundColor(
                            context.getResources().getColor(R.color.pop_win_p_diliver_color));
                }
            }
            // The width is one item width per column plus a margin on each side. When no row has
            // any URL, the popup is only as wide as the two margins; with no play URLs at all, no
            // popup is created.
            int maxWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.videoplayer_pop_item_width);
            int margin = 2 * context.getResources().getDimensionPixelSize(R.dimen.margin_10);
            definitionPopup = new PopupWindow(popv,
                    (maxWidth * maxDefinitionNum + margin), ViewGroup.LayoutParams.WRAP_CONTENT);
            definitionPopup.setFocusable(true);
            definitionPopup.setOutsideTouchable(true);
            definitionPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popwindow_bg));
            definitionPopup.update();
        }
    }

    @Override
    protected void buildSettingPopup() {
        // The popup is built once and cached. It holds a single row in which only the second and
        // third buttons are shown, labelled as hardware and software player choices.
        if (settingPopup != null) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.definition_layout, null);
        view.setBackgroundColor(context.getResources().getColor(R.color.subc_item_color));
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_layout);

        View tempView = LayoutInflater.from(context).inflate(R.layout.definition_item, null, false);
        TextView name = (TextView) tempView.findViewById(R.id.tv_name);
        name.setTextAppearance(context, R.style.small_gray_normal);
        name.setText(R.string.str_choose_player);
        final RadioButton hw = (RadioButton) tempView.findViewById(R.id.cb_sd);
        RadioButton hd = (RadioButton) tempView.findViewById(R.id.cb_hd);
        RadioButton shd = (RadioButton) tempView.findViewById(R.id.cb_shd);

        hw.setVisibility(View.GONE);
        hd.setVisibility(View.VISIBLE);
        hd.setText(context.getString(R.string.str_player_hw));

        shd.setVisibility(View.VISIBLE);
        shd.setText(context.getString(R.string.str_player_sw));

        RadioGroup radioGroup = (RadioGroup) tempView.findViewById(R.id.rg_defi);
        // The saved preference is checked before the listener is attached, so this initial
        // selection does not trigger a reload.
        if (PrefsManager.getInstance().openHardware) {
            radioGroup.check(R.id.cb_hd);
        } else {
            radioGroup.check(R.id.cb_shd);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Selecting a choice dismisses the popup and stores the preference. Only an actual
                // change reloads the video through onDecodeToggled and is reported to analytics.
                settingPopup.dismiss();
                boolean oldOpenHardware = PrefsManager.getInstance().openHardware;
                switch (i) {
                    case R.id.cb_hd:
                        PrefsManager.getInstance().openHardware = true;
                        break;
                    case R.id.cb_shd:
                        PrefsManager.getInstance().openHardware = false;
                        break;
                    default:
                        break;
                }
                if (oldOpenHardware != PrefsManager.getInstance().openHardware) {
                    onDecodeToggled();
                    Analytics.onDecodeSwitch(context, true, true);
                }
            }
        });
        layout.addView(tempView);
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.videoplayer_pop_item_width);
        int margin = 2 * context.getResources().getDimensionPixelSize(R.dimen.margin_10);
        // Sized for two columns, matching the two visible choices.
        settingPopup = new PopupWindow(view, (maxWidth * 2 + margin), ViewGroup.LayoutParams.WRAP_CONTENT);
        settingPopup.setFocusable(true);
        settingPopup.setOutsideTouchable(true);
        settingPopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popwindow_bg));
        settingPopup.update();
    }

    @Override
    public void stopByUser() {
        // Marks playback as paused for background, so onResume treats it as not playing, and then
        // clears the progress display.
        backgroundPaused = true;
        resetProgress();
    }

    @Override
    public void onPullFailed(int code, String msg) {
        // After showing a failure toast, the screen leaves the loading state and shows the resume
        // button. Setting pulling makes the next resume or play tap call continuePlay instead of
        // pausing.
        if (isActivityInvalid()) {
            return;
        }
        Toast.makeText(context, R.string.str_getvideosource_failed, Toast.LENGTH_SHORT).show();
        setLoadingProgressVisible(false);
        onLoadingChanged(false);
        updatePlayerUi(false, true);
        pulling = true;
    }

    @Override
    public void onLiveStart() {
        // Refreshes the definition selection once the live stream starts with a known current URL.
        if (playInfo != null && playInfo.getCurrentPlayUrl() != null) {
            updateDefinitionSelection(playInfo.getCurrentPlayUrl());
        }
    }

    public boolean setControlsVisible(boolean isShow, boolean force) {
        // autoPlayEnabled stores whether the bars are shown, so a request for the current state
        // returns at once. Otherwise any pending auto-hide is cancelled first, so an older timer
        // cannot hide freshly shown bars.
        if (autoPlayEnabled == isShow) {
            return autoPlayEnabled;
        }
        if (delayHandler != null)
            delayHandler.removeMessages(1);
        if (isShow) {
            // Slide animations run only when force is set and the bar's visibility actually
            // changes. Showing the bars schedules message 1, which hides them again after
            // HIDE_DELAY_MS.
            if (bottomView.getVisibility() != View.VISIBLE && force) {
                Animation down = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_anim);
                bottomView.startAnimation(down);
            }
            bottomView.setVisibility(View.VISIBLE);
            if (topView.getVisibility() != View.VISIBLE && force) {
                Animation down = AnimationUtils.loadAnimation(context, R.anim.slide_in_top_anim);
                topView.startAnimation(down);
            }
            topView.setVisibility(View.VISIBLE);
            if (delayHandler != null) {
                delayHandler.sendEmptyMessageDelayed(1, HIDE_DELAY_MS);
            }
        } else {
            // Hiding the bars also dismisses the definition and setting popups, so they do not
            // float without their anchor.
            if (definitionPopup != null)
                definitionPopup.dismiss();
            if (settingPopup != null) {
                settingPopup.dismiss();
            }
            if (bottomView.getVisibility() != View.GONE && force) {
                Animation up = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_anim);
                bottomView.startAnimation(up);
            }
            bottomView.setVisibility(View.GONE);

            if (topView.getVisibility() != View.GONE && force) {
                Animation up = AnimationUtils.loadAnimation(context, R.anim.slide_out_top_anim);
                topView.startAnimation(up);
            }
            topView.setVisibility(View.GONE);
        }
        autoPlayEnabled = isShow;
        return autoPlayEnabled;
    }

    private void showAllControls() {
        // Shows the full control set while keeping the refresh button hidden. The setting icon is
        // shown and clickable only when AppConstants.SDK_SUPPORTS_JB is set.
        topView.setVisibility(View.VISIBLE);
        definitionIcon.setVisibility(View.VISIBLE);
        if (AppConstants.SDK_SUPPORTS_JB) {
            settingIcon.setVisibility(View.VISIBLE);
            settingIcon.setOnClickListener(this);
        } else {
            settingIcon.setVisibility(View.GONE);
        }
        bottomView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_screenChange).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
    }


    private void showEmptyState(String msg) {
        if (playInfo == null) {
            return;
        }
        // The video surface is removed and controlControl cleared to null, so showPlaybackControls
        // has no surface to show afterwards. The barrage is cleared, hidden, released and removed
        // from the root view.
        if (controlView != null) {
            controlView.setVisibility(View.GONE);
            ((ViewGroup) rootView).removeView(controlView);
            controlView = null;
        }
        if (danmu != null) {
            danmu.clear();
            danmu.setVisibility(View.GONE);
            danmu.release();
            ((RelativeLayout) rootView).removeView(danmu);
        }
        RelativeLayout videoRoot = (RelativeLayout) rootView.findViewById(R.id.video_root_view);
        videoRoot.setBackgroundResource(R.drawable.default_top_bg);

        if (danmuController != null)
            danmuController.stop();
        if (controlView != null)
            controlView.setVisibility(View.GONE);
        if (danmu != null) {
            danmu.clear();
            danmu.setVisibility(View.GONE);
        }

        topView.setVisibility(View.VISIBLE);
        definitionIcon.setVisibility(View.GONE);
        settingIcon.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        barrageButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        rootView.findViewById(R.id.back_icon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_screenChange).setVisibility(View.GONE);
        rootView.findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
        rootView.findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
        rootView.findViewById(R.id.resumebutton).setVisibility(View.GONE);
        rootView.findViewById(R.id.video_root_view).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rl_seekbar).setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);

        // The empty view switches from its loading image to the unknown icon, with its text
        // hidden.
        if (emptyView.findViewById(R.id.iv_loading) != null) {
            emptyView.findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
            ((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.unknow_icon);
            emptyView.findViewById(R.id.iv_loading).setVisibility(View.GONE);
            emptyView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.VISIBLE);
        // The gift panel and the game fragment container are hidden while the empty state is
        // shown.
        rootView.findViewById(R.id.rl_right).setVisibility(View.GONE);
        gameFragmentContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDecodeToggled() {
        ((VideoPlayer) context).loadVideo(true, null, "");
    }

    @Override
    protected boolean onSingleTap(PlayerGestureListener listener, MotionEvent event) {
        // Does nothing after releaseViews has cleared the handler. Otherwise it hides the soft
        // keyboard and toggles the bars with animation; returning false leaves the event
        // unconsumed.
        if (delayHandler == null) {
            return false;
        }
        KeyboardUtils.hideKeyboard((Activity) context);
        if (autoPlayEnabled) {
            setControlsVisible(false, true);
        } else {
            setControlsVisible(true, true);
        }
        return false;
    }

    /**
     * Turns seek bar drags into a pending seek: the start sets isSeeking and records the position,
     * each change updates seekTarget and the labels, and the release posts MSG_SEEK.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes are ignored once the surface has been removed by showEmptyState.
            if (controlView == null) {
                return;
            }
            if (lastProgress == progress && lastFromUser == fromUser) {
                return;
            }
            lastProgress = progress;
            lastFromUser = fromUser;
            if (fromUser) {
                if (isSeeking) {
                    long duration = mediaPlayer.getDuration();
                    // The per-mille progress is mapped back to milliseconds, with the duration
                    // divided first: a duration of 125000 and progress 400 give 125 * 400 = 50000.
                    seekTarget = duration / 1000 * progress;
                }
                positionText.setText(NumberFormatUtils.formatTime((int) seekTarget, false));
                netSpeedText.setText(NumberFormatUtils.formatTime((int) seekTarget, false));
                // The last label shows the signed jump from the position recorded when the drag
                // started.
                bufferText.setText(NumberFormatUtils.formatTime((int) seekTarget - (int) lastPosition, true));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
            // Records where playback was when the drag began, so onProgressChanged can show the
            // jump relative to it.
            lastPosition = mediaPlayer.getCurrentPosition();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (delayHandler == null) {
                return;
            }
            if (isSeeking) {
                isSeeking = false;
            }
            // Any MSG_SEEK still queued is dropped and a fresh one is sent at once, so a single
            // seek to the final target is applied.
            delayHandler.removeMessages(MSG_SEEK);
            delayHandler.sendEmptyMessage(MSG_SEEK);
        }
    }

    private void resetProgress() {
        // Shows the resume button and marks play info as stopped, then clears seekTarget, the
        // overlay labels, the bar and the position text.
        updatePlayerUi(false, true);
        if (playInfo != null)
            playInfo.setStopped(true);
        seekTarget = 0;
        if (bufferText != null && netSpeedText != null) {
            netSpeedText.setVisibility(View.GONE);
            bufferText.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (positionText != null) {
            positionText.setText(DEFAULT_TIME);
        }
    }

    @Override
    protected boolean onScrollGesture(PlayerGestureListener listener, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Either event may be null, in which case the scroll is not handled.
        if (e1 == null || e2 == null) {
            return false;
        }
        // yScroll is positive for an upward drag and xScroll is positive for a rightward drag,
        // both measured from the gesture's first touch.
        int yScroll = (int) (e1.getRawY() - e2.getRawY());
        int xScroll = (int) (e2.getRawX() - e1.getRawX());
        // In mode 0, a drag becomes a seek once its horizontal distance is over 5 px and larger
        // than its vertical distance. It then switches to mode 3 and records the bar's starting
        // progress; with seekStep 0 no seek ever starts.
        if (listener.scrollMode == 0) {
            // a mostly horizontal scroll starts seeking
            if (seekStep > 0 && Math.abs(yScroll) < Math.abs(xScroll) && Math.abs(xScroll) > 5) {
                seeking = true;
                listener.scrollMode = 3;
                if (progressBar != null) {
                    listener.startProgress = progressBar.getProgress();
                }
            }
        } else if (listener.scrollMode == 3) {
            // The offset is clamped so the target stays within 0 to duration and so the label
            // shows the real jump. At position 3000 an offset of -5000 gives a target of -2000, so
            // progress becomes 0 and the offset becomes -3000.
            seekOffset = calcSeekOffset(xScroll);
            if (seekOffset != 0) {
                int position = mediaPlayer.getCurrentPosition();
                int maxPosition = mediaPlayer.getDuration();
                long progress = 0;
                int seekTo = position + seekOffset;
                if (seekTo < 0) {
                    progress = 0;
                    seekOffset = -position;
                } else if (seekTo > maxPosition) {
                    progress = maxPosition;
                    seekOffset = maxPosition - position;
                } else {
                    progress = seekTo;
                }
                if (bufferText != null && netSpeedText != null) {
                    netSpeedText.setVisibility(View.VISIBLE);
                    bufferText.setVisibility(View.VISIBLE);
                    netSpeedText.setText(NumberFormatUtils.formatTime((int) progress, false));
                    bufferText.setText(NumberFormatUtils.formatTime(seekOffset, true));
                }
                // The bar is moved only for durations over 1000 ms, using the same per-mille
                // division as updateProgress.
                if (maxPosition > 1000 && progressBar != null) {
                    progress = progress / (maxPosition / 1000);
                    progressBar.setProgress((int) progress);
                }
            }
        }
        // Every non-null scroll is reported as consumed, even before it turns into a seek.
        return true;
    }


    private void showPlayingState() {
        // The game fragment is shown first in both cases. Playback controls appear only with a
        // play URL, and without one the empty state replaces the video.
        showGameFragment();
        if (hasPlayUrl()) {
            updateReportIcon();
            showPlaybackControls();
        } else {
            showEmptyState(context.getString(R.string.str_nodata));
        }
    }

    /**
     * The report icon follows whether player info is loaded.
     */
    private void updateReportIcon() {
        if (playInfo.getPlayerInfo() == null)
            reportIcon.setVisibility(View.GONE);
        else
            reportIcon.setVisibility(View.VISIBLE);
    }

    private void showPlaybackControls() {
        // Shows the surface and barrage if they still exist, plus the controls, and restarts the
        // auto-hide timer so the bars disappear after HIDE_DELAY_MS.
        if (controlView != null)
            controlView.setVisibility(View.VISIBLE);
        if (danmu != null)
            danmu.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        definitionIcon.setVisibility(View.VISIBLE);
        if (AppConstants.SDK_SUPPORTS_JB) {
            settingIcon.setVisibility(View.VISIBLE);
            settingIcon.setOnClickListener(this);
        } else {
            settingIcon.setVisibility(View.GONE);
        }
        playButton.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        if (delayHandler != null) {
            delayHandler.removeMessages(1);
            delayHandler.sendEmptyMessageDelayed(1, HIDE_DELAY_MS);
        }
        // The right panel, which opens the gift dialog, is shown whenever play info exists.
        if (playInfo != null)
            rootView.findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
    }

    private void showSendGiftDialog() {
        // Nothing happens without play info and player info.
        if (playInfo == null)
            return;
        GamePlayerInfo playerInfo = playInfo.getPlayerInfo();
        if (playerInfo == null)
            return;
        // Requires gift on the player info. The dialog is built before the activity check but
        // only shown if the activity is still valid.
        SendGiftDialog dialog = SendGiftDialog.newInstance(playerInfo.videoId, playerInfo.gift.id);
        if (isActivityInvalid()) {
            return;
        }
        dialog.show(getChildFragmentManager(), "sendGiftdialog");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The bottom fragment gets the key first, and the base class sees it only when the
        // fragment does not consume it.
        if (bottomFragment != null && bottomFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is forwarded to the bottom fragment; every other action returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return bottomFragment != null && bottomFragment.dispatchTouchEvent(event);
        }
        return false;
    }
}
