/*
 * Lays a black strip of video frame thumbnails across the view, with a start and an end trim thumb
 * plus a play-position thumb on top of it. Each thumb's position lives in the left or right margin
 * of its RelativeLayout params. Touch listeners change those margins, and notifySlide maps a
 * margin to a time using duration, so setDuration must be called before dragging. Frames are read
 * on a background thread and added to the strip by a posted runnable, while setPlayProgress maps a
 * playback time back onto the play thumb. startPosition and endPosition keep the last trim values
 * for callers to read.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.utils.BitmapUtils;
import tv.miroro.zues.utils.LogUtils;

public class VideoEditSlidLayout extends RelativeLayout {
    private static final String logTag = "VideoEditSlidLayout";
    /**
     * View ids assigned to the three thumb ImageViews once they are added.
     */
    private static final int startThumbId = 62;
    private static final int endThumbId = 73;
    private static final int playThumbId = 84;

    public enum SlideType { START, END, PLAY }

    /**
     * Receives times computed by notifySlide, in the same units as the value passed to
     * setDuration.
     */
    public interface SlideListener {
        void onStartChanged(int value);

        void onEndChanged(int value);

        void onPlayChanged(int value);
    }

    /**
     * Gets the interpolated fraction, from 0 to 1 under the linear interpolator, on every frame of
     * SlideAnimation.
     */
    public interface ProgressListener {
        void  onProgress(float progress);
    }

    private Context context;
    private Bitmap thumbBitmap = null;
    private Bitmap playThumbBitmap = null;
    private Rect hitRect = null;

    private ImageView startThumb = null;
    private ImageView endThumb = null;
    private ImageView playThumb = null;

    private LinearLayout thumbContainer = null;
    private SlideListener slideListener = null;

    private int duration = 0;
    private RelativeLayout.LayoutParams startThumbParams = null;
    private RelativeLayout.LayoutParams endThumbParams = null;
    private RelativeLayout.LayoutParams playThumbParams = null;
    private RelativeLayout.LayoutParams containerParams = null;

    /**
     * Raw touch X and thumb margin recorded on ACTION_DOWN; each move is applied as an offset from
     * these rather than accumulated.
     */
    private float downStartRawX = 0f;
    private float downEndRawX = 0f;
    private float downPlayRawX = 0f;
    private float downEndMargin = 0f;
    private float downStartMargin = 0f;
    private float downPlayMargin = 0f;

    private int thumbWidth = 0;
    private int containerPadding = 0;


    /**
     * One reusable linear one-second animation; animatePlayThumb swaps its listener before each
     * run.
     */
    private SlideAnimation slideAnimation = null;

    /**
     *     视频开始位置
     */
    private int startPosition = 0;

    /**
     *      视频结束位置
     */
    private int endPosition = 0;

    public VideoEditSlidLayout(Context context) {
        this(context, null);
    }

    public VideoEditSlidLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEditSlidLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        slideAnimation = new SlideAnimation();
        slideAnimation.setInterpolator(new LinearInterpolator());
        slideAnimation.setDuration(1000);
        // The strip is added first, as child 0, so it draws under every thumb.
        thumbWidth = getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_width);
        thumbContainer = new LinearLayout(getContext());
        thumbContainer.setOrientation(LinearLayout.HORIZONTAL);
        containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen
                .csrec_video_thumb_layout_height));
        containerParams.addRule(CENTER_VERTICAL);
        containerPadding = getResources().getDimensionPixelSize(R.dimen
                .csrec_video_thumb_layout_margin);
        thumbContainer.setBackgroundColor(0xFF000000);
        addView(thumbContainer, containerParams);
        thumbContainer.setPadding(containerPadding, 0, containerPadding, 0);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.csrec_video_edit_thumb_n);
        playThumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.csrec_play_edit_thumb_n);
        startThumb = new ImageView(getContext());
        startThumb.setImageBitmap(thumbBitmap);
        startThumbParams = new LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
        // Start and play thumbs rest at the minimum left margin and the end thumb at the minimum
        // right margin, so the trim range begins as the full strip.
        startThumbParams.leftMargin = getThumbMinMargin();
        startThumbParams.addRule(ALIGN_PARENT_LEFT);
        addView(startThumb, startThumbParams);
        startThumb.setId(startThumbId);

        endThumb = new ImageView(getContext());
        endThumb.setImageBitmap(thumbBitmap);
        endThumbParams = new LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
        endThumbParams.rightMargin = getThumbMinMargin();
        endThumbParams.addRule(ALIGN_PARENT_RIGHT);
        addView(endThumb, endThumbParams);
        endThumb.setId(endThumbId);

        playThumb = new ImageView(getContext());
        playThumb.setImageBitmap(playThumbBitmap);
        playThumb.setId(playThumbId);
        playThumbParams = new LayoutParams(thumbWidth, LayoutParams.WRAP_CONTENT);
        playThumbParams.leftMargin = getThumbMinMargin();
        // Inserted at index 1, so the order is strip, play, start, end: the play thumb draws under
        // the trim thumbs, and they take touches first where they overlap.
        addView(playThumb, 1, playThumbParams);
        playThumb.setVisibility(GONE);

        setupTouchListeners();
    }

    private void setupTouchListeners() {
        startThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw X is used because the thumb moves under the finger, which would shift a
                // view-local X.
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downStartRawX = event.getRawX();
                        downStartMargin = startThumbParams.leftMargin;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downStartRawX;
                        int newStartMargin = (int)(downStartMargin + dx);
                        if (newStartMargin < getThumbMinMargin()) {
                            newStartMargin = getThumbMinMargin();
                        }

                        // Applies the move only while the start thumb stays more than two thumb
                        // widths left of the end thumb's right edge. With width 1000, end
                        // rightMargin 30 and thumbWidth 20, newStartMargin must be below 930.
                        if (getMeasuredWidth() - endThumbParams.rightMargin -
                                2 * thumbWidth > newStartMargin) {
                            startThumbParams.leftMargin = newStartMargin;
                            updateViewLayout(startThumb, startThumbParams);
                            notifySlide(SlideType.START, startThumbParams.leftMargin);

                            // Pushes the play thumb along when the start thumb passes it, so
                            // playback never sits before the trim start.
                            if (startThumbParams.leftMargin > playThumbParams.leftMargin) {
                                playThumbParams.leftMargin = startThumbParams.leftMargin;
                                updateViewLayout(playThumb, playThumbParams);
                            }
                        }
                        break;

                }

                // Returning true consumes ACTION_DOWN, which is what keeps the MOVE events coming
                // to this listener.
                return true;
            }
        });

        endThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downEndRawX = event.getRawX();
                        downEndMargin = endThumbParams.rightMargin;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Negated because dragging right shrinks the right margin.
                        float dx = -(event.getRawX() - downEndRawX);
                        int newEndMargin = (int)(downEndMargin + dx);
                        if (newEndMargin < getThumbMinMargin()) {
                            newEndMargin = getThumbMinMargin();
                        }

                        // Same two-thumb-width gap as the start thumb, measured from the start
                        // thumb's left margin.
                        if (getMeasuredWidth() - startThumbParams.leftMargin -
                                2 * thumbWidth > newEndMargin) {
                            endThumbParams.rightMargin = newEndMargin;
                            updateViewLayout(endThumb, endThumbParams);
                            // Reports the end thumb's right edge, width minus rightMargin, rather
                            // than a margin.
                            notifySlide(SlideType.END, getMeasuredWidth() - endThumbParams.rightMargin);
                        }
                        break;

                }

                return true;
            }
        });

        playThumb.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        downPlayRawX = event.getRawX();
                        downPlayMargin = playThumbParams.leftMargin;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downPlayRawX;
                        playThumbParams.leftMargin = (int)(downPlayMargin + dx);
                        // Clamps between the start thumb's left edge and the end thumb's right
                        // edge.
                        if (playThumbParams.leftMargin < startThumbParams.leftMargin) {
                            playThumbParams.leftMargin = startThumbParams.leftMargin;
                        }
                        if (playThumbParams.leftMargin > getMeasuredWidth()-endThumbParams.rightMargin) {

                            LogUtils.debug(VideoEditSlidLayout.logTag, " current middle thumb left margin = "
                                    + playThumbParams.leftMargin);
                            playThumbParams.leftMargin = getMeasuredWidth() - endThumbParams.rightMargin;
                        }
                        LogUtils.debug(VideoEditSlidLayout.logTag, " current middle thumb left margin = "
                                + playThumbParams.leftMargin + " sss = " +
                                (getMeasuredWidth() - getThumbMinMargin()));
                        updateViewLayout(playThumb, playThumbParams);
                        notifySlide(SlideType.PLAY, playThumbParams.leftMargin);

                        break;
                }

                return true;
            }
        });
    }

    /**
     * Converts both pixels to time and reports whether the whole seconds between them are at most
     * 300, assuming times in milliseconds.
     */
    private boolean isWithinDuration(int startPixel, int endPixel) {
        int startTime = pixelToTime(startPixel);
        int endTime = pixelToTime(endPixel);

        if ((endTime/1000 - startTime/1000) > 300) {
            return false;
        }

        return true;
    }

    private int timeToPixel(int time) {
        return (int)(time * ((float)getSlideRange()/duration));
    }

    /**
     * Lets a thumb's centre sit on the strip's padding edge. With containerPadding 40 and
     * thumbWidth 20 this is 30, and the centre lands at 30 + 10 = 40.
     */
    private int getThumbMinMargin() {
        return containerPadding - thumbWidth/2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        Rect startThumbRect = new Rect();
        Rect endThumbRect = new Rect();
        Rect playThumbRect = new Rect();
        startThumb.getHitRect(startThumbRect);
        playThumb.getHitRect(playThumbRect);
        endThumb.getHitRect(endThumbRect);

        if (action == MotionEvent.ACTION_DOWN) {
            startThumbRect.contains((int)event.getX(), (int)event.getY());
        }

        return super.onTouchEvent(event);
    }

    /**
     * Pixels the start thumb's left edge can travel. With width 1000, min margin 30 and thumbWidth
     * 20, the range is 1000 - 60 - 20 = 920.
     */
    private int getSlideRange() {
        return   getMeasuredWidth() - getThumbMinMargin() * 2 - thumbWidth;
    }

    private int getPlayableWidth() {
        return getMeasuredWidth() - (containerPadding * 2 - thumbWidth);
    }

    private void notifySlide(SlideType type, int pixel) {
        // Maps a left margin linearly onto 0..duration. With min margin 30 and range 920, a margin
        // of 30 gives 0 and 490 gives 460/920, half the duration.
        int value = (int)((pixel - getThumbMinMargin())/(float)getSlideRange()*duration);
        // Positions are stored only when a listener is set.
        if (slideListener != null) {
            switch (type) {
            case START:
                startPosition = value;
                slideListener.onStartChanged(value);
                break;
            case END:
                // The end value divides by width minus twice the min margin instead of the slide
                // range. With width 1000 and rightMargin 30, the pixel is 970 and 940/940 gives
                // the full duration.
                value = (int)((pixel - getThumbMinMargin())/
                        (float)(getMeasuredWidth()-2*getThumbMinMargin())*duration);
                endPosition = value;
                slideListener.onEndChanged(value);
                break;

            case PLAY:
                slideListener.onPlayChanged(value);
                break;
            }
        }
    }

    private int pixelToTime(int pixel) {
        return (int)((pixel - getThumbMinMargin())/(float)getSlideRange()*duration);
    }

    public void setPlayProgress(SlideType type, int value) {
        switch (type) {
            case PLAY:
                // Inverse of the mapping in notifySlide: value over duration scaled by the slide
                // range, plus the min margin. Half the duration with range 920 and min margin 30
                // gives 490.
                int left = Math.round(((float)value / duration) * getSlideRange()) + getThumbMinMargin();
                playThumbParams.leftMargin = left;
                updateViewLayout(playThumb, playThumbParams);
                if (playThumb.getVisibility() == GONE) {
                    playThumb.setVisibility(VISIBLE);
                }

                // Hides the thumb once it reaches or passes the end thumb's right edge, after
                // first showing it above.
                if (getMeasuredWidth() - endThumbParams.rightMargin - playThumbParams.leftMargin <= 0) {
                    playThumb.setVisibility(GONE);
                }

                break;
        }
    }

    /**
     * Inner class, so each instance is tied to a layout instance. The transformation itself is
     * untouched; the animation only drives the listener.
     */
    public class SlideAnimation extends Animation {
        private ProgressListener progressListener = null;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (progressListener != null) {
                progressListener.onProgress(interpolatedTime);
            }
        }

        public void setListener(ProgressListener newListener) {
            progressListener = newListener;
        }
    }

    /**
     * Each animation step sets the margin to startMargin plus the fraction times distance, so it
     * moves the play thumb linearly from startMargin to startMargin + distance over the one-second
     * animation.
     */
    private void animatePlayThumb(final int startMargin, final int distance) {

        // Stops any running animation before the listener is swapped, so an old listener does not
        // keep moving the thumb.
        clearAnimation();
        slideAnimation.setListener(new ProgressListener() {
            @Override
            public void onProgress(float progress) {
                playThumbParams.leftMargin = startMargin + (int)(progress*distance);
                updateViewLayout(playThumb, playThumbParams);
            }
        });
        startAnimation(slideAnimation);
    }

    public void resetPlayback() {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the animation so its listener no longer updates the thumb after the view leaves
        // the window.
        clearAnimation();
    }

    public void setEditing(boolean editing) {
        // Both branches show the play thumb; editing only decides whether the trim thumbs are
        // hidden.
        if (editing) {
            if (playThumb.getVisibility() == GONE) {
                playThumb.setVisibility(VISIBLE);
            }
            startThumb.setVisibility(GONE);
            endThumb.setVisibility(GONE);
        } else {
            if (playThumb.getVisibility() == GONE) {
                playThumb.setVisibility(VISIBLE);
            }
            startThumb.setVisibility(VISIBLE);
            endThumb.setVisibility(VISIBLE);
        }
    }

    public void  hidePlayThumb() {
        if (playThumb.getVisibility() == VISIBLE) {
            playThumb.setVisibility(GONE);
        }
    }

    public void showPlayThumb() {
        if (playThumb.getVisibility() == GONE) {
            playThumb.setVisibility(VISIBLE);
        }
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 计算每张缩略图对应的时长
     *
     * @param context   上下文
     * @param duration  视频时长
     * @param frameType 帧类型, 0 表示横屏，其它表示竖屏
     * @return 每张缩略图之间的时长间隔
     */
    public static int calcFrameCount(Context context, int duration, int frameType) {
        // Returns the time each thumbnail covers, not a count. The strip width is the screen width
        // minus both paddings. A thumbnail's width is the strip height times 4/3 for landscape or
        // 3/4 otherwise. The duration is split across the number of whole thumbnails that fit. For
        // example, a strip 960 wide with height 90 in landscape gives 120-wide thumbs, 8 of them,
        // so a 16000 duration gives 2000 each.
        int frameCount;
        int thumbLayoutPadding = context.getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_layout_margin);
        int thumbContainerWidth = context.getResources().getDisplayMetrics().widthPixels - 2 * thumbLayoutPadding;
        float frameScale = frameType == 0 ? (4f / 3) : 3f / 4;
        int thumbWidth = (int) (context.getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_layout_height)
                * frameScale);

        frameCount = thumbContainerWidth / thumbWidth;

        return duration / frameCount;
    }

    public void setDuration(int duration) {
        // Also moves endPosition to the full duration, matching the end thumb's starting place at
        // the right edge.
        this.duration = duration;
        endPosition = this.duration;
    }

    /**
     * 在给定容器中绘制视频的帧
     *
     * @param filePath 视频路径
     */
    public void loadThumbnails(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        // Metadata and frame reads run on a worker thread, and only the posted runnable touches
        // views.
        new Thread() {
            @Override
            public void run() {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filePath);
                    int videoDuration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_DURATION));
                    int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_VIDEO_WIDTH));
                    int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever
                            .METADATA_KEY_VIDEO_HEIGHT));
                    // 0 marks a landscape video, matching the frameType convention of
                    // calcFrameCount.
                    int frameType = videoWidth > videoHeight ? 0 : 1;
                    int everyFrameDuration = calcFrameCount(context, videoDuration, frameType);
                    int frameCount = 0;
                    int frameWidth;
                    final List<Bitmap> thumbs = new ArrayList<Bitmap>();

                    // Guards the division: a zero interval gives zero frames.
                    if (everyFrameDuration == 0) {
                        frameCount = 0;
                    } else {
                        frameCount = videoDuration / everyFrameDuration;
                    }

                    // Splits the screen width minus both paddings evenly among the frames, so the
                    // strip is filled edge to edge.
                    frameWidth = (int) ((getResources().getDisplayMetrics().widthPixels - 2 * containerPadding)
                            / (float) frameCount);

                    int frameHeigt = context.getResources().getDimensionPixelSize(R.dimen.csrec_video_thumb_layout_height);
                    for (int i = 0; i < frameCount; ++i) {
                        Bitmap scaledBitmap = null;
                        // getFrameAtTime takes microseconds, so the millisecond offset is
                        // multiplied by 1000.
                        Bitmap bitmap = retriever.getFrameAtTime(1000 * (i * everyFrameDuration));

                        if (bitmap != null) {
                            scaledBitmap = BitmapUtils.scaleBitmap(bitmap, frameWidth, frameHeigt);
                            // The unscaled frame is recycled only if the scaler returned a new
                            // bitmap; recycling a returned original would break the thumbnail.
                            if (scaledBitmap != bitmap) {
                                bitmap.recycle();
                            }
                        }

                        // A null is added when no frame was decoded, so each slot keeps its place
                        // in the strip.
                        thumbs.add(scaledBitmap);
                    }

                    retriever.release();
                    // post runs the block on the UI thread, where the strip's children may be
                    // changed.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Clears earlier thumbnails so a second load replaces them rather than
                            // appending.
                            thumbContainer.removeAllViews();

                            for (Bitmap bmp : thumbs) {
                                ImageView thumb = new ImageView(getContext());
                                thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frameWidth,
                                        LinearLayout.LayoutParams.MATCH_PARENT);
                                thumbContainer.addView(thumb, params);
                                thumb.setImageBitmap(bmp);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a missing metadata value failing to parse, is printed
                    // and the strip stays as it was.
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }.start();
    }

    public void setSlideListener(SlideListener newListener) {
        slideListener = newListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
