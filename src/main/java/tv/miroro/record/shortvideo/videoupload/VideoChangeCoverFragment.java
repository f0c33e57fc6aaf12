/*
 * Lets the user pick a cover frame for a chosen video. A row of ten thumbnails spans the screen,
 * and dragging over it slides a selector box whose position maps linearly to a time that the
 * VideoView seeks to. setVideo must supply the path and duration before initViews starts thumbnail
 * extraction and loads the video. On prepare, the player is sized to the video's aspect ratio and
 * moved to the saved position. Confirming extracts one full-height frame at the current playback
 * position, saves it as a JPEG and passes its path to the activity.
 */
package tv.miroro.record.shortvideo.videoupload;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.miroro.record.R;
import tv.miroro.record.shortvideo.ShortVideoActivity;
import tv.miroro.record.shortvideo.base.RecordBaseFragment;
import tv.miroro.record.shortvideo.base.RecordParams;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.shortvideo.videoedit.ThumbnailAdapter;
import tv.miroro.record.shortvideo.videoedit.widget.SpacingItemDecoration;
import tv.miroro.record.shortvideo.videoedit.widget.ThumbnailExtractor;
import tv.miroro.record.utils.RecordConstants;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;

public class VideoChangeCoverFragment extends RecordBaseFragment implements
        View.OnClickListener {

    /**
     * Horizontal margin on each side of the thumbnail strip. The selector clamps and the time
     * mapping both subtract it.
     */
    private static final int EDGE_PADDING = DisplayUtils.dpToPx(15);
    /**
     * Extra width on each side of the selector box beyond one thumbnail, so the box frames the
     * thumbnail under it.
     */
    private static final int THUMB_INSET = DisplayUtils.dpToPx(2);
    public static final int MIN_FRAME_COUNT = 8;
    /**
     * Number of thumbnails extracted, and the number that divides the strip width into thumbnail
     * widths.
     */
    public static final int FRAME_COUNT = 10;
    private TextView titleView;
    private View statusBarView;
    private ImageView backIcon;
    private TextView rightIcon;
    private ImageView selectIcon;
    private VideoView videoView;
    private RecyclerView thumbList;
    private ThumbnailAdapter thumbAdapter;
    private int selectorWidth;
    private String videoPath = "";
    /**
     * -1 until setVideo supplies the duration in milliseconds. The selector mapping and thumbnail
     * extraction both use it.
     */
    private long videoDuration = -1;
    private int screenWidth;
    private int timelineWidth;
    private int thumbWidth;
    private RelativeLayout.LayoutParams selectorParams;
    /**
     * Id of the pointer that drives the selector. ACTION_DOWN sets it, and pointer-down and
     * pointer-up events reassign it.
     */
    private int activePointerId = 0xFF;
    private float touchX;
    /**
     * Last applied left margin, so repeated events at the same spot neither relayout nor re-seek.
     */
    private int lastSelectorLeft = -1;
    private ThumbnailExtractor thumbLoader;
    private ShortVideoActivity activity;
    /**
     * Masks for MotionEvent action bits: BYTE_MASK extracts the action code, and HIGH_BYTE_MASK
     * shifted right by 8 extracts the pointer index.
     */
    public static final int HIGH_BYTE_MASK = 0xff00;
    public static final int BYTE_MASK = 0xff;
    /**
     * Playback position in milliseconds saved in onPause and restored when the player is prepared
     * again.
     */
    private int savedPosition = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.applyStatusBarStyle(getActivity());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.csrec_fragment_video_change_cover, container,
                false);
        statusBarView = rootView.findViewById(R.id.ll_cdl);
        screenWidth = DisplayUtils.getScreenWidth();
        // Example: on a 1080 px screen with EDGE_PADDING 45, timelineWidth is 990. thumbWidth is
        // then 99, and with THUMB_INSET 6 the selector is 111 wide.
        timelineWidth = DisplayUtils.getScreenWidth() - EDGE_PADDING * 2;
        thumbWidth = timelineWidth / FRAME_COUNT;
        selectorWidth = thumbWidth + THUMB_INSET * 2;
        int color = getResources().getColor(R.color.csrec_first_black);
        DisplayUtils.applyStatusBarColor(getVideoActivity(), statusBarView, color);
        titleView = (TextView) rootView.findViewById(R.id.title_name);
        titleView.setText(getString(R.string.csrec_video_change_cover_title));
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon);
        rightIcon = (TextView) rootView.findViewById(R.id.right_icon);
        selectIcon = (ImageView) rootView.findViewById(R.id.iv_select);
        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        thumbList = (RecyclerView) rootView.findViewById(R.id.rv_video_image);
        thumbList.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        thumbAdapter = new ThumbnailAdapter(context, thumbWidth);
        thumbList.setAdapter(thumbAdapter);
        thumbList.addItemDecoration(new SpacingItemDecoration(EDGE_PADDING, FRAME_COUNT));
        // Sets only the width here. Touch handling later moves the box by changing leftMargin on
        // these same params.
        selectorParams = (RelativeLayout.LayoutParams) selectIcon.getLayoutParams();
        selectorParams.width = selectorWidth;
        selectIcon.setLayoutParams(selectorParams);
        thumbList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction() & BYTE_MASK;
                int selectorLeft = 0;
                switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Tracks the last pointer in the event. Its index is then looked up again,
                    // because pointer ids and indices differ.
                    activePointerId = event.getPointerId(event.getPointerCount() - 1);
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    touchX = event.getX(pointerIndex);
                    // Clamps the selector so it never leaves the strip. With the sample sizes, a
                    // touch left of 94 pins the margin at 39, and a touch right of 986 pins it at
                    // 930. Otherwise it is centred on the finger, so a touch at 540 gives 540 - 49
                    // - 6 = 485.
                    if (touchX < EDGE_PADDING + thumbWidth / 2) {
                        selectorLeft = EDGE_PADDING - THUMB_INSET;
                    } else if (touchX > screenWidth - EDGE_PADDING - thumbWidth / 2) {
                        selectorLeft = screenWidth - EDGE_PADDING - thumbWidth - THUMB_INSET;
                    } else {
                        selectorLeft = (int) (touchX - thumbWidth / 2 - THUMB_INSET);
                    }
                    if (selectorLeft != lastSelectorLeft) {
                        selectorParams.leftMargin = selectorLeft;
                        selectIcon.setLayoutParams(selectorParams);
                        // Despite the name, this is a time in milliseconds. The offset is 0 at the
                        // left clamp and timelineWidth - thumbWidth at the right one, which scales
                        // it to 0 through videoDuration. Example: margin 485 gives 446, and 446 *
                        // 10000 / 891 = 5005 ms for a 10 s clip. The arithmetic is done in long
                        // and then widened to float.
                        float percent = (selectorLeft + THUMB_INSET - EDGE_PADDING)
                                * videoDuration
                                / (timelineWidth - thumbWidth);
                        seekToPosition(percent);
                        lastSelectorLeft = selectorLeft;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    // Follows the tracked pointer rather than index 0, so a second finger can take
                    // over after pointer-down or pointer-up.
                    int activePointerIndex = event.findPointerIndex(activePointerId);
                    float x = event.getX(activePointerIndex);
                    if (x < EDGE_PADDING + thumbWidth / 2) {
                        selectorLeft = EDGE_PADDING - THUMB_INSET;
                    } else if (x > screenWidth - EDGE_PADDING - thumbWidth / 2) {
                        selectorLeft = screenWidth - EDGE_PADDING - thumbWidth - THUMB_INSET;
                    } else {
                        // Same clamping and centring as ACTION_DOWN, except that x is truncated to
                        // int before the offsets are subtracted.
                        selectorLeft = (int) x - thumbWidth / 2 - THUMB_INSET;
                    }
                    if (selectorLeft != lastSelectorLeft) {
                        if (selectIcon != null) {
                            selectorParams.leftMargin = selectorLeft;
                            selectIcon.setLayoutParams(selectorParams);
                        }
                        float percent = (selectorLeft + THUMB_INSET - EDGE_PADDING)
                                * videoDuration
                                / (timelineWidth - thumbWidth);
                        seekToPosition(percent);
                        lastSelectorLeft = selectorLeft;
                    }
                    thumbList.invalidate();
                    break;
                // A new finger becomes the active pointer. The selector does not move until the
                // next ACTION_MOVE.
                case MotionEvent.ACTION_POINTER_DOWN: {
                    int pointerIndex =
                            event.getPointerCount() - 1;
                    touchX = event.getX(pointerIndex);
                    activePointerId = event.getPointerId(pointerIndex);
                    thumbList.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    thumbList.invalidate();
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP:
                    // If the lifting finger was the active one, control passes to the remaining
                    // pointer.
                    releasePointer(event);
                    thumbList.invalidate();
                    break;
                case MotionEvent.ACTION_CANCEL:
                default:
                    break;

                }
                // Consumes every event, so the RecyclerView's own touch handling never sees these
                // touches. Finger input only moves the selector and seeks.
                return true;
            }
        });
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        setupPlayer();
        return rootView;
    }

    /**
     * The video is sized and positioned only once the player reports it is prepared, because the
     * video's dimensions are unknown before that.
     */
    private void setupPlayer() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                adjustVideoSize(mp);
            }
        });
    }

    private void adjustVideoSize(MediaPlayer mp) {
        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
        // Fits the video inside the view while keeping its aspect ratio. Example: a 1920x1080
        // video (ratio 1.78) in a 1080x1200 view (ratio 0.9) becomes 1080x607, and a taller video
        // keeps the view height and narrows instead.
        float ratio = (float)mp.getVideoWidth() / (float)mp.getVideoHeight();
        int width = videoView.getWidth();
        int height = videoView.getHeight();
        float viewRatio = (float)width / (float)height;
        if (ratio > viewRatio) {
            lp.width = width;
            lp.height = ((int)(width / ratio));
        }else {
            lp.width = ((int)(height * ratio));
            lp.height = height;
        }
        videoView.setLayoutParams(lp);
        // On API 17 and above, playback starts at savedPosition. On info code 3 the listener
        // pauses and seeks back to savedPosition, which leaves a still frame. Below 17 the video
        // is only resized.
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.seekTo(savedPosition);
            videoView.start();

            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == 3) {
                        videoView.pause();
                        seekToPosition(savedPosition);
                    }
                    return false;
                }
            });
        }
    }

    private void seekToPosition(float percent) {
        // Truncates the float millisecond value to an int for VideoView.seekTo.
        videoView.seekTo((int)percent);
    }


    private void releasePointer(MotionEvent ev) {
        // The index of the lifting pointer comes from the high byte of the action. Only if it was
        // the active pointer does control switch: to index 1 when index 0 lifts, otherwise to
        // index 0.
        int pointerIndex = (ev.getAction() & HIGH_BYTE_MASK) >> 8;
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            int newIndex = pointerIndex == 0 ? 1 : 0;
            touchX = ev.getX(newIndex);
            activePointerId = ev.getPointerId(newIndex);
        }
    }

    @Override
    protected void initViews() {
        // Depends on setVideo having run first. Otherwise the path is empty and the duration is
        // -1.
        loadThumbnails();
        startPlayback();
    }

    private void startPlayback() {
        // Setting the URI starts preparation, and the prepared listener from setupPlayer then
        // sizes the view and seeks.
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
    }

    private void loadThumbnails() {
        int frameHeight = DisplayUtils.dpToPx(66);
        if (thumbLoader == null) {
            thumbLoader = new ThumbnailExtractor();
        }
        // Requests FRAME_COUNT frames between 0 and videoDuration, each 66 dp high. Each frame is
        // appended to the adapter as it arrives.
        thumbLoader.extractFrames(context, Uri.parse(videoPath), FRAME_COUNT, 0, videoDuration,
                frameHeight, new ThumbnailExtractor.FrameListener() {
                    @Override public void onFrame(Bitmap bitmap) {
                        if (thumbAdapter != null) {
                            thumbAdapter.addThumbnail(bitmap);
                        }
                    }
                }, true);
    }

    /**
     * Copies startTimeMs as the duration, matching how the select page stores a video's length.
     */
    public void setVideo(RecordParams videoData) {
        this.videoPath = videoData.videoPath;
        this.videoDuration = videoData.startTimeMs;
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_icon) {
            // Back passes null, the same argument that a failed cover save produces below.
            getVideoActivity().showErrorAlert((String) null);
        } else if (id == R.id.right_icon) {
            // The frame is taken at the playback position when the user confirms, not at the last
            // selector-derived time.
            final int currentPosition = videoView.getCurrentPosition();
            int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
            int titleBarHeight = DisplayUtils.dpToPx(48);
            int bottomBarHeight = DisplayUtils.dpToPx(88);
            // Frame height is the full display height minus the status bar, the 48 dp title bar
            // and the 88 dp bottom bar.
            int thumbHeight =
                    tv.miroro.record.utils.DisplayUtils.getRealDisplayMetrics().heightPixels
                    - statusBarHeight
                    - titleBarHeight
                    - bottomBarHeight;
            if (thumbLoader == null) {
                thumbLoader = new ThumbnailExtractor();
            }
            // Asks for exactly one frame, using the same time as both start and end.
            thumbLoader.extractFrames(context, Uri.parse(videoPath),
                    1,
                    currentPosition, currentPosition, thumbHeight,
                    new ThumbnailExtractor.FrameListener() {
                        @Override public void onFrame(Bitmap bitmap) {
                            // saveCover returns null on a write failure, and that null is passed
                            // on to the activity unchanged.
                            String path = saveCover(bitmap);
                            getVideoActivity().showErrorAlert(path);
                        }
                    }, true);
        }
    }

    private ShortVideoActivity getVideoActivity() {
        if (activity == null) {
            activity = (ShortVideoActivity) getActivity();
        }
        return activity;
    }

    @Override public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            // Saved here so adjustVideoSize can restore the same point when the player is prepared
            // again.
            savedPosition = videoView.getCurrentPosition();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Stops pending extraction, recycles the thumbnail bitmaps and stops the player, in that
        // order.
        if (thumbLoader != null) {
            thumbLoader.cancel();
        }
        if (thumbAdapter != null) {
            thumbAdapter.recycleThumbnails();
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    public String saveCover(Bitmap bitmap) {
        String cacheDir = RecordConstants.THUMBNAIL_DIR;
        File file = null;
        try {
            // The file gets a timestamped name in RecordConstants.THUMBNAIL_DIR, and the parent
            // directory is created if needed. It is written as JPEG at quality 100, and the method
            // returns null on IOException.
            file = new File(cacheDir + "/" + System.currentTimeMillis() + ".jpg");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            file = null;
        }
        // file is null only when the catch block above ran.
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
