/*
 * Hosts a video preview with play and replay icons, a horizontally scrolling strip of thumbnails
 * and a range seek bar for choosing a clip window, then hands that window to a transcoder. Setting
 * the URI starts preparation; onVideoPrepared sizes the view, reads the duration and, once, builds
 * the seek bar, scale factors and thumbnail extraction. The range-change and scroll callbacks keep
 * leftProgressPos and rightProgressPos as video times in ms, formed from seek-bar values plus
 * scrollOffset, while a ValueAnimator moves the position icon between them during playback.
 * trimVideo stops playback and starts the transcoder. The trimming, suspended and editLocked flags
 * decide what the next prepare, click or scroll does.
 */
package tv.miroro.record.shortvideo.videoedit.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import tv.miroro.record.R;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.shortvideo.utils.RoundProgressBar;
import tv.miroro.record.shortvideo.videoedit.ThumbnailAdapter;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.widget.span.SpanBuilder;

/**
 * 视频编辑：修剪画面
 */
@SuppressLint("NewApi")
public class VideoClipView extends FrameLayout {
    private static final String LOG_TAG = "VideoClipView";
    /**
     * Passed to the seek bar as its smallest allowed window; trimVideo and the highlight in
     * onRangeChanged check the same limit as whole seconds (3).
     */
    public static final long MIN_SELECTION_MS = 3000L;
    // 列表两端的间距
    private static final int PADDING = DisplayUtils.dpToPx(15);

    /**
     * Number of thumbnails that fill one screen of the strip; each thumbnail is frameAreaWidth /
     * 10 pixels wide whatever the video length.
     */
    public static final int DEFAULT_THUMB_COUNT = 10;

    private Context context;
    private FrameLayout playArea;
    private FrameLayout.LayoutParams iconLayoutParams;
    private VideoView videoView;
    private ImageView playIcon, replayIcon, positionIcon;
    private RecyclerView frameRecyclerView;

    private RangeSeekBarView rangeSeekBar;
    private VideoClipTranscoder trimmer;
    // 记录当前选择画面的开始时间、结束时间、持续时间、最近一次的持续时间
    private int startSecond, endSecond, selectedSeconds, lastSelectedSeconds;

    private ThumbnailExtractor frameExtractor;
    private ThumbnailAdapter adapter;
    /**
     * Set once in setupSeekBar by mapping the initial window onto frameAreaWidth; until then it is
     * 0, so any icon margin computed earlier collapses to PADDING.
     */
    private float pixelsPerMs;
    private int frameAreaWidth;
    private int thumbCount;
    private CustomGridLayoutManager layoutManager;

    /**
     * Video time in ms used as the icon animator's start and restored on each prepare; seekTo
     * overwrites it with leftProgressPos rather than the seek target.
     */
    private long position;
    // 当前画面的时长
    private int duration;
    // 播放位置图标的动画
    private ValueAnimator progressAnimator;
    // 开始时间，结束时间，列表滚动偏移
    private long leftProgressPos, rightProgressPos, scrollOffset = 0;
    // 最近一次滚动偏移
    private int lastScrollOffset;
    /**
     * Last left margin given to the position icon while dragging, compared so that unchanged
     * positions cause no layout request.
     */
    private long lastIconMargin;
    private float msPerPixel;
    /**
     * Cleared by cancelProgressAnimator and set by startProgressAnimator; the animator's end
     * listener only stops playback while it is true.
     */
    private boolean progressEnabled = true;
    private Uri videoUri;
    private TextView startTimeText, endTimeText, durationText;
    private LinearLayout seekBarLayout, roundProgressLayout;
    private RoundProgressBar roundProgressBar;

    // 是否正在裁剪
    private boolean trimming = false;
    // 是否暂停
    private boolean suspended = false;
    // 是否编辑锁定
    private boolean editLocked = false;

    // 最大选择时长 60秒
    private int maxSeconds = 60, maxMs = maxSeconds * 1000;

    public VideoClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // The strip spans the screen width minus the edge spacing on both sides, matching the
        // insets SpacingItemDecoration adds to the first and last thumbnails.
        frameAreaWidth = DisplayUtils.getScreenWidth() - PADDING * 2;
        LayoutInflater.from(context).inflate(R.layout.video_clip_view, this, true);
        playArea = findViewById(R.id.fl_video_view);
        videoView = findViewById(R.id.video_view);
        playIcon = findViewById(R.id.iv_play_icon);
        replayIcon = findViewById(R.id.iv_replay_icon);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        positionIcon = findViewById(R.id.positionIcon);
        durationText = findViewById(R.id.video_selected_duration);
        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);

        frameRecyclerView = findViewById(R.id.video_frames_recyclerView);
        layoutManager = new CustomGridLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        frameRecyclerView.setLayoutManager(layoutManager);
        // Thumbnail width is fixed at a tenth of the strip, so longer videos produce more
        // thumbnails and a scrollable strip instead of narrower ones.
        int imageWidth = frameAreaWidth / DEFAULT_THUMB_COUNT;
        adapter = new ThumbnailAdapter(context, imageWidth);
        frameRecyclerView.setAdapter(adapter);
        frameRecyclerView.addOnScrollListener(scrollListener);

        initListeners();
    }

    public void setVideoUri(Uri uri) {
        videoUri = uri;
        // Preparation runs asynchronously; onVideoPrepared, registered in initListeners, is where
        // duration, seek bar and thumbnails get set up.
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
    }

    /**
     * 设置视频最大选择时长
     */
    public void setMaxDuration(int duration) {
        maxSeconds = duration;
        maxMs = maxSeconds * 1000;
    }

    private void onVideoPrepared(MediaPlayer mp) {
        // Adjust the size of the video
        // so it fits on the screen
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // Fits the video inside the view's current box keeping its aspect ratio: a 1920x1080 video
        // (1.78) in a 1080x1200 view (0.9) is the wider one, so it gets width 1080 and height 1080
        // / 1.78 ≈ 607.
        float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
        int screenWidth = videoView.getWidth();
        int screenHeight = videoView.getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;

        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        videoView.setLayoutParams(lp);

        duration = videoView.getDuration();
        AnalyticsRegistry.getInstance().getEventTracker()
                .trackVarargs("VIDEO_EDITING_DURATION", "duration", "" + duration);

        // Skipped when this prepare follows onPause or trimVideo, because the seek bar and
        // thumbnails from the first prepare are still in place.
        if (!suspended && !trimming) {
            setupSeekBar();
            extractFrames();
        }

        // Restores the saved position, so a prepare after trimVideo, which saved the current
        // position, continues from where playback was stopped.
        seekTo((int) position);

        // Resumes if the video was playing before (both icons hidden), or if this prepare came
        // from the play-area click that reloads the video after a trim.
        if ((playIcon.getVisibility() == GONE &&
                replayIcon.getVisibility() == GONE) ||
                (trimming && !suspended)) {
            startPlayback();
        }

        // Both flags are one-shot: cleared after every prepare so the following one takes the
        // normal path.
        trimming = false;
        suspended = false;
    }

    private void setupSeekBar() {
        // Runs only once per view; later prepares keep the existing seek bar and the scale factors
        // derived from it.
        if (rangeSeekBar != null) return;
        leftProgressPos = 0;

        // Videos up to the maximum fit the strip in 10 thumbnails and are fully selected; longer
        // ones get proportionally more, e.g. 150000 ms with maxMs 60000 gives 150000 / 60000 * 10
        // = 25 thumbnails and an initial window of 0 to 60000.
        if (duration <= maxMs) {
            thumbCount = DEFAULT_THUMB_COUNT;
            int imageWidth = frameAreaWidth / DEFAULT_THUMB_COUNT;
            rightProgressPos = duration;
        } else {
            thumbCount = (int) (duration * 1.0f / (maxMs * 1.0f) * DEFAULT_THUMB_COUNT);
            int imageWidth = frameAreaWidth / DEFAULT_THUMB_COUNT;
            rightProgressPos = maxMs;
        }

        // 默认全部选中
        startSecond = 0;
        // Integer division truncates here, e.g. a duration of 8700 gives endSecond 8, whereas the
        // range callback later rounds to the nearest second.
        endSecond = (int) (rightProgressPos / 1000);
        selectedSeconds = endSecond;
        lastSelectedSeconds = endSecond;

        durationText.setText(context.getString(R.string.csrec_selected_time) + " " + selectedSeconds + "S");

        // The computed count decides whether the last thumbnail gets a trailing inset, which only
        // happens when the strip is longer than one screen.
        frameRecyclerView.addItemDecoration(new SpacingItemDecoration(PADDING, thumbCount));
        // Seek-bar values run from 0 to the initial window length and are relative to the visible
        // strip; the scroll offset turns them into video times.
        rangeSeekBar = new RangeSeekBarView(context, leftProgressPos, rightProgressPos, startTimeText, endTimeText);
        rangeSeekBar.setSelectedMinValue(leftProgressPos);
        rangeSeekBar.setSelectedMaxValue(rightProgressPos);
        rangeSeekBar.updateTimeLabels(leftProgressPos / 1000, rightProgressPos / 1000);
        rangeSeekBar.setMinRange(MIN_SELECTION_MS);

        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeChangeListener(rangeChangeListener);
        seekBarLayout.addView(rangeSeekBar);

        // Both scales map the strip width onto the initial window, e.g. a 60000 ms window on a
        // 1000 px strip gives 60 ms per pixel; the scroll listener and icon animator rely on them
        // staying fixed.
        msPerPixel = (rightProgressPos - leftProgressPos) * 1f / frameAreaWidth;
        pixelsPerMs = (frameAreaWidth * 1f) / (rightProgressPos - leftProgressPos);
    }

    /**
     * 拖动回调
     */
    private final RangeSeekBarView.RangeChangeListener rangeChangeListener = new RangeSeekBarView.RangeChangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBarView rangeSeekBarView, long leftP, long rightP, int action,
                                   boolean isRightKnob, RangeSeekBarView.Thumb thumb) {
            // Adding scrollOffset converts the knob values, which are relative to the visible part
            // of the strip, into times within the whole video.
            leftProgressPos = leftP + scrollOffset;
            position = leftProgressPos;
            rightProgressPos = rightP + scrollOffset;
            switch (action) {
                case 0:
                    // 按下：记录图标当前位置
                    iconLayoutParams = (FrameLayout.LayoutParams) positionIcon.getLayoutParams();
                    lastIconMargin = iconLayoutParams.leftMargin;
                    break;
                case 1:
                    // 抬起：跳到开始位置并重建动画
                    seekTo((int) leftProgressPos);
                    // Rebuilt from the new window so the icon runs from the left knob to the right
                    // knob over the remaining rightProgressPos − position ms.
                    createProgressAnimator();
                    if (videoView.isPlaying()) {
                        startProgressAnimator();
                    }
                    break;
                case 2:
                    // 拖动中
                    if (replayIcon.getVisibility() != VISIBLE) {
                        cancelProgressAnimator();
                        if (positionIcon != null) {
                            // Update the icon's position
                            int transPos = (int) (PADDING + (position - scrollOffset) * pixelsPerMs);
                            if (lastIconMargin != transPos) {
                                iconLayoutParams = (FrameLayout.LayoutParams) positionIcon.getLayoutParams();
                                iconLayoutParams.leftMargin = transPos;
                                positionIcon.setLayoutParams(iconLayoutParams);
                                lastIconMargin = transPos;
                            }
                        }
                    }
                    // Previews the frame under whichever knob is being dragged.
                    seekTo((int) (thumb == RangeSeekBarView.Thumb.MIN ? leftProgressPos : rightProgressPos));
                    break;
                default:
                    break;
            }
            // Adding 500 before the integer division rounds to the nearest second, e.g. 2499 ms
            // gives 2 and 2500 gives 3.
            startSecond = (int) (leftProgressPos + 500) / 1000;
            endSecond = (int) (rightProgressPos + 500) / 1000;

            // This rounded difference is the length, in seconds, that trimVideo checks and passes
            // to the transcoder.
            selectedSeconds = endSecond - startSecond;

            // 选择时长为最短或最长时高亮显示
            if (selectedSeconds == 3 || selectedSeconds == maxSeconds) {
                SpanBuilder spanBuilder = new SpanBuilder();
                spanBuilder.append(context.getString(R.string.csrec_selected_time));
                spanBuilder.append(" ");
                spanBuilder.appendWithSpan("" + selectedSeconds, new ForegroundColorSpan(ContextCompat.getColor(context, R.color.csrec_new_main_red_n_color)));
                spanBuilder.append("S");
                durationText.setText(spanBuilder);
            } else {
                durationText.setText(context.getString(R.string.csrec_selected_time) + " " + selectedSeconds + "S");
            }
            lastSelectedSeconds = selectedSeconds;

            // 更新时间戳
            rangeSeekBar.updateTimeLabels(startSecond, endSecond);
        }
    };

    // RecyclerView滚动回调
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d(LOG_TAG, "newState = " + newState);
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            // While locked, scrolling leaves offsets, positions and labels unchanged.
            if (isEditLocked()) return;
            // At the unscrolled start the first thumbnail sits PADDING in from the left because of
            // its leading inset, so the result there is -PADDING.
            int scrollXDistance = computeScrollOffset();

            if (Math.abs(lastScrollOffset - scrollXDistance) < 0) return;

            if (scrollXDistance != -PADDING) {
                // Adding PADDING counts pixels from the unscrolled start, then converts them to
                // ms: 100 px scrolled at 60 ms per pixel moves both ends 6000 ms later while the
                // knobs stay put.
                scrollOffset = (long) (msPerPixel * (scrollXDistance + PADDING));
                leftProgressPos = rangeSeekBar.getSelectedMinValue() + scrollOffset;
                rightProgressPos = rangeSeekBar.getSelectedMaxValue() + scrollOffset;
                Log.d(LOG_TAG, "onScrolled >>>> mLeftProgressPos = " + leftProgressPos);
                Log.d(LOG_TAG, "onScrolled >>>> mRightProgressPos = " + rightProgressPos);

                seekTo(leftProgressPos);

                startSecond = (int) (leftProgressPos + 500) / 1000;
                endSecond = (int) (rightProgressPos + 500) / 1000;
                // Rounding both ends separately can change their difference by a second, so the
                // start label is pulled back to keep the last chosen length: 12600–42400 ms rounds
                // to 13–42 (29) and becomes 12–42 when the selection was 30.
                if (endSecond - startSecond != lastSelectedSeconds) {
                    startSecond = endSecond - lastSelectedSeconds;
                }
                rangeSeekBar.updateTimeLabels(startSecond, endSecond);
                rangeSeekBar.invalidate();
            } else {
                // Back at the start of the strip the offset returns to zero without updating the
                // labels.
                scrollOffset = 0L;
            }
            lastScrollOffset = scrollXDistance;
        }
    };

    // 计算滚动的距离
    private int computeScrollOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) frameRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleItemView = layoutManager.findViewByPosition(position);
        // 每个item都是统一宽度 直接取第一个即可
        int itemWidth = firstVisibleItemView.getWidth();
        // Pixels scrolled are the full widths of the items before the first visible one minus that
        // item's left edge, e.g. position 2, width 100 and left -30 give 230; this needs all
        // thumbnails to share one width.
        return (position) * itemWidth - firstVisibleItemView.getLeft();
    }

    private void initListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the video, returns to the window start and shows the replay icon
                // in place of the play icon.
                seekTo(leftProgressPos);
                updatePlayControls(true);
            }
        });

        playArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditLocked())
                    return;
                // Pauses if playing; after a trim that was not followed by onPause, reloads the
                // URI so the prepare callback restarts playback; otherwise starts or resumes.
                if (videoView.isPlaying() && replayIcon.getVisibility() == GONE) {
                    pausePlayback();
                    updatePlayControls(false);
                } else if (trimming && !suspended) {
                    videoView.setVideoURI(videoUri);
                } else {
                    startPlayback();
                }
            }
        });
    }

    private void extractFrames() {
        int height = DisplayUtils.dpToPx(66);
        frameExtractor = new ThumbnailExtractor();
        // Requests thumbCount frames at 66 dp height over 0 to duration; frames that arrive while
        // editing is locked are dropped, not queued.
        frameExtractor.extractFrames(context, videoUri, thumbCount, 0L, duration, height, new ThumbnailExtractor.FrameListener() {
            @Override
            public void onFrame(Bitmap bitmap) {
                if (adapter != null && !isEditLocked())
                    adapter.addThumbnail(bitmap);
            }
        }, true);
    }

    private void startPlayback() {
        if (!videoView.isPlaying()) {
            videoView.start();
        }
        // The icon animator is started or resumed even if the video was already playing, and is
        // created on first use.
        startProgressAnimator();
        updatePlayControls(false);
    }

    private void pausePlayback() {
        // Saves the current time before pausing so the next prepare can return to it.
        position = videoView.getCurrentPosition();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        pauseProgressAnimator();
    }

    private void updatePlayControls(boolean showReplayIcon) {
        if (showReplayIcon) {
            // Switches to replay only when the play icon is hidden, i.e. playback had been
            // running; the animator is rebuilt so it is ready for the next run.
            if (playIcon.getVisibility() == GONE) {
                createProgressAnimator();
                replayIcon.setVisibility(VISIBLE);
                positionIcon.setVisibility(GONE);
            }
        } else {
            replayIcon.setVisibility(GONE);
            // When playing, both icons hide; otherwise the play icon appears.
            if (videoView.isPlaying()) {
                playIcon.setVisibility(GONE);
            } else if (replayIcon.getVisibility() == GONE) {
                playIcon.setVisibility(VISIBLE);
            }
        }
    }

    private void seekTo(long position) {
        videoView.seekTo((int) position);
        // Stores the window start rather than the target, so the next animator starts from the
        // left knob even after seeking to the right one.
        this.position = leftProgressPos;
    }

    private void pauseProgressAnimator() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            // Paused rather than cancelled so startProgressAnimator can resume from the same
            // margin.
            progressAnimator.pause();
        }
    }

    private void cancelProgressAnimator() {
        // Clearing the flag first keeps the end listener, which ValueAnimator also calls on
        // cancel, from seeking and pausing playback.
        progressEnabled = false;
        if (positionIcon != null) {
            positionIcon.clearAnimation();
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    private void startProgressAnimator() {
        if (progressAnimator == null) {
            createProgressAnimator();
        }
        if (positionIcon.getVisibility() == GONE) {
            positionIcon.setVisibility(VISIBLE);
        }
        // A paused animator resumes from where it stopped; otherwise it starts from the margin it
        // was built with.
        if (progressAnimator.isPaused()) {
            progressAnimator.resume();
        } else {
            progressAnimator.start();
        }
        progressEnabled = true;
    }

    private void createProgressAnimator() {
        if (positionIcon != null) {
            positionIcon.clearAnimation();
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            progressAnimator = null;
        }

        final FrameLayout.LayoutParams iconParams2 = (FrameLayout.LayoutParams) positionIcon.getLayoutParams();

        // Update the icon's position
        int start = (int) (PADDING + (position - scrollOffset) * pixelsPerMs);
        int end = (int) (PADDING + (rightProgressPos - scrollOffset) * pixelsPerMs);
        progressAnimator = ValueAnimator.ofInt(start, end).setDuration(rightProgressPos - position);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iconParams2.leftMargin = (int) animation.getAnimatedValue();
                positionIcon.setLayoutParams(iconParams2);
            }
        });
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When the icon reaches the right knob while the video plays, playback goes back
                // to the window start and stops with the replay icon, so previews stay inside the
                // selected window.
                if (progressEnabled && videoView.isPlaying()) {
                    seekTo(leftProgressPos);
                    pausePlayback();
                    updatePlayControls(true);
                }
            }
        });
    }

    public void release() {
        // Stops the progress overlay, thumbnail extraction and any running transcode, then frees
        // the thumbnails; playback is only stopped when no trim is running, since trimVideo has
        // already stopped it.
        hideProgress();
        if (frameExtractor != null) {
            frameExtractor.cancel();
        }
        adapter.recycleThumbnails();
        if (trimmer != null) {
            trimmer.cancel();
            trimmer = null;
        }
        if (videoView != null && !trimming) {
            videoView.stopPlayback();
        }
        cancelProgressAnimator();
    }

    public void onPause() {
        // Marks the view suspended so the next prepare skips setup and does not auto-resume after
        // a trim.
        suspended = true;
        if (!trimming) {
            pausePlayback();
        }
    }

    public void showProgress() {
        playIcon.setVisibility(GONE);
        // Views are looked up on each call; hideProgress and setProgress do nothing until this has
        // run at least once.
        roundProgressLayout = findViewById(R.id.ll_round_progress_bar);
        roundProgressBar = findViewById(R.id.round_progress_bar);
        roundProgressLayout.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        if (roundProgressBar != null && roundProgressLayout.getVisibility() == VISIBLE) {
            roundProgressLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置Progress的值
     */
    public void setProgress(int progress) {
        if (roundProgressBar != null && roundProgressLayout.getVisibility() == VISIBLE) {
            roundProgressBar.setProgress(progress);
        }
    }

    /**
     * 设置视频编录是否处于编辑锁定状态
     */
    public void setEditLocked(boolean locked) {
        editLocked = locked;
        if (rangeSeekBar != null) {
            rangeSeekBar.setTouchLocked(locked);
        }
    }

    public boolean isEditLocked() {
        return editLocked;
    }

    public void trimVideo(int isWatermarkCanceled, final VideoClipTranscoder.TranscodeListener transcodeListener) {
        // Strip scrolling is turned off for the trim and turned back on only on the early-exit
        // path.
        layoutManager.setCanScroll(false);
        // 选择不足 三秒
        if (endSecond - startSecond < 3) {
            Toast.makeText(context, context.getString(R.string.csrec_video_select_three_seconds), Toast.LENGTH_SHORT).show();
            layoutManager.setCanScroll(true);
            // No trim starts, so the lock and progress the caller set up are undone here.
            hideProgress();
            setEditLocked(false);
        } else {
            // Saved so that the prepare triggered after the trim returns to this point.
            position = videoView.getCurrentPosition();
            videoView.stopPlayback();
            trimming = true;
            if (progressAnimator != null) {
                progressAnimator.pause();
            }

            trimmer = new VideoClipTranscoder(videoUri.getPath(), transcodeListener);
            // The watermark is applied only when the flag is 0; the clip starts at the absolute
            // leftProgressPos in ms and lasts selectedSeconds whole seconds.
            if (isWatermarkCanceled == 0) {
                Bitmap watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
                trimmer.setWatermark(watermark);
            }
            trimmer.startClip(leftProgressPos, selectedSeconds);
        }
    }

    /**
     * Horizontal linear manager whose scrolling can be switched off; RecyclerView asks
     * canScrollHorizontally before acting on drags and scroll calls.
     */
    public class CustomGridLayoutManager extends LinearLayoutManager {

        private boolean canScroll = true;

        public CustomGridLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public void setCanScroll(boolean canScroll) {
            this.canScroll = canScroll;
        }

        // 重写canScrollHorizontally 方法 根据状态 返回true表示可以滑动 false 禁用滑动
        @Override
        public boolean canScrollHorizontally() {
            return canScroll && super.canScrollHorizontally();
        }
    }
}
