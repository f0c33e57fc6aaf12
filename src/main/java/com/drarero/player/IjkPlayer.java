/*
 * Drives an IjkMediaPlayer through two message queues. Public calls such as prepare, start, pause,
 * stop and release only post commands to a work handler on one HandlerThread that all instances
 * share, and the player is built, configured and controlled on that thread. The player's listener
 * callbacks update the inherited state fields and post numbered events to a handler on the main
 * looper. That handler turns them into PlayerListener calls and error codes, and it delays some
 * events so they can be cancelled. prepare must run first, after setContext and setDataSource,
 * because it creates both handlers; until then the other commands are ignored.
 */
package com.drarero.player;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPlayer extends AbstractPlayer implements
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    private final String tag = "Player_Ijk";

    private IMediaPlayer mediaPlayer = null;

    /**
     * Commands for workHandler; they run in the order posted on playerThread, so an open finishes
     * before a later play or stop is handled.
     */
    private static final int MSG_OPEN = 2;
    private static final int MSG_PLAY = 4;
    private static final int MSG_STOP = 6;
    private static final int MSG_PAUSE = 8;
    private static final int MSG_RELEASE = 10;


    /**
     * infoDelayMs holds back a buffering-start report so that a quick end of buffering can cancel
     * it. errorDelayMs both delays a generic error report and spaces out its repeats.
     */
    private final int infoDelayMs = 2000;
    private final int errorDelayMs = 5000;

    /**
     * Event code that is sent at once when buffering info arrives; it differs from every other
     * case in the callback switch.
     */
    private final int renderStartWhat = 0x8001;

    /**
     * Main-looper handler built by each prepare; it is null before the first prepare and after a
     * release.
     */
    private WeakHandler callbackHandler;

    /**
     * One thread serves every IjkPlayer instance, so the commands of all players run one at a time
     * on it. It is started once, when the class loads.
     */
    private static final HandlerThread playerThread = new HandlerThread("IjkHandlerThread");
    private WeakHandler workHandler;

    static {
        playerThread.start();
    }

    @Override
    public void prepare() {
        // The cached size is cleared first so the getters query the new player; this happens even
        // when uri is null and nothing else is done.
        videoWidth = 0;
        videoHeight = 0;
        if (uri == null) {
            return;
        }

        // The player is not prepared until onPrepared fires for this open; until then the getters
        // return defaults and seekTo only stores the position.
        prepared = false;
        // 回调到主线程的播放器事件
        callbackHandler = new WeakHandler(context.getMainLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // -1010 and 200 become ERROR_TIMEOUT, and 1 and 100 become ERROR_RETRY;
                        // all four are also sent to the action tracker with their raw code. Each
                        // branch checks listener, because reset clears it while events may still
                        // be queued.
                        switch (msg.what) {
                            case -1010:
                                if (listener != null) {
                                    listener.onError(PlayerErrorCodes.ERROR_TIMEOUT);
                                }
                                AnalyticsRegistry.getInstance().getActionTracker().trackLevel(msg.what);
                                break;
                            case 1:
                                if (listener != null) {
                                    listener.onError(PlayerErrorCodes.ERROR_RETRY);
                                }
                                AnalyticsRegistry.getInstance().getActionTracker().trackLevel(msg.what);
                                break;
                            case 3:
                                if (listener != null) {
                                    listener.onPlaying();
                                }
                                break;
                            case 100:
                                if (listener != null) {
                                    listener.onError(PlayerErrorCodes.ERROR_RETRY);
                                }
                                AnalyticsRegistry.getInstance().getActionTracker().trackLevel(msg.what);
                                break;
                            case 200:
                                if (listener != null) {
                                    listener.onError(PlayerErrorCodes.ERROR_TIMEOUT);
                                }
                                AnalyticsRegistry.getInstance().getActionTracker().trackLevel(msg.what);
                                break;
                            case 500:
                                // 重复提示，直到被移除
                                if (listener != null) {
                                    // The event reposts itself before reporting, so ERROR_RETRY
                                    // repeats every errorDelayMs (5 s). It stops when onInfo
                                    // removes code 500 on info 3 or 10001, when a release clears
                                    // the queue, or once listener is null.
                                    callbackHandler.sendEmptyMessageDelayed(500, errorDelayMs);
                                    listener.onError(PlayerErrorCodes.ERROR_RETRY);
                                }
                                break;
                            case renderStartWhat:
                                if (listener != null) {
                                    listener.onBufferingDetected();
                                }
                                break;
                            case 701:
                                // 701 arrives only after infoDelayMs with no 702 in between.
                                // getSelectedTrack returns -1 here, so the check passes unless a
                                // subclass overrides it.
                                if (listener != null && getSelectedTrack() < 100) {
                                    listener.onBufferingStart();
                                }
                                break;
                            case 702:
                                if (listener != null) {
                                    listener.onBufferingEnd();
                                }
                                break;
                            case 703:
                                if (listener != null) {
                                    listener.onBufferingUpdate(msg.arg1);
                                }
                                break;
                            case 903:
                                if (listener != null) {
                                    listener.onVideoSizeChanged();
                                }
                                break;
                            case 904:
                                if (listener != null) {
                                    listener.onPrepared();
                                }
                                break;
                            case 905:
                                if (listener != null) {
                                    listener.onCompletion();
                                }
                                break;
                        }

                        return false;
                    }
                }
        );

        // events pins the callback handler of this prepare, so that a release queued through this
        // work handler can tell whether a newer prepare has replaced callbackHandler since.
        final WeakHandler events = callbackHandler;
        workHandler = new WeakHandler(playerThread.getLooper(),
                new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_OPEN:
                                openPlayer();
                                break;
                            case MSG_PLAY:
                                startPlayer();
                                break;
                            case MSG_STOP:
                                stopPlayer();
                                break;
                            case MSG_PAUSE:
                                pausePlayer();
                                break;
                            case MSG_RELEASE:
                                // With matching handlers, releasePlayer clears both queues and
                                // nulls workHandler, after which start, pause, stop and release
                                // are ignored until the next prepare.
                                if (events == callbackHandler) {
                                    releasePlayer();
                                } else {
                                    // A later prepare owns the current handlers; the next open
                                    // resets the player, so only this queue is cleared.
                                    events.removeCallbacksAndMessages(null);
                                }
                                break;
                        }
                        return true;
                    }
                }
        );

        // start has an effect only once onPrepared has set prepared, so a start handled before
        // that is dropped, not deferred.
        workHandler.sendEmptyMessage(MSG_OPEN);
    }

    @Override
    public void start() {
        // Each command is dropped when prepare has not run yet or when a release has nulled
        // workHandler.
        if (workHandler != null)
            workHandler.sendEmptyMessage(MSG_PLAY);
    }

    @Override
    public void pause() {
        if (workHandler != null)
            workHandler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void stop() {
        if (workHandler != null)
            workHandler.sendEmptyMessage(MSG_STOP);
    }

    @Override
    protected void releaseAsync() {
        if (workHandler != null)
            workHandler.sendEmptyMessage(MSG_RELEASE);
    }


    @Override
    public void setSurface(Surface surface) {
        // Applied at once to an existing player, and also stored in the base class so that the
        // next openPlayer applies it again.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }

        super.setSurface(surface);
    }

    @Override
    public void setDisplay(Object holder) {
        // holder must be a SurfaceHolder; a failed cast or call is printed and ignored, but the
        // holder is still stored.
        if (mediaPlayer != null)
            try {
                mediaPlayer.setDisplay((SurfaceHolder) holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        super.setDisplay(holder);
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 until onPrepared, and again after a release nulls the player.
        if (mediaPlayer != null && prepared) {
            return (int) mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public int getSelectedTrack() {
        return super.getSelectedTrack();
    }

    private void openPlayer() {
        try {
            // The player object is built once and reused across opens, so listeners are attached
            // only when it is created.
            if (mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
                if (mediaPlayer == null) {
                    onError(mediaPlayer, 0, 0);
                    return;
                }

                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnInfoListener(this);
            }

            if (mediaPlayer != null) {
                // reset comes before the options so that each open configures the player from
                // scratch. start-on-prepared is 0, so playback waits for an explicit start after
                // onPrepared.
                mediaPlayer.reset();

                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", useMediaCodec ? 1 : 0);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);

                //缓存
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 20);
                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "first-high-water-mark-ms", 100);

                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1000);

                ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200 * 1024);//200k

                // display takes precedence, and surface is used only when no display holder is
                // set. Both calls go through the overrides, which apply the target to mediaPlayer.
                if (display != null) {
                    setDisplay(display);//显示
                } else if (surface != null) {
                    setSurface(surface);
                }

                // A failed data source is reported as error 0, which onError turns into a delayed,
                // repeating ERROR_RETRY followed by a stop.
                if (!configureDataSource(mediaPlayer, uri)) {
                    onError(mediaPlayer, 0, 0);
                    return;
                }

                mediaPlayer.setScreenOnWhilePlaying(true);
                // prepareAsync returns at once; the result arrives through the listeners attached
                // at creation.
                mediaPlayer.prepareAsync();
            }
        } catch (Exception ex) {
            // Exceptions and a missing native library both go through onError with code 0, the
            // same way as a failed data source.
            onError(mediaPlayer, 0, 0);
        } catch (UnsatisfiedLinkError linkEx) {
            onError(mediaPlayer, 0, 0);
        }
    }

    private void startPlayer() {
        // Ignored until the player is prepared. If start throws IllegalStateException, the
        // finished, stopped and paused flags stay unchanged.
        if (mediaPlayer != null && prepared) {
            try {
                mediaPlayer.start();
            } catch (IllegalStateException ex) {
                return;
            }

            finished = false;

            stopped = false;
            paused = false;
        }
    }

    private void pausePlayer() {
        // Pause needs a prepared player, unlike stopPlayer, which needs only a player.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            stopped = true;
            paused = false;
        }
    }

    /**
     * Both queues are cleared first, so no queued command or event runs after this; a later
     * prepare builds new handlers. mediaPlayer is nulled before it is stopped, reset and released,
     * so the getters return their defaults at once and the next open builds a new player.
     */
    private void releasePlayer() {

        if (callbackHandler != null) {
            callbackHandler.removeCallbacksAndMessages(null);
            callbackHandler = null;
        }

        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }

        if (mediaPlayer != null) {
            IMediaPlayer media = mediaPlayer;
            mediaPlayer = null;

            if (media.isPlaying())
                media.stop();

            media.reset();
            media.release();
        }
    }

    /**
     * Any exception from setDataSource becomes false, and openPlayer then reports error 0.
     */
    private boolean configureDataSource(IMediaPlayer mp, Uri uri) {
        try {
            mp.setDataSource(uri.toString());
        } catch (Exception ex) {
            return false;
        }
        return true;
    }


    /**
     * Before preparation the position is kept and onPrepared seeks there. For example,
     * seekTo(30000) before prepare stores 30000, and onPrepared then seeks the player to 30000 and
     * clears the stored value.
     */
    public void seekTo(int ms) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(ms);
        } else
            seekPosition = ms;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null && prepared)
            return mediaPlayer.isPlaying();

        return false;
    }

    @Override
    public boolean isPaused() {
        if (mediaPlayer != null && prepared)
            return paused;

        return false;
    }

    /**
     * Returns false before onPrepared, even though the base field stopped starts out true.
     */
    @Override
    public boolean isStopped() {
        if (mediaPlayer != null && prepared)
            return stopped;

        return false;
    }

    @Override
    public boolean isPrepared() {
        if (mediaPlayer != null)
            return prepared;

        return false;
    }

    @Override
    public int getVideoWidth() {
        // Read lazily from the player while the cached value is 0; onVideoSizeChanged fills the
        // cache directly.
        if (videoWidth == 0 && mediaPlayer != null) {
            videoWidth = mediaPlayer.getVideoWidth();
        }

        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (videoHeight == 0 && mediaPlayer != null) {
            videoHeight = mediaPlayer.getVideoHeight();
        }

        return videoHeight;
    }

    /**
     * Viewport requests have no effect on this player.
     */
    public void setViewport(int width, int height, int dock, int precents) {

    }

    /*
     * 统计信息
     */
    public long getReadSize() {
        // Each statistic reads the IjkMediaPlayer counters and returns 0 while no player exists,
        // such as before the first open or after a release.
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getReadSize();
        }
        return 0;
    }

    public long getRenderFrameCount() {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getRenderFrameCnt();
        }
        return 0;
    }

    public long getPtsDiff() {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getPtsDiff();
        }
        return 0;
    }

    public long getRenderDelay() {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getRenderDelay();
        }
        return 0;
    }

    public long getBufferingCount() {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getBufferingCnt();
            }
        return 0;
    }

    public long getBufferingCost() {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getBufferingCost();
        }
        return 0;
    }

    public long getDownBandwidth() {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getDownBandwidth();
        }
        return 0;
    }

    public long getVideoBitrate() {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getVideoBitrate();
        }
        return 0;
    }

    public long getAudioBitrate() {
        if (mediaPlayer != null && mediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mediaPlayer).getAudiaBitrate();
        }
        return 0;
    }

    public int getDuration() {
        // Returns 0 for live streams and before preparation; duration itself is captured once, in
        // onPrepared.
        if (mediaPlayer != null && prepared && !live)
            return duration;
        else
            return 0;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // The percentage travels in arg1 as event 703 and reaches onBufferingUpdate on the main
        // looper.
        if (callbackHandler != null) {
            Message msg = new Message();
            msg.what = 703;
            msg.arg1 = percent;
            callbackHandler.sendMessage(msg);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        // Clears any pending seek, so a later prepare does not jump back to it.
        seekPosition = 0;
        finished = true;

        if (callbackHandler != null) {
            callbackHandler.sendEmptyMessage(905);
        }
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
        // Codes 100, 1, 200 and -1010 are forwarded at once under their own code. Any other code
        // is tracked right away and schedules event 500 after errorDelayMs: error 0 from
        // openPlayer is tracked as 0, reported as ERROR_RETRY 5 s later, and repeated until
        // cancelled.
        if (callbackHandler != null) {
            if (framework_err == 100
                    || framework_err == 1
                    || framework_err == 200
                    || framework_err == -1010) {
                Message msg = new Message();
                msg.what = framework_err;
                callbackHandler.sendMessage(msg);
            } else {
                callbackHandler.sendEmptyMessageDelayed(500, errorDelayMs);
                AnalyticsRegistry.getInstance().getActionTracker().trackLevel(framework_err);

            }
        }

        // stop is posted even when no callback handler exists; it reaches stopPlayer only while
        // workHandler is set.
        stop();

        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // 701 and 704 report detection at once but hold back buffering start for infoDelayMs,
        // which a 702 cancels. For example, with 701 at 0 s and 702 at 1.5 s, the listener gets
        // onBufferingDetected and onBufferingEnd only. 3 and 10001 cancel a repeating error.
        switch (what) {
            case 3:
                callbackHandler.removeMessages(500);
                callbackHandler.sendEmptyMessage(3);
                break;
            case 701:
            case 704:
                callbackHandler.sendEmptyMessage(renderStartWhat);
                callbackHandler.sendEmptyMessageDelayed(701, infoDelayMs);
                break;
            case 702:
                callbackHandler.removeMessages(701);
                callbackHandler.sendEmptyMessage(702);
                break;
            case 10001:
                callbackHandler.removeMessages(500);
                break;
        }
        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // prepared is set before the pending seek, so that seekTo goes to the player instead of
        // storing the position again.
        prepared = true;
        stopped = false;

        duration = (int) mp.getDuration();

        if (seekPosition > 0) {
            seekTo(seekPosition);
            seekPosition = 0;
        }

        if (callbackHandler != null) {
            callbackHandler.sendEmptyMessage(904);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                                   int sar_num, int sar_den) {
        // The reported size is cached, so the getters need not query the player.
        videoWidth = width;
        videoHeight = height;

        if (callbackHandler != null) {
            callbackHandler.sendEmptyMessage(903);
        }
    }
}
