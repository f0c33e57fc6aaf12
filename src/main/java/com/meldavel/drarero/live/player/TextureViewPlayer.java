/*
 * Plays a video URL with android.media.MediaPlayer onto this TextureView's surface. All player
 * work runs on one background HandlerThread shared by every instance, and player callbacks come
 * back through a second handler to a PlayerListener and to layout sizing. Public start, pause and
 * stop calls only set targetState and post MSG_* messages; the player thread then creates,
 * resumes, pauses or releases the MediaPlayer and updates playState. Playback needs a URL from
 * setDataSource and an available surface. Destroying the surface saves the position so the next
 * prepare can seek back to it.
 */
package com.meldavel.drarero.live.player;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.RelativeLayout;

import com.meldavel.drarero.live.R;

import java.lang.ref.WeakReference;

import tv.miroro.zues.utils.ScreenUtils;

public class TextureViewPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * 16/9 is about 1.778. Videos wider than this are fitted to the screen's shorter side by
     * width; all others are fitted by height.
     */
    private static double ASPECT_RATIO_16_9 = (double) 16 / (double) 9;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private boolean surfaceReady;
    private String url;
    /**
     * Position in milliseconds to seek to after the next prepare. It is set when the surface is
     * lost or on pause, and cleared once used, on resume, on completion or on stop.
     */
    private int savedPosition;
    /**
     * playState is what the MediaPlayer is actually doing, written mostly on the player thread.
     * targetState is what callers last asked for, and onPrepared starts playback only when it is
     * STATE_PLAYING.
     */
    private int playState;
    private int targetState;
    private WeakReference<Context> contextRef;
    private AudioManager audioManager;
    private PlayerListener listener;
    private Handler playerHandler;
    private Handler eventHandler;
    /**
     * EVENT_* codes go to eventHandler, which forwards them to the listener or resizes the view.
     * The MSG_* codes go to playerHandler on the player thread.
     */
    public static final int EVENT_PREPARED = 1001;
    public static final int EVENT_COMPLETION = 1002;
    public static final int EVENT_INFO = 1003;
    public static final int EVENT_VIDEO_SIZE = 1004;
    public static final int EVENT_ERROR = 1005;
    private static final int MSG_START = 2;
    private static final int MSG_STOP = 4;
    private static final int MSG_PAUSE = 6;
    private static final int MSG_RESERVED = 8;    //预留
    private static final int MSG_SET_SURFACE = 10;
    private static final int STATE_IDLE = 0;  // STATE_IDLE -->STATE_PLAYING <-->STATE_PAUSED  <--> STATE_STOP
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;
    private int videoWidth;
    private int videoHeight;

    public interface PlayerListener {
        void onPrepared();

        void onCompletion();

        void onInfo(int what, int extra);

        void onError();
    }

    /**
     * Started once in the static block when the class loads and shared by all instances, so
     * MediaPlayer work for every player is serialized on this one thread.
     */
    private static final HandlerThread playerThread = new HandlerThread("VideoPlayThread");

    static {
        playerThread.start();
    }

    public TextureViewPlayer(Context context) {
        this(context, null);
    }

    public TextureViewPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Handlers are created here so that start, pause and release can post messages before the
     * surface exists.
     */
    public TextureViewPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        url = null;
        playState = STATE_IDLE;
        targetState = STATE_IDLE;
        listener = null;
        videoWidth = 0;
        videoHeight = 0;
        contextRef = new WeakReference<>(context);
        setSurfaceTextureListener(this);
        initHandlers();
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {

        // MSG_SET_SURFACE is queued ahead of any MSG_START, so an existing player gets the surface
        // and surfaceReady is set before the start is handled.
        surface = new Surface(surfaceTexture);
        if (playerHandler == null) {
            initHandlers();
        }
        playerHandler.obtainMessage(MSG_SET_SURFACE).sendToTarget();
        if (targetState == STATE_PLAYING) {
            // 播放已被请求，surface可用后再次发送开始消息
            playerHandler.obtainMessage(MSG_START).sendToTarget();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The position is saved only while playing, because getCurrentPosition returns 0
        // otherwise. release() posts MSG_STOP, and returning true lets the TextureView release the
        // SurfaceTexture itself.
        surface = null;
        surfaceReady = false;
        if (playState == STATE_PLAYING) {
            savedPosition = getCurrentPosition();
        }
        release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void initHandlers() {
        // Runs on playerThread, where MediaPlayer creation, resume, pause and release happen one
        // message at a time.
        playerHandler = new Handler(playerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        // A paused player that still exists is resumed in place. Any other state,
                        // including idle, stopped or released, builds a new player through
                        // preparePlayer.
                        if (playState == STATE_PAUSED && mediaPlayer != null) {
                            mediaPlayer.start();
                            // Resuming continues from the paused point, so the saved position is
                            // dropped to keep a later prepare from seeking back to it.
                            savedPosition = 0;
                            playState = STATE_PLAYING;
                            // Reports MEDIA_INFO_VIDEO_RENDERING_START so the listener sees a
                            // resume the same way it sees the first rendered frame.
                            Message info = eventHandler.obtainMessage();
                            info.what = EVENT_INFO;
                            info.arg1 = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
                            if (eventHandler != null) {
                                eventHandler.sendMessage(info);
                            }
                        } else {
                            preparePlayer();
                        }
                        break;
                    case MSG_STOP:
                        releaseMediaPlayer(true);
                        break;
                    case MSG_PAUSE:
                        if (mediaPlayer != null) {
                            // Position and playState change only if the player is actually
                            // playing. targetState becomes STATE_PAUSED either way, so a player
                            // that is still preparing will not start in onPrepared.
                            if (mediaPlayer.isPlaying()) {
                                savedPosition = mediaPlayer.getCurrentPosition();
                                mediaPlayer.pause();
                                playState = STATE_PAUSED;
                            }
                            targetState = STATE_PAUSED;
                        }
                        break;
                    case MSG_SET_SURFACE:
                        if (mediaPlayer != null) {
                            mediaPlayer.setSurface(surface);
                        }
                        // Set even when no player exists yet. From this point on, start() posts
                        // MSG_START directly.
                        surfaceReady = true;
                        break;
                }
                return true;
            }
        });
        // The no-argument Handler binds to the looper of the thread running initHandlers, so
        // listener calls and layout changes happen on that thread.
        eventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case EVENT_PREPARED:
                        if (listener != null) {
                            listener.onPrepared();
                        }
                        break;
                    case EVENT_COMPLETION:
                        if (listener != null) {
                            listener.onCompletion();
                        }
                        break;
                    case EVENT_INFO:
                        if (listener != null) {
                            listener.onInfo(msg.arg1, msg.arg2);
                        }
                        break;
                    case EVENT_VIDEO_SIZE:
                        // These locals shadow the fields of the same name; the size listener uses
                        // those fields only as a once-per-stream gate.
                        int videoWidth = msg.arg1;
                        int videoHeight = msg.arg2;
                        if ((videoWidth != 0) && (videoHeight != 0)) {
                            int width, height;
                            // Example: a 1920x800 video has a ratio of 2.4, which is above 1.778.
                            // On a 1080x1920 screen the width becomes 1080 and the height
                            // 1080*800/1920 = 450. Otherwise the height is the shorter screen side
                            // scaled by the ratio of two integer resources, and the width follows
                            // the video's ratio.
                            if ((1.0d * videoWidth / videoHeight) > ASPECT_RATIO_16_9) {
                                Point point = ScreenUtils.getScreenSize(contextRef.get());
                                width = Math.min(point.x, point.y);
                                height = width * videoHeight / videoWidth;
                            } else {
                                Point point = ScreenUtils.getScreenSize(contextRef.get());
                                height = Math.min(point.x, point.y) * contextRef.get().getResources().getInteger(R.integer.h_thumb_height_def) / contextRef.get().getResources().getInteger(R.integer.h_thumb_width_def);
                                width = videoWidth * height / videoHeight;
                            }

                            // The cast requires this view's layout params to be
                            // RelativeLayout.LayoutParams; otherwise a ClassCastException is
                            // thrown.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                            layoutParams.width = width;
                            layoutParams.height = height;
                            setLayoutParams(layoutParams);

                        }
                        break;
                    case EVENT_ERROR:
                        if (listener != null) {
                            listener.onError();
                        }
                        break;
                }
            }
        };
    }

    private void preparePlayer() {
        // Returns without creating a player if the surface or URL is missing; playback begins only
        // on a later MSG_START once both are present.
        if ((surface == null) || (url == null) || contextRef == null) {
            return;
        }
        // Releases any previous player without clearing queued messages, so messages already
        // waiting behind this start still run.
        releaseMediaPlayer(false);
        audioManager = (AudioManager) contextRef.get().getSystemService(Context.AUDIO_SERVICE);
        // Requests audio focus on the music stream with no focus listener; releaseMediaPlayer
        // abandons it again.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mediaPlayer = new MediaPlayer();
            // MediaPlayer delivers these callbacks on the looper of the thread that created it,
            // here playerThread, so they are ordered with the MSG_* handling.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Starts only if playback is still wanted; after pause() the player stays
                    // prepared but does not play. A saved position is applied before start and
                    // then cleared.
                    if (targetState == STATE_PLAYING && mediaPlayer != null) {
                        if (savedPosition > 0) {
                            mediaPlayer.seekTo(savedPosition);
                            savedPosition = 0;
                        }
                        mediaPlayer.start();
                        playState = STATE_PLAYING;
                    }
                    if (eventHandler !=null){
                        eventHandler.sendEmptyMessage(EVENT_PREPARED);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    savedPosition=0;
                    // Both states return to idle, so the next start() builds a new player instead
                    // of resuming.
                    playState = STATE_IDLE;
                    targetState = STATE_IDLE;
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(EVENT_COMPLETION);
                    }
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    Message msg = eventHandler.obtainMessage(EVENT_INFO);
                    msg.what = EVENT_INFO;
                    msg.arg1 = what;
                    msg.arg2 = extra;
                    if (eventHandler != null) {
                        eventHandler.sendMessage(msg);
                    }
                    return true;
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {

                    // Only the first positive size after construction or stop() is posted. Storing
                    // it in the fields stops later size changes from resizing the view again.
                    if (eventHandler != null && videoWidth == 0 && videoHeight == 0) {
                        if (width > 0 && height > 0) {
                            Message msg = eventHandler.obtainMessage();
                            msg.what = EVENT_VIDEO_SIZE;
                            msg.arg1 = width;
                            msg.arg2 = height;
                            eventHandler.sendMessage(msg);
                            videoWidth = width;
                            videoHeight = height;
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(EVENT_ERROR);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    playState = STATE_IDLE;
                    targetState = STATE_IDLE;
                    return true;
                }
            });
            // prepareAsync returns at once, and onPrepared or onError reports the outcome later.
            // Any exception thrown while configuring is reported as EVENT_ERROR.
            mediaPlayer.setDataSource(contextRef.get(), Uri.parse(url), null);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (eventHandler != null) {
                eventHandler.sendEmptyMessage(EVENT_ERROR);
            }
        }
    }

    /**
     * Exposes the live instance, which the player thread may replace or release at any time.
     * Returns null when no player exists.
     */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Resets and releases the current player, ignoring exceptions, and marks playState idle. Audio
     * focus is abandoned even when no player exists.
     */
    private void releaseMediaPlayer(Boolean clear) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
            }
            playState = STATE_IDLE;
            mediaPlayer = null;

            // When clearing, pending work on both handlers is dropped. The player queue is kept if
            // a MSG_SET_SURFACE or MSG_START is still waiting, so that surface attach or a new
            // start is not lost.
            if (clear) {
                boolean startPending = playerHandler != null && playerHandler.hasMessages(MSG_START);
                if (playerHandler != null && !startPending && !playerHandler.hasMessages(MSG_SET_SURFACE)) {
                    playerHandler.removeCallbacksAndMessages(null);
                }
                if (eventHandler != null) {
                    eventHandler.removeCallbacksAndMessages(null);
                }
                if (!startPending) {
                    targetState = STATE_IDLE;
                }
            }
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
            audioManager = null;
        }
    }

    public void setDataSource(String url) {
        this.url = url;
    }

    /**
     * release() only posts MSG_STOP, so the player is freed later on the player thread, while the
     * fields below change at once. That later MSG_STOP can set targetState to STATE_IDLE if no
     * start is queued. Clearing the video size lets the next stream resize the view.
     */
    public void stop() {
        release();
        targetState = STATE_STOPPED;
        videoWidth = 0;
        videoHeight = 0;
        savedPosition = 0;
    }

    public void start() {
        // Without a ready surface, only the request is stored; onSurfaceTextureAvailable posts
        // MSG_START when it sees STATE_PLAYING.
        if (playerHandler != null && surfaceReady) {
            playerHandler.obtainMessage(MSG_START).sendToTarget();
        }
        targetState = STATE_PLAYING;
    }

    public void release() {
        if (playerHandler != null) {
            playerHandler.obtainMessage(MSG_STOP).sendToTarget();
        }
    }

    public boolean isPlaying() {
        return (mediaPlayer != null) && (playState == STATE_PLAYING);
    }

    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    public void pause() {
        if (playerHandler != null) {
            // targetState is set before posting, so a prepare already in progress sees the pause
            // in onPrepared.
            targetState = STATE_PAUSED;
            playerHandler.obtainMessage(MSG_PAUSE).sendToTarget();
        }
    }

    /**
     * Returns 0 unless a player exists and both the actual and the requested state are playing.
     * Exceptions from the player are logged and also give 0.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        if ((mediaPlayer != null) && (playState == STATE_PLAYING) && (targetState == STATE_PLAYING)) {
            try {
                synchronized (mediaPlayer) {
                    currentPosition = mediaPlayer.getCurrentPosition();
                }
            } catch (Exception e) {
                Log.e("TextureViewPlayer", "getCurrentPosition() e = " + e);
            }

        }
        return currentPosition;
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Returns 0 under the same conditions as getCurrentPosition.
     */
    public int getDuration() {
        int duration = 0;
        if ((mediaPlayer != null) && (playState == STATE_PLAYING) && (targetState == STATE_PLAYING)) {
            try {
                synchronized (mediaPlayer) {
                    duration = mediaPlayer.getDuration();
                }
            } catch (Exception e) {
                Log.e("TextureViewPlayer", "getDuration() e = " + e);
            }
        }
        return duration;
    }
}
