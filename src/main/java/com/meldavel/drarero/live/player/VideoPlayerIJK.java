/*
 * A FrameLayout that plays a URL with ijkplayer's IjkMediaPlayer into a SurfaceView child that it
 * adds itself. The first setUrl call creates that SurfaceView. Whenever its surface reports a
 * change, prepare() builds a fresh player, sets the URL and display and starts asynchronous
 * preparation; open() does the same on demand. The view measures itself to a fixed height-to-width
 * ratio taken from two integer resources, and the SurfaceView inside is resized to the video's
 * aspect when the player reports a size.
 */
package com.meldavel.drarero.live.player;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.meldavel.drarero.live.R;

import java.io.IOException;

import tv.miroro.zues.utils.ScreenUtils;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayerIJK extends FrameLayout implements IMediaPlayer.OnVideoSizeChangedListener{
    private IMediaPlayer mediaPlayer = null;
    /**
     * Current SurfaceView size in pixels. It is set first from the screen and the resource ratio,
     * then from each reported video size.
     */
    protected int videoWidth = 0, videoHeight = 0;
    private String url = "";
    private SurfaceView surfaceView;
    private Context context;

    private IjkPlayerListener playerListener;

    public VideoPlayerIJK(@NonNull Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerIJK(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoPlayerIJK(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        // Height is the width times the ratio of two integer resources. The multiply and divide
        // use integer arithmetic, so the result is the truncated quotient.
        int height = (int) (width * context.getResources().getInteger(R.integer.h_thumb_height_def) / context.getResources().getInteger(R.integer.h_thumb_width_def) + 0.5f);

        setMeasuredDimension(width, height);
    }

    public void setUrl(String url){
        // Only the first URL, set while the field still holds its initial value, creates the
        // SurfaceView. Later calls just replace the URL for the next prepare.
        if(TextUtils.equals("", this.url)){
            this.url = url;
            initSurfaceView();
        }else {
            this.url = url;
        }
    }

    public void open() {
        prepare();
    }

    public void initSurfaceView(){
        //初始化SurfaceView
        Point point = ScreenUtils.getScreenSize(context);
        // Starts with the screen's shorter side as width and the resource ratio for height, before
        // any video size is known.
        videoWidth = Math.min(point.x, point.y);

        videoHeight = videoWidth * context.getResources().getInteger(R.integer.h_thumb_height_def) / context.getResources().getInteger(R.integer.h_thumb_width_def);
        surfaceView = new SurfaceView(context);
        // Each surfaceChanged call from this callback runs prepare().
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(videoWidth,videoHeight, Gravity.CENTER);
        surfaceView.setLayoutParams(layoutParams);

        addView(surfaceView);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        //按比例计算SurfaceView的宽高
        if (width == 0 || height == 0) {
            return;
        }
        // 1.7777777777777777 is 16/9. Example: a 1920x800 video has a ratio of 2.4, so on a
        // 1080x1920 screen the view becomes 1080 wide and 1080*800/1920 = 450 high. An exactly
        // 16:9 video such as 1280x720 takes the else branch, where the height comes from the
        // resource ratio and the width is h*1280/720.
        if ((1.0d * width / height) > 1.7777777777777777) {
            Point point = ScreenUtils.getScreenSize(context);
            int w = Math.min(point.x, point.y);
            videoWidth = w;
            int h = w * height / width;
            videoHeight = h;
        } else {
            Point point = ScreenUtils.getScreenSize(context);
            int h = Math.min(point.x, point.y) * context.getResources().getInteger(R.integer.h_thumb_height_def) / context.getResources().getInteger(R.integer.h_thumb_width_def);
            videoHeight = h;
            int w = h * width / height;
            videoWidth = w;
        }
        // Expects initSurfaceView to have run, since surfaceView is read here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        surfaceView.setLayoutParams(layoutParams);
    }

    private void prepare() {
        //开始装载视频
        createPlayer();
        try {
            // An IOException is only printed, and preparation continues with the display and
            // prepareAsync.
            mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Requires surfaceView, so prepare() and open() must come after setUrl.
        mediaPlayer.setDisplay(surfaceView.getHolder());

        mediaPlayer.prepareAsync();
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Fires for the first surface and again on every format or size change, and each call
            // discards the current player and prepares a new one.
            prepare();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /**
     * Stops and releases any previous player before replacing it, so the old native player is
     * freed before the new one is created.
     */
    private void createPlayer() {
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.setDisplay(null);
            mediaPlayer.release();
        }
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        mediaPlayer = ijkMediaPlayer;

        // Listeners are attached only if one was set before this player was created; the size
        // listener is always this view.
        if(playerListener!=null){
            mediaPlayer.setOnPreparedListener(playerListener);
            mediaPlayer.setOnCompletionListener(playerListener);
            mediaPlayer.setOnInfoListener(playerListener);
            mediaPlayer.setOnSeekCompleteListener(playerListener);
            mediaPlayer.setOnBufferingUpdateListener(playerListener);
            mediaPlayer.setOnErrorListener(playerListener);
            mediaPlayer.setOnCompletionListener(playerListener);
        }
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public void setPlayerListener(IjkPlayerListener playerListener){
        this.playerListener = playerListener;
        // On an existing player, only the prepared listener is replaced here; the other callbacks
        // switch at the next createPlayer.
        if(mediaPlayer!=null){
            mediaPlayer.setOnPreparedListener(playerListener);
        }
    }

    public void start(){
        if(mediaPlayer != null ){
            mediaPlayer.start();
        }
    }

    /**
     * Unlike stop(), this frees the native player and clears the field, so later calls do nothing
     * until prepare() runs again.
     */
    public void release(){
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pause(){
        if(mediaPlayer!=null){
            mediaPlayer.pause();
        }
    }

    public void stop(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
        }
    }
    public void reset(){
        if(mediaPlayer!=null){
            mediaPlayer.reset();
        }
    }

    public long getDuration(){
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public long getCurrentPosition(){
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public void seekTo(long msec){
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }
}
