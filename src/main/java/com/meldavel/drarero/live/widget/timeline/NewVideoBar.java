/*
 * A FrameLayout that plays one timeline item inline, with a cover, controls, popup comments and an
 * end-of-video share card. bindVideo attaches an item and a fresh player listener. play then
 * fetches share targets and comments and resolves a source: the remembered localPlayUrl, a cached
 * file path, or a PlayUrlLoader lookup that choosePlayUrl narrows to one quality URL before
 * setPlaySource starts the player. A WeakHandler runs the progress tick, control auto-hide, seek
 * resume and error display, while GestureListener turns taps into control toggles and horizontal
 * drags into seeks. Player events and the flags hasPlayed, isPaused, isStopped and hasStarted
 * decide which overlay shows.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.NewShareInfo;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.constants.ShareInfo;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.myhttp.DynamicsParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.ShareParser;
import com.meldavel.drarero.live.player.TextureViewPlayer;
import com.meldavel.drarero.live.player.loader.PlayUrlLoader;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.toolkit.a.PullQosReporter;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.StringCache;
import com.meldavel.drarero.live.view.adapter.dynamics.TimelineViewHolder;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.PopDanmu;
import com.meldavel.drarero.live.widget.VideoSeekBar;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.rxbus.thread.EventThread;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.qos.IQos;

/**
 * The bar is its own OnClickListener: the constructor routes clicks from the play icon, error
 * view, replay button, popup toggle, back button and share-replay text to onClick, which
 * dispatches by view id.
 */
public class NewVideoBar extends FrameLayout implements View.OnClickListener {

    private Context context;
    private TextureViewPlayer player;
    private View topMask;
    private FrescoThumbnailView thumbView;//封面
    private ImageView playIcon;//播放暂停按钮
    private ProgressBar loadingView;//进度加载
    private RelativeLayout errorView;//播放失败
    private VideoSeekBar seekBar;

    private LinearLayout bottomBar;
    private ImageButton popButton;
    private ProgressBar progressBar;//播放进度
    private TextView tagText;//标签
    private TextView playCountText;//播放量

    private ImageView backButton;

    private FrescoThumbnailView endThumbView;
    private TextView replayButton;
    private TextView shareReplayText;

    private View endShareLayout;
    private RecyclerView shareRecyclerView;
    private LinearLayout shareContainer;
    private PopDanmu danmakuView;
    private ViewGroup videoBarContainer;

    /**
     * bindVideo sets this to STATE_VIDEO. onClick handles the play icon only in STATE_VIDEO, and
     * the tap handler in GestureListener takes a separate branch for STATE_NONE.
     */
    private int state;
    private static int STATE_NONE = 0;
    private static int STATE_VIDEO = 1;
    private static int STATE_TAG = 2;

    /**
     * Receives onVideoBarUpdate before this bar starts or resumes playback, and onExpandChanged
     * when the popup toggle flips. It is also handed to the danmaku view on each bind.
     */
    private TimelineViewHolder.TimelineActionListener itemListener;
    private ShareClickListener shareClickListener;

    /**
     * The bound item, null until bindVideo gets non-null data. onClick, setControlsVisible and the
     * player listener read it without a null check, so they rely on a prior bind with data.
     */
    private TimeLine video;
    /**
     * Passed to the QoS reporter in choosePlayUrl and parsed by the tap handler in STATE_NONE.
     */
    private String tagJson;
    private ShareAdapter shareAdapter;

    /**
     * 缓略图宽度
     */
    protected int thumbWidth = 0;
    /**
     * 缓略图高度
     */
    protected int thumbHeight = 0;

    /**
     * Set once play has gone past the resume check. Together with isPaused it decides whether play
     * resumes the same player and whether a play-icon tap starts, pauses or resumes. bindVideo,
     * errors and resetToCover clear it.
     */
    private boolean hasPlayed = false;
    /**
     * Last position seen by the progress tick, so widgets are redrawn only when the position has
     * moved.
     */
    private int lastPosition = 0;
    /**
     * True between a pause tap and the next resume. It is the only thing that lets play restart
     * the player without setting the source again.
     */
    private boolean isPaused = false;

    /**
     * Returns at once if the player is already playing, and does nothing more unless a video with
     * a non-empty text id is bound. Each call, resumes included, refreshes the share list and
     * requests comments for the popup. It then either resumes a paused player or resolves a
     * source: the remembered localPlayUrl, a cached file from StringCache, or an asynchronous
     * PlayUrlLoader lookup that ends in onPlayUrlsResult.
     */
    public void play() {
        if (player != null && player.isPlaying()) return;
        // Cleared so that a source resolved later in choosePlayUrl may still be started; onStop
        // sets it again.
        isStopped = false;
        if (video != null && !StringUtils.isEmpty(video.text)) {

            playIcon.setImageResource(R.drawable.ic_video_pause);

            loadShareInfo();

            if (danmakuView != null) {
                // The comment reply can arrive after playback has stopped. Comments are shown only
                // if the player is still playing and the popup toggle (expanded) is on; otherwise
                // the view is released and hidden.
                danmakuView.sendComment(video.text, new ResultCallback() {

                    @Override
                    public void onSuccess(String requestTag, JSONObject response) {
                        // On code 0 with data, the list is stored on the item so BUFFERING_END and
                        // RENDERING_START can reuse it later. Any other code goes to onFailure,
                        // which hides the popup view. A null parse result leaves the view
                        // unchanged.
                        ApiResponse result = DynamicsParser.parseCommentList(response);
                        if (result != null) {
                            int code = result.code;
                            String msg = result.message;
                            if (code == 0 && result.data != null) {
                                List comments = (List) result.data;
                                video.latestComments = comments;

                                if (player != null && player.isPlaying()) {
                                    if (danmakuView != null) {
                                        if (video.latestComments != null && video.latestComments.size() > 0) {
                                            LogUtils.info("cs", "视频id - " + video.text + ", 评论个数 - " + video.latestComments.size());
                                            if (video.expanded) {
                                                danmakuView.setVisibility(VISIBLE);
                                                danmakuView.setTimeLine(video);
                                            } else {
                                                danmakuView.release();
                                                danmakuView.setVisibility(GONE);
                                            }
                                        } else {
                                            danmakuView.release();
                                            danmakuView.setVisibility(GONE);
                                        }
                                    }
                                }


                            } else {
                                onFailure(code, msg);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (danmakuView != null) {
                            danmakuView.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }


            // Restarts the progress tick. Pending ticks are removed first so only one chain of
            // MSG_UPDATE_PROGRESS exists, because each tick posts the next one.
            if (messageHandler != null) {
                messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }

            // Resume path: a source was already set and the user paused, so the same player starts
            // again without reloading or touching the overlays.
            if (hasPlayed && player != null && isPaused) {
                player.start();
                isPaused = false;
                return;
            }

            // Set before the source is known. A second play-icon tap while loading therefore takes
            // the pause branch in onClick rather than calling play again.
            hasPlayed = true;

            if (playIcon != null) {
                playIcon.setVisibility(INVISIBLE);
            }
            if (endShareLayout != null) {
                endShareLayout.setVisibility(GONE);
            }
            if (endThumbView != null) {
                endThumbView.setVisibility(GONE);
            }
            if (replayButton != null) {
                replayButton.setVisibility(GONE);
            }
            if (this.player != null) {
                // The spinner is shown unless the player reports itself paused. BUFFERING_END or
                // RENDERING_START hides it again.
                if (loadingView != null && !this.player.isPaused()) {
                    loadingView.setVisibility(VISIBLE);
                }
                // A URL or path resolved earlier is reused, so repeat plays after a stop or replay
                // skip the lookup.
                if (localPlayUrl != null) {
                    setPlaySource(localPlayUrl);
                } else {
                    // The cache is keyed by the video's text id, and the file must still exist on
                    // disk before its path is used and remembered.
                    String path = StringCache.getInstance().get(video.text);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        localPlayUrl = path;
                        setPlaySource(localPlayUrl);
                        return;
                    }
                    // viewPath stays empty unless the context is a BaseActivity; either way it
                    // goes along with the lookup.
                    String viewPath = "";
                    if (context != null && context instanceof BaseActivity) {
                        viewPath = ((BaseActivity) context).viewPath;
                    }
                    // A failed lookup reaches MSG_SHOW_ERROR through onPlayUrlsResult; a
                    // successful one goes on to choosePlayUrl.
                    PlayUrlLoader.getInstance().getPlayInfoAsync(video.videoId, new PlayUrlLoader.PlayUrlCallback() {
                        @Override
                        public void onResult(ApiResponse result) {
                            onPlayUrlsResult(result);
                        }
                    }, viewPath);
                }
            }

        }
    }


    /**
     * Sets the source and starts only when the player is not already playing, so a late callback
     * cannot restart running playback. The cover's measured size is sampled here because
     * toSeekOffset scales drag distance by thumbWidth, and the seek bar is handed the player it
     * follows.
     */
    private void setPlaySource(String path) {
        if (player != null && !player.isPlaying()) {
            player.setDataSource(path);
            player.start();
            this.thumbWidth = thumbView.getMeasuredWidth();
            this.thumbHeight = thumbView.getMeasuredHeight();
            if (seekBar != null) {
                seekBar.setPlayer(player);
            }
        }
    }



    /**
     * Restarts after completion or error. The list listener is told first. With a resolved
     * localPlayUrl the same source is set again and hasPlayed marked as play would; otherwise play
     * runs the full resolution again.
     */
    private void replay() {
        if (itemListener != null) {
            itemListener.onVideoBarUpdate(this);
        }
        if (!TextUtils.isEmpty(localPlayUrl)) {
            setPlaySource(localPlayUrl);
            hasPlayed = true;
        } else {
            play();
        }
    }

    public NewVideoBar(Context context) {
        this(context, null);
    }

    public NewVideoBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int unusedIndex = -1;
    /**
     * Inflates the bar layout into this view and looks up every child. It hides tag, mask and
     * count until a bind, sizes the danmaku area, and builds the message handler and gesture
     * detector. Children are used without null checks here, so the layout must contain each of
     * these ids.
     */
    public NewVideoBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        statusBarHeight = StatusBarUtils.getStatusBarHeight(context);

        LayoutInflater.from(context).inflate(R.layout.widget_new_timeline_video_bar, this, true);
        videoBarContainer = (ViewGroup) findViewById(R.id.fl_video_bar);
        player = (TextureViewPlayer) findViewById(R.id.video_player_view);
        topMask = findViewById(R.id.fl_top_mask);
        thumbView = (FrescoThumbnailView) findViewById(R.id.iv_video_thumb);
        playIcon = (ImageView) findViewById(R.id.iv_video_play_icon);
        playIcon.setOnClickListener(this::onClick);
        loadingView = (ProgressBar) findViewById(R.id.iv_video_play_loading);
        errorView = (RelativeLayout) findViewById(R.id.ll_video_play_error);
        errorView.setOnClickListener(this::onClick);
        seekBar = (VideoSeekBar) findViewById(R.id.seekbar);
        seekBar.updateProgress(0, 0);
        bottomBar = (LinearLayout) findViewById(R.id.bottomview);
        popButton = (ImageButton) findViewById(R.id.btn_pop_change);
        popButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_video_play);
        // The thin progress bar runs from 0 to PROGRESS_MAX (1000), and updateProgress expresses
        // the position in thousandths of the duration.
        progressBar.setMax(PROGRESS_MAX);
        progressBar.setProgress(0);
        tagText = (TextView) findViewById(R.id.tv_tag);
        playCountText = (TextView) findViewById(R.id.tv_play_count);
        backButton = (ImageView) findViewById(R.id.iv_back);
        tagText.setVisibility(INVISIBLE);
        topMask.setVisibility(GONE);
        playCountText.setVisibility(GONE);

        endThumbView = (FrescoThumbnailView) findViewById(R.id.complete_mask);
        replayButton = (TextView) findViewById(R.id.tv_play_again);
        replayButton.setOnClickListener(this::onClick);

        shareReplayText = (TextView) findViewById(R.id.share_tv_replay);
        backButton.setOnClickListener(this);
        shareReplayText.setOnClickListener(this);

        endShareLayout = findViewById(R.id.ll_video_share);
        shareRecyclerView = (RecyclerView) findViewById(R.id.share_ll_list);
        shareContainer = (LinearLayout) findViewById(R.id.share_ll);

        danmakuView = (PopDanmu) findViewById(R.id.danmakulayout);
        // Guarded because a zero screen width would produce a negative width. For example, a 1080
        // px screen at 3x density gives 540 - 45 = 495 px.
        int runDimension = ScreenUtils.getScreenSize(context).x;
        if (runDimension > 0) {
            // danmaku area takes half of the screen width minus a 15dp margin
            int danmuWidth = (int) (runDimension * 0.5) - ScreenUtils.dpToPx(context, 15.0F);
            // The cast requires the danmaku view's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) danmakuView.getLayoutParams();
            params.width = danmuWidth;
            danmakuView.setLayoutParams(params);
        }

        // One callback serves all handler messages, each posted elsewhere in this class with
        // sendEmptyMessage or sendEmptyMessageDelayed. It returns false for every message.
        messageHandler = new WeakHandler(msg -> {

            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    if (player != null) {
                        int position = player.getCurrentPosition();
                        // Skips the redraw while the position is unchanged, as when paused or
                        // buffering.
                        if (lastPosition != position) {
                            updateProgress();
                            lastPosition = position;
                        }
                        // The next tick aims at the next whole second of playback but never comes
                        // sooner than 500 ms. At position 12300 the delay is 700; at 12700 it
                        // would be 300 and is raised to 500. The chain continues until a caller
                        // removes MSG_UPDATE_PROGRESS.
                        int delay = 1000 - (position % 1000);
                        if (delay < 500) delay = 500;
                        if (messageHandler != null) messageHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, delay);
                    }
                    break;
                case MSG_HIDE_CONTROLS:
                    setControlsVisible(false, true, false);
                    break;
                // Applies the target that onTouchEvent computed when the finger lifted, then
                // clears it.
                case MSG_RESUME_SEEK:
                    if (player != null) {
                        player.seekTo(seekTargetMs);
                        seekTargetMs = 0;
                        isPaused = false;
                    }
                    break;
                // Posted by onPlayUrlsResult when the lookup fails. hasPlayed is cleared so the
                // next play tap starts from the beginning.
                case MSG_SHOW_ERROR:
                    showPlayError();
                    hasPlayed = false;
                    break;
                default:
            }
            return false;
        });
        // Built once per instance. The listener is an inner class that reads and writes this bar's
        // seek and control fields.
        if (gestureDetector == null) {
            gestureListener = new GestureListener();
            gestureDetector = new GestureDetector(context, gestureListener);
        }
    }


    /**
     * Attaches an item, as when a list row is reused. Listeners, the share flag, hasVideoData and
     * state are stored first, so null data still sets them before the bar is hidden. Otherwise it
     * loads the cover, tag and count, stops current playback and forgets the resolved URL, resets
     * the popup, and installs a player listener that reads the new item through the video field.
     */
    public void bindVideo(TimelineViewHolder.TimelineActionListener actionListener, ShareClickListener shareClickListener, TimeLine data, String tagJson, boolean canShowShare) {
        itemListener = actionListener;
        this.shareClickListener = shareClickListener;
        hasVideoData = true;
        this.canShowShare = canShowShare;
        state = STATE_VIDEO;
        if (data == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        video = data;
        this.tagJson = tagJson;
        if (TextUtils.isEmpty(data.content)) {
            String path = StringCache.getInstance().get(video.text);
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                data.content = "file://" + path;
            }
        } else {
            if (!data.content.startsWith("http")) {
                data.content = "file://" + data.content;
            }
        }
        // The cover is requested at BASE_WIDTH by a 16:9 height (BASE_WIDTH * 9 / 16), with
        // default_color_bg until it loads.
        thumbView.loadUrlWithDefault(data.content, R.drawable.default_color_bg, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH * 9 / 16);
        if (this.canShowShare) {
            backButton.setVisibility(VISIBLE);
        } else {
            backButton.setVisibility(GONE);
        }
        // Tag and play count are shown only for status 0. The play count reads "0" when the view
        // count is not positive.
        if (data.status == 0) {
            if (!StringUtils.isEmpty(video.videoUrl)) {
                tagText.setVisibility(VISIBLE);
                tagText.setText(video.videoUrl);
            } else {
                tagText.setVisibility(INVISIBLE);
            }
            if (video.viewCount > 0L) {
                playCountText.setText(context.getString(R.string.video_play_count, NumberFormatUtils.format(video.viewCount)));
            } else {
                playCountText.setText(context.getString(R.string.video_play_count, "0"));
            }
            playCountText.setVisibility(VISIBLE);
        } else {
            tagText.setVisibility(GONE);
            playCountText.setVisibility(GONE);
        }
        // Stopping here keeps a reused bar from continuing the previous item. Clearing
        // localPlayUrl makes the next play resolve this item's own source.
        if (player != null) {
            player.stop();
            localPlayUrl = null;
            hasPlayed = false;
            isPaused = false;
        }
        // The popup toggle icon follows expanded, the popup on/off flag of the item.
        popButton.setImageResource(video.expanded ? R.drawable.bg_pop_open_selector : R.drawable.bg_pop_close_selector);
        // The popup is released and hidden on every bind; play, BUFFERING_END or RENDERING_START
        // shows it again when expanded is set.
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView.setVisibility(GONE);
            danmakuView.setItemClickListener(itemListener);
        }

        // Replaces any earlier listener, so player events always apply to the item bound last.
        player.setPlayerListener(new TextureViewPlayer.PlayerListener() {

            @Override
            public void onInfo(int what, int extra) {
                switch (what) {
                    // Buffering stops the progress tick and, when they are on, the popup comments.
                    // BUFFERING_END restarts the tick and reapplies the popup according to
                    // expanded.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (playTracker != null) playTracker.bufferring_start();
                        if (loadingView != null) loadingView.setVisibility(VISIBLE);
                        if (messageHandler != null) {
                            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                        }
                        if (video.expanded && danmakuView != null) {
                            danmakuView.stop();
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (playTracker != null) playTracker.bufferring_end();
                        if (loadingView != null) loadingView.setVisibility(GONE);
                        if (messageHandler != null) {
                            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                            messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        }
                        if (video.expanded) {
                            if (danmakuView != null) {
                                danmakuView.setTimeLine(video);
                                danmakuView.setVisibility(VISIBLE);
                            }
                        } else {
                            if (danmakuView != null) {
                                danmakuView.release();
                                danmakuView.setVisibility(GONE);
                            }
                        }
                        break;
                    // First frame: success goes to both analytics sinks and QoS starts counting
                    // play time. The cover, spinner and error overlay are hidden, and hasStarted
                    // enables tap-to-toggle controls.
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_PLAY_SUCCESS");
                        EventReporter.reportEvent("VIDEO_PLAY_SUCCESS");
                        if (playTracker != null) playTracker.play();
                        hasStarted = true;
                        isPaused = false;
                        playIcon.setImageResource(R.drawable.ic_video_pause);
                        // resumeAfterPrepare opens the controls on the first frame and is cleared
                        // here; otherwise the controls are hidden. Both calls pass force, so the
                        // overlay state is applied even when controlsVisible already matches.
                        if (resumeAfterPrepare) {
                            resumeAfterPrepare = false;
                            setControlsVisible(true, false, true);
                        } else {
                            setControlsVisible(false, false, true);
                        }
                        if (thumbView != null) {
                            thumbView.setVisibility(INVISIBLE);
                        }
                        if (loadingView != null) {
                            loadingView.setVisibility(GONE);
                        }
                        if (errorView != null) {
                            errorView.setVisibility(GONE);
                        }
                        if (video.expanded) {
                            if (danmakuView != null) {
                                if (video.latestComments != null && video.latestComments.size() > 0) {
                                    danmakuView.setVisibility(VISIBLE);
                                    danmakuView.setTimeLine(video);
                                } else {
                                    danmakuView.setVisibility(GONE);
                                    danmakuView.release();
                                }
                            }
                        } else {
                            danmakuView.setVisibility(GONE);
                            danmakuView.release();
                        }
                        if (messageHandler != null) {
                            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                            messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                        }
                        break;
                }
            }

            @Override
            public void onPrepared() {
                if (playTracker != null) playTracker.ready();
                if (player != null) {
                    // Sets the time span a full-width drag covers. Up to one minute it equals the
                    // duration, between one and five minutes it is one minute, and from five
                    // minutes on it is capped at five. For example, 30 s gives 30000, 2 min gives
                    // 60000 and 10 min gives 300000.
                    if (player.getDuration() > ONE_MINUTE_MS) {
                        if (player.getDuration() < MAX_SEEK_WINDOW_MS) {
                            seekWindowMs = ONE_MINUTE_MS;
                        } else {
                            seekWindowMs = Math.min(player.getDuration(), MAX_SEEK_WINDOW_MS);
                        }
                    } else {
                        seekWindowMs = player.getDuration();
                    }
                }
            }

            @Override
            public void onCompletion() {
                LogUtils.info("cs", "onCompletion");
                if (playTracker != null) {
                    playTracker.pause();
                    playTracker.onEnd(null);
                    playTracker = null;
                }
                if (messageHandler != null) {
                    messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                    messageHandler.removeMessages(MSG_HIDE_CONTROLS);
                    messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
                }
                if (danmakuView != null) {
                    danmakuView.release();
                    danmakuView.setVisibility(GONE);
                }
                resetToCover();
                showEndCard();
            }

            @Override
            public void onError() {
                showPlayError();
                hasPlayed = false;
                if (danmakuView != null) {
                    danmakuView.release();
                    danmakuView.setVisibility(GONE);
                }
                AnalyticsRegistry.getInstance().getEventTracker().track("VIDEO_PLAY_FAILURE");
                EventReporter.reportEvent("VIDEO_PLAY_FAILURE");
            }
        });
    }

    /**
     * Requests share targets for this video; the literal 4 and the text id go to the request, the
     * parser and KasUtil as given. An empty list or non-zero code reaches onFailure, which does
     * nothing, so shareList keeps its previous value. Success shows the list and saves it.
     */
    private void loadShareInfo() {
        HttpManager.getInstance().getShareList(new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String requestTag, JSONObject response) {
                ApiResponse result = ShareParser.parseShareList(response, 4, NewVideoBar.this.video.text);
                if (result.code == 0 && result.data != null) {
                    NewShareInfo newShareInfo = (NewShareInfo) result.data;
                    if (newShareInfo.shareInfos.size() == 0) {
                        onFailure(result.code, result.message);
                    } else {
                        showShareList(newShareInfo);
                        KasUtil.saveShareInfo(4, NewVideoBar.this.video.text, newShareInfo);
                    }
                } else {
                    onFailure(result.code, result.message);

                }

            }

            @Override
            public void onFailure(int errCode, String errMsg) {


            }
        }, 4, video.text);
    }


    /**
     * Read by ShareAdapter and by showEndCard, which hides the share row while this is null. Only
     * a successful, non-empty share response sets it.
     */
    private ArrayList<ShareInfo> shareList;

    /**
     * A new grid with one column per target puts every target in one row; five targets give five
     * columns. A fresh adapter is attached on each call and reads shareList directly.
     */
    private void showShareList(NewShareInfo newShareInfo) {
        shareList = newShareInfo.shareInfos;
        if (shareList.size() != 0) {
            shareLayoutManager = new GridLayoutManager(context, newShareInfo.shareInfos.size());
        }
        shareRecyclerView.setLayoutManager(shareLayoutManager);
        shareAdapter = new ShareAdapter(getContext());
        shareRecyclerView.setAdapter(shareAdapter);
    }

    protected static final int NO_POSITION = -1;
    private String unusedText1;
    private String unusedText2;
    /**
     * Zero until onPrepared sets it, and onScroll will not start a drag-seek while it is zero.
     */
    protected int seekWindowMs = 0;
    /**
     * Offset from the current position built up during a horizontal drag, clamped so that position
     * plus offset stays within [0, duration].
     */
    protected int seekOffsetMs = 0;
    /**
     * Absolute target computed on finger up and consumed by the MSG_RESUME_SEEK case.
     */
    protected int seekTargetMs = 0;
    protected boolean isSeeking = false;
    /**
     * bindVideo sets this even for null data; onScroll requires it before entering seek mode.
     */
    protected boolean hasVideoData = false;
    protected static final int MAX_SEEK_WINDOW_MS = 300 * 1000;
    protected static final int ONE_MINUTE_MS = 60 * 1000;
    protected static final int CONTROLS_HIDE_DELAY_MS = 5 * 1000;
    private static final int PROGRESS_MAX = 1000;
    private static final int MSG_UPDATE_PROGRESS = 15;

    /**
     * Message codes sent to messageHandler; each code must stay distinct from MSG_UPDATE_PROGRESS
     * and from each other for the switch to tell them apart.
     */
    protected static final int MSG_HIDE_CONTROLS = 1;
    protected static final int MSG_HIDE_LOADING = 2;
    protected static final int MSG_SPARE_3 = 3;
    protected static final int MSG_RESUME_SEEK = 4;
    protected static final int MSG_SHOW_ERROR = 5;
    private WeakHandler messageHandler;


    protected GestureListener gestureListener;
    protected GestureDetector gestureDetector;




    /**
     * Decides only the back button's visibility in bindVideo.
     */
    private boolean canShowShare;
    /**
     * True from the first rendered frame until showEndCard. Taps toggle the controls only while it
     * is set.
     */
    private boolean hasStarted = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        setMeasuredDimension(widthSize, (int) (context.getResources().getInteger(R.integer.h_thumb_height_def) * widthSize / context.getResources().getInteger(R.integer.h_thumb_width_def) + 0.5f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back is reported as a BusEvent on EventBus rather than handled in this view.
            case R.id.iv_back:
                EventBus.post(new BusEvent(64, true));
                break;
            // Toggles popup comments. expanded on the bound TimeLine is the on/off flag, so the
            // choice stays with the data item and is reported to the list listener.
            case R.id.btn_pop_change:
                if (video.expanded) {
                    if (danmakuView != null) {
                        danmakuView.release();
                        danmakuView.setVisibility(GONE);
                    }
                    video.expanded = false;

                    popButton.setImageResource(R.drawable.bg_pop_close_selector);
                } else {
                    if (danmakuView != null) {
                        danmakuView.setTimeLine(video);
                        danmakuView.setVisibility(VISIBLE);
                    }
                    video.expanded = true;

                    popButton.setImageResource(R.drawable.bg_pop_open_selector);
                }
                if (itemListener != null) {
                    itemListener.onExpandChanged(v, video.expanded);
                }
                break;
            // The play icon acts only when one of the two KasConfigManager flags is set; otherwise
            // it shows a no-network toast. In STATE_VIDEO a tap starts playback if nothing has
            // played yet, resumes if paused, and pauses otherwise.
            case R.id.iv_video_play_icon:
                if (KasConfigManager.getInstance().isLoginEnabled || KasConfigManager.getInstance().isWifiOnly) {
                    if (state == STATE_VIDEO) {
                        if (!hasPlayed) {
                            if (itemListener != null) {
                                itemListener.onVideoBarUpdate(this);
                            }
                            play();
                        } else {
                            // Resume restarts the progress tick that the pause branch removed.
                            if (isPaused) {
                                if (player != null) {
                                    if (itemListener != null) {
                                        itemListener.onVideoBarUpdate(this);
                                    }
                                    isPaused = false;
                                    playIcon.setImageResource(R.drawable.ic_video_pause);
                                    if (player != null) {
                                        player.start();
                                    }
                                    if (messageHandler != null) {
                                        messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                                        messageHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                                    }
                                }
                            } else {
                                // Pause removes the progress tick, stops QoS play time and, only
                                // when the popup is on, stops the comments.
                                if (player != null) {
                                    isPaused = true;
                                    playIcon.setImageResource(R.drawable.ic_dynamics_video_play);
                                    if (messageHandler != null) {
                                        messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
                                    }
                                    player.pause();
                                    if (playTracker != null) playTracker.pause();
                                    if (video.expanded && danmakuView != null) {
                                        danmakuView.stop();
                                    }
                                }
                            }

                        }
                    }
                } else {
                    ToastUtils.showShort(context, R.string.s_no_available_network);
                }
                break;
            // Tapping the error overlay hides it and retries through replay.
            case R.id.ll_video_play_error:
                if (errorView != null) {
                    errorView.setVisibility(GONE);
                }
                if (this.player != null) {
                    this.replay();
                }
                break;
            // Replay from the end card: replay runs first, then the end overlay is hidden and the
            // spinner shown until buffering ends or the first frame hides it.
            case R.id.share_tv_replay:
                replay();
                if (endShareLayout != null) {
                    endShareLayout.setVisibility(GONE);
                }
                if (endThumbView != null) {
                    endThumbView.setVisibility(GONE);
                }
                if (replayButton != null) {
                    replayButton.setVisibility(GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private GridLayoutManager shareLayoutManager;


    /**
     * isStopped keeps a source that resolves after this call from being started. The view returns
     * to cover state, and the player, QoS and popup are paused. localPlayUrl is kept, so a later
     * play sets that same source again.
     */
    public void onStop() {
        isStopped = true;
        resetToCover();
        if (player != null) player.pause();
        if (playTracker != null) playTracker.pause();
        if (danmakuView != null) danmakuView.stop();
    }

    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }

        return false;
    }

    /**
     * Clears the playback flags and every pending handler message, hides controls, progress,
     * spinner and error, and shows the cover. The player is left alone. When the end card is not
     * visible, the play icon returns, plus tag, mask and count for status 0. When the card is
     * visible or absent, those stay hidden.
     */
    private void resetToCover() {
        hasPlayed = false;
        isPaused = false;

        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
            messageHandler.removeMessages(MSG_HIDE_LOADING);
            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        if (bottomBar != null) {
            bottomBar.setVisibility(GONE);
        }

        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        if (thumbView != null) {
            thumbView.setVisibility(VISIBLE);
        }

        if (errorView != null) {
            errorView.setVisibility(GONE);
        }

        if (endShareLayout != null && endShareLayout.getVisibility() != VISIBLE) {
            if (playIcon != null) {
                playIcon.setVisibility(VISIBLE);
                playIcon.setImageResource(R.drawable.ic_dynamics_video_play);
            }
            if (video != null) {
                if (video.status == 0) {
                    if (tagText != null) {
                        if (!StringUtils.isEmpty(video.videoUrl)) {
                            tagText.setVisibility(VISIBLE);
                        } else {
                            tagText.setVisibility(GONE);
                        }
                    }
                    if (topMask != null) {
                        topMask.setVisibility(VISIBLE);
                    }
                    // The play count is shown again only when it is a positive number.
                    if (playCountText != null && video.viewCount > 0L)
                        playCountText.setVisibility(VISIBLE);

                } else {
                    tagText.setVisibility(GONE);
                    playCountText.setVisibility(GONE);
                }
            }
        } else {
            if (tagText != null) {
                tagText.setVisibility(INVISIBLE);
            }
            if (topMask != null) {
                topMask.setVisibility(GONE);
            }
            if (playCountText != null) {
                playCountText.setVisibility(INVISIBLE);
            }
        }

    }

    private int statusBarHeight = 0;

    /**
     * Shows the end card over the cover, and the share row inside it only once a successful share
     * response has set shareList. Clearing hasStarted stops taps from toggling controls until the
     * next first frame.
     */
    private void showEndCard() {
        if (endShareLayout != null) {
            if (shareList == null) {
                shareContainer.setVisibility(GONE);
            } else {
                shareContainer.setVisibility(VISIBLE);
            }
            endShareLayout.setVisibility(VISIBLE);
        }
        if (endThumbView != null) {
            endThumbView.setVisibility(VISIBLE);
        }
        if (replayButton != null) {
            replayButton.setVisibility(GONE);
        }
        if (playIcon != null) {
            playIcon.setVisibility(GONE);
        }
        if (tagText != null) {
            tagText.setVisibility(INVISIBLE);
        }
        if (topMask != null) {
            topMask.setVisibility(GONE);
        }
        if (playCountText != null) {
            playCountText.setVisibility(INVISIBLE);
        }

        hasStarted = false;


    }




    /**
     * Maps the position into 0..1000 as position / (duration / 1000). For example, duration 90000
     * and position 45000 give 45000 / 90 = 500. Durations of 1000 ms or less are skipped because
     * duration / 1000 would be 0, and the position is clamped to the duration first.
     */
    protected void updateProgress() {
        try {
            int position = 0;
            int progress = 0;
            int duration = 0;
            if (player != null) {
                position = player.getCurrentPosition();
                duration = player.getDuration();
                if (position > duration) {
                    position = duration;
                }
            }
            if (duration > 1000) {
                progress = position / (duration / 1000);
                progressBar.setProgress(progress);
                if (seekBar != null) {
                    seekBar.updateProgress(position, duration);
                }
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Error state: overlay and cover shown, play icon and spinner hidden, progress tick removed,
     * player stopped. Callers clear hasPlayed themselves.
     */
    private void showPlayError() {
        if (errorView != null) {
            errorView.setVisibility(VISIBLE);
        }
        if (thumbView != null) {
            thumbView.setVisibility(VISIBLE);
        }
        if (playIcon != null) {
            playIcon.setVisibility(GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }

        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        if (player != null) {
            player.stop();
        }
    }

    private boolean controlsVisible = false;
    /**
     * visible shows the bottom bar, play icon, mask and, for status 0, count and tag, while hiding
     * the thin progress bar; hidden does the reverse. adjustTime animates only a real visibility
     * change. force applies the state even when controlsVisible already matches. Each call first
     * removes any pending hide, and showing queues a new one after 5 s.
     */
    private void setControlsVisible(boolean visible, boolean adjustTime, boolean force) {
        if (controlsVisible == visible && !force) return;

        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_HIDE_CONTROLS);
        }
        if (bottomBar == null) {
            return;
        }

        if (visible) {
            if (bottomBar.getVisibility() != VISIBLE && adjustTime) {
                Animation pushDownIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom_anim);
                bottomBar.startAnimation(pushDownIn);
            }
            popButton.setImageResource(video.expanded ? R.drawable.bg_pop_open_selector : R.drawable.bg_pop_close_selector);
            bottomBar.setVisibility(VISIBLE);
            if (playIcon != null) {
                playIcon.setVisibility(VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(GONE);
            }
            if (video.status == 0) {
                if (playCountText != null) {
                    playCountText.setVisibility(VISIBLE);
                }
                // The tag appears only if bindVideo put text into it.
                if (tagText != null && !StringUtils.isEmpty(tagText.getText().toString())) {
                    tagText.setVisibility(VISIBLE);
                }
            } else {
                playCountText.setVisibility(GONE);
                tagText.setVisibility(GONE);
            }
            if (topMask != null) {
                topMask.setVisibility(VISIBLE);
            }
            if (messageHandler != null) {
                messageHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY_MS);
            }

        } else {
            if (bottomBar.getVisibility() != GONE && adjustTime) {
                Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom_anim);
                bottomBar.startAnimation(slideOut);
            }
            bottomBar.setVisibility(GONE);
            if (playIcon != null) {
                playIcon.setVisibility(GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
            }
            if (playCountText != null) {
                playCountText.setVisibility(INVISIBLE);
            }
            if (topMask != null) {
                topMask.setVisibility(GONE);
            }
            if (tagText != null) {
                tagText.setVisibility(INVISIBLE);
            }
        }
        controlsVisible = visible;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (isSeeking && player != null) {
                isSeeking = false;
                int target = player.getCurrentPosition() + seekOffsetMs;
                int max = Math.max(0, target);
                seekTargetMs = Math.min(player.getDuration(), max);
                seekOffsetMs = 0;
                if (messageHandler != null) messageHandler.sendEmptyMessage(MSG_RESUME_SEEK);
            }
        }
        if (gestureDetector != null && player != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    /**
     * A null result is ignored. Code 0 with data is read as a list of PlayUrl. Anything else goes
     * to the MSG_SHOW_ERROR case, which also clears hasPlayed.
     */
    private void onPlayUrlsResult(ApiResponse result) {
        if (result == null) return;
        if (result.code == 0 && result.data != null) {
            ArrayList<PlayUrl> r = (ArrayList<PlayUrl>) result.data;
            choosePlayUrl(r);
        } else {
            messageHandler.sendEmptyMessage(MSG_SHOW_ERROR);
        }
    }

    /**
     * The resolved source, either a cached file path or the chosen quality URL; only bindVideo
     * clears it.
     */
    private String localPlayUrl;

    private boolean isStopped = false;

    /**
     * QoS session for the current source: ended and dropped on completion, and ended and replaced
     * in choosePlayUrl.
     */
    private IQos playTracker;

    /**
     * Picks the first entry whose type is "2", else the first entry, then a URL by the saved
     * preference, defaulting to "gaoqing". Does nothing for an empty list.
     */
    private void choosePlayUrl(List<PlayUrl> urls) {
        if (urls.size() > 0) {
            PlayUrl chosen = null;
            for (PlayUrl playUrl : urls) {
                if (playUrl.type.equals("2")) {
                    chosen = playUrl;
                    break;
                }
            }
            if (chosen == null) {
                chosen = urls.get(0);
            }
            // take the preferred quality, falling back to the other qualities when it is missing
            String defn = "";
            String defnStr = PrefsManager.getInstance().getChooseSource();
            if (StringUtils.isEmpty(defnStr)) defnStr = "gaoqing";
            // Fallback order: biaoqing tries sdUrl, hdUrl, uhdUrl; gaoqing tries hdUrl, uhdUrl,
            // sdUrl; chaoqing tries uhdUrl, hdUrl, sdUrl. defnStr is rewritten to the name of the
            // URL used, so chaoqing with only sdUrl gives sdUrl and "biaoqing". Any other saved
            // value leaves defn empty.
            if (defnStr.equals("biaoqing")) {
                defn = chosen.sdUrl;
                if (StringUtils.isEmpty(defn)) {
                    if (!StringUtils.isEmpty(chosen.hdUrl)) {
                        defn = chosen.hdUrl;
                        defnStr = "gaoqing";
                    } else if (!StringUtils.isEmpty(chosen.uhdUrl)) {
                        defn = chosen.uhdUrl;
                        defnStr = "chaoqing";
                    }
                }
            } else if (defnStr.equals("gaoqing")) {
                defn = chosen.hdUrl;
                if (StringUtils.isEmpty(defn)) {
                    if (!StringUtils.isEmpty(chosen.uhdUrl)) {
                        defn = chosen.uhdUrl;
                        defnStr = "chaoqing";
                    } else if (!StringUtils.isEmpty(chosen.sdUrl)) {
                        defn = chosen.sdUrl;
                        defnStr = "biaoqing";
                    }
                }
            } else if (defnStr.equals("chaoqing")) {
                defn = chosen.uhdUrl;
                if (StringUtils.isEmpty(defn)) {
                    if (!StringUtils.isEmpty(chosen.hdUrl)) {
                        defn = chosen.hdUrl;
                        defnStr = "gaoqing";
                    } else if (!StringUtils.isEmpty(chosen.sdUrl)) {
                        defn = chosen.sdUrl;
                        defnStr = "biaoqing";
                    }
                }
            }

            // With no URL, nothing plays and no error is shown.
            if (!StringUtils.isEmpty(defn)) {
                chosen.playUrl = defn;
            } else {
                return;
            }

            // The QoS tracker is created only when the video has a text id. The player's events
            // above feed it; as with AbstractPlayer.setQos, the previous one is ended first.
            if (!StringUtils.isEmpty(video.text)) {
                if (playTracker != null) playTracker.onEnd(null);
                playTracker = new PullQosReporter(video.text, chosen.type, defnStr, chosen.playUrl, chosen.qosInfo, tagJson);
                playTracker.onStart(null);
            }

            // Remembered so replay and later play calls reuse it without another lookup.
            localPlayUrl = defn;

            // setPlaySource is posted to EventThread.MAIN_THREAD whatever thread delivered the
            // result. It is skipped when onStop ran after play.
            CompositeDisposable disposable = new CompositeDisposable();
            if (!isStopped) {
                RxExecutor.post(disposable, EventThread.MAIN_THREAD, new Runnable() {
                    @Override
                    public void run() {
                        setPlaySource(localPlayUrl);
                    }
                });
            }
        }
    }

    /**
     * True only when the bound item has a shareInfo whose url is non-empty and contains "http".
     * The share click stores the tapped ShareInfo just before asking.
     */
    private boolean hasShareUrl() {

        if (video != null && video.shareInfo != null) {
            if (TextUtils.isEmpty(video.shareInfo.url) || !video.shareInfo.url.contains("http")) {
                return false;
            } else {

                return true;
            }
        }
        return false;
    }

    private boolean resumeAfterPrepare = false;

    /**
     * Each onDown resets scrollMode, so every gesture decides afresh between a tap, which toggles
     * controls, and a horizontal drag, which builds seekOffsetMs.
     */
    protected class GestureListener implements GestureDetector.OnGestureListener {
        private final int scrollThreshold = 5;
        private static final int SCROLL_MODE_NONE = 0;
        private static final int SCROLL_MODE_HORIZONTAL = 3;
        private int scrollMode = SCROLL_MODE_NONE;
        private int scrollStartProgress = 0;

        protected GestureListener() {
        }

        /**
         * Returning true makes onTouchEvent claim the down event, so the view keeps getting the
         * rest of the gesture.
         */
        public boolean onDown(MotionEvent e) {
            scrollMode = SCROLL_MODE_NONE;
            scrollStartProgress = 0;
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {
                // Both are measured from the gesture's start in screen coordinates: dy is positive
                // for an upward drag and dx for a rightward one.
                int dy = (int) (e1.getRawY() - e2.getRawY());
                int dx = (int) (e2.getRawX() - e1.getRawX());

                if (scrollMode == SCROLL_MODE_NONE) {
                    // Seek mode needs bound data and a seek window, which is set in onPrepared.
                    // The drag must be more horizontal than vertical and longer than 5 px. Once
                    // entered, it lasts until the next onDown.
                    if (hasVideoData && seekWindowMs > 0 && Math.abs(dy) < Math.abs(dx) && Math.abs(dx) > scrollThreshold) {
                        isSeeking = true;
                        scrollMode = SCROLL_MODE_HORIZONTAL;
                        if (progressBar != null) {
                            scrollStartProgress = progressBar.getProgress();
                        }
                    }
                } else if (scrollMode == SCROLL_MODE_HORIZONTAL) {
                    // The offset is recomputed from the total drag on every scroll, then clamped.
                    // At position 10000 of 50000, a drag asking for -15000 becomes -10000.
                    seekOffsetMs = toSeekOffset(dx);
                    if (seekOffsetMs != 0) {
                        int position = player.getCurrentPosition();
                        int duration = player.getDuration();
                        int target = seekOffsetMs + position;
                        if (target < 0) {
                            seekOffsetMs = 0 - position;
                        } else if (target > duration) {
                            seekOffsetMs = duration - position;
                        }
                    }
                }

                return true;
            } else {
                return false;
            }
        }

        /**
         * A drag across the full thumbWidth equals seekWindowMs, and drags under 1% of the width
         * give 0. With thumbWidth 1080 and a 60000 window, dx 270 gives 60000 * 270 / 1080 = 15000
         * ms, while dx 9 is under 10 and gives 0.
         */
        protected int toSeekOffset(int dx) {
            if (Math.abs(dx) < thumbWidth / 100) return 0;
            return seekWindowMs * dx / thumbWidth;
        }

        public void onShowPress(MotionEvent e) {
        }

        /**
         * Outside STATE_NONE a tap toggles the controls with animation, but only after the first
         * frame. In STATE_NONE, a malformed tagJson is only printed. Returns false in each case.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            if (state == STATE_NONE) {
                if (!StringUtils.isEmpty(tagJson)) {
                    try {
                        JSONObject dataJson = new JSONObject(tagJson);
                        dataJson.optString("tag_uid");
                    } catch (JSONException e1) {
                        ThrowableExtension.printStackTrace(e1);
                    }
                }
            } else {
                if (player != null && hasStarted) {
                    if (controlsVisible) {
                        setControlsVisible(false, true, false);
                    } else {
                        setControlsVisible(true, true, false);
                    }
                }
            }
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }
    }

    /**
     * One method per share target. ShareAdapter calls the one matching the row's sourceId after
     * storing that ShareInfo on the item.
     */
    public interface ShareClickListener {
        void onFacebookShare(View view, TimeLine video);

        void onWhatsAppShare(View view, TimeLine video);

        void onLineShare(View view, TimeLine video);

        void onInstagramShare(View view, TimeLine video);

        void onTwitterShare(View view, TimeLine video);

        void onCopyLink(View view, TimeLine video);
    }

    /**
     * Reads the outer shareList on each call, so showShareList must set it before the adapter is
     * attached.
     */
    public class ShareAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ShareAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return shareList.size();
        }

        /**
         * ButterKnife.bind fills the annotated fields through the generated binding class.
         */
        public class SharesViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_icon)
            ImageView mIvShareIcon;
            @BindView(R.id.rl_share)
            public RelativeLayout rl_share;

            @BindView(R.id.tv_share_type)
            public TextView tv_share_desc;

            public SharesViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

            }
        }

        public SharesViewHolder createHolder(ViewGroup parent, int viewType) {
            return new SharesViewHolder(mInflater.inflate(R.layout.item_video_end_share, parent, false));

        }

        /**
         * sourceId picks icon and label: -1 is copy link and 1 to 5 are one share target each. Any
         * other id leaves the recycled row's previous icon and text. A tap refuses with a toast
         * when the item has no http URL, calls the matching ShareClickListener method otherwise,
         * and does nothing when no listener is set.
         */
        public void bindHolder(SharesViewHolder sharesViewHolder, int i) {
            ShareInfo shareInfo = shareList.get(i);
            if (shareInfo.sourceId == -1) {
                sharesViewHolder.mIvShareIcon.setImageResource(R.drawable.bg_copy_link_selector);
                sharesViewHolder.tv_share_desc.setText(R.string.share_copy_link);
            } else if (shareInfo.sourceId == 1) {
                sharesViewHolder.mIvShareIcon.setImageResource(R.drawable.bg_facebook_selector);
                sharesViewHolder.tv_share_desc.setText(R.string.share_facebook);
            } else if (shareInfo.sourceId == 2) {
                sharesViewHolder.mIvShareIcon.setImageResource(R.drawable.bg_whatsapp_selector);
                sharesViewHolder.tv_share_desc.setText(R.string.share_whatsapp);
            } else if (shareInfo.sourceId == 3) {
                sharesViewHolder.mIvShareIcon.setImageResource(R.drawable.bg_line_selector);
                sharesViewHolder.tv_share_desc.setText(R.string.share_line);
            } else if (shareInfo.sourceId == 4) {
                sharesViewHolder.mIvShareIcon.setImageResource(R.drawable.bg_twitter_selector);
                sharesViewHolder.tv_share_desc.setText(R.string.share_twitter);
            } else if (shareInfo.sourceId == 5) {
                sharesViewHolder.mIvShareIcon.setImageResource(R.drawable.bg_instagram_selector);
                sharesViewHolder.tv_share_desc.setText(R.string.share_instagram);
            }
            sharesViewHolder.rl_share.setOnClickListener((View view) -> {
                // The item keeps this ShareInfo even when the toast path returns early.
                video.shareInfo = shareInfo;
                if (!hasShareUrl()) {
                    ToastUtils.showShort(mContext, mContext.getString(R.string.str_unable_share));
                    return;
                }
                if (shareInfo.sourceId == -1) {
                    if (shareClickListener != null) {
                        shareClickListener.onCopyLink(view, video);
                    }
                } else if (shareInfo.sourceId == 1) {
                    if (shareClickListener != null) {
                        shareClickListener.onFacebookShare(view, video);
                    }
                } else if (shareInfo.sourceId == 2) {
                    if (shareClickListener != null) {
                        shareClickListener.onWhatsAppShare(view, video);
                    }
                } else if (shareInfo.sourceId == 3) {
                    if (shareClickListener != null) {
                        shareClickListener.onLineShare(view, video);
                    }
                } else if (shareInfo.sourceId == 4) {
                    if (shareClickListener != null) {
                        shareClickListener.onTwitterShare(view, video);
                    }
                } else if (shareInfo.sourceId == 5) {
                    if (shareClickListener != null) {
                        shareClickListener.onInstagramShare(view, video);
                    }
                }
            });

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((SharesViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

    }

}
