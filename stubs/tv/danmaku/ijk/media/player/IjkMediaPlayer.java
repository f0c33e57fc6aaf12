// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (a patched native build with
// extra QoS getters, not served by any registry). No native code: a plain player over a clock.
// It takes a data source, reports prepared and the video size shortly after prepareAsync, a full
// buffer, the first rendered frame on start, the position from the clock while playing, and
// completion at the end of the duration. A source the app plays as live (its player wrapper, the
// listener here, says so through AbstractPlayer.setLive) has no duration and no completion, whatever
// its scheme; other sources last DEFAULT_DURATION_MS unless the url carries a "duration" (ms) query parameter.
// Events arrive on the looper of the thread that created the player (the main looper otherwise).
// The QoS getters report values derived from the clock and the fixed nominal bitrates below.
package tv.danmaku.ijk.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.drarero.player.AbstractPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int IJK_LOG_DEBUG = 3;

    public static final long DEFAULT_DURATION_MS = 15000;
    public static final int VIDEO_WIDTH = 640;
    public static final int VIDEO_HEIGHT = 360;
    private static final long PREPARE_DELAY_MS = 100;
    private static final long VIDEO_BITRATE = 800000;
    private static final long AUDIO_BITRATE = 64000;
    private static final int FRAME_RATE = 25;

    private final Handler handler;
    private final Map<String, Long> playerOptions = new HashMap<>();
    private String dataSource;
    private long duration;
    private boolean prepared;
    private boolean playing;
    private boolean renderingStarted;
    private long positionBase;
    private long playStartUptime;
    private long playedMs;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            if (playing && duration > 0 && getCurrentPosition() >= duration) {
                pauseClock();
                positionBase = duration;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
    }

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
        if (category == OPT_CATEGORY_PLAYER) {
            playerOptions.put(name, value);
        }
    }

    public void setOption(int category, String name, String value) {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.length() == 0) {
            throw new IOException("empty data source");
        }
        dataSource = path;
        Uri uri = Uri.parse(path);
        if (onCompletionListener instanceof AbstractPlayer && !((AbstractPlayer) onCompletionListener).isVod()) {
            duration = 0;
        } else {
            duration = DEFAULT_DURATION_MS;
            String given = uri.isHierarchical() ? uri.getQueryParameter("duration") : null;
            if (given != null) {
                try {
                    duration = Long.parseLong(given);
                } catch (NumberFormatException ignored) {
                }
            }
        }
    }

    @Override
    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("no data source");
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dataSource == null) {
                    return;
                }
                prepared = true;
                if (onVideoSizeChangedListener != null) {
                    onVideoSizeChangedListener.onVideoSizeChanged(IjkMediaPlayer.this, VIDEO_WIDTH, VIDEO_HEIGHT, 1, 1);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                Long startOnPrepared = playerOptions.get("start-on-prepared");
                if (startOnPrepared == null || startOnPrepared != 0) {
                    start();
                }
            }
        }, PREPARE_DELAY_MS);
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && positionBase >= duration) {
            positionBase = 0;
        }
        playing = true;
        playStartUptime = SystemClock.uptimeMillis();
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
        if (duration > 0) {
            handler.postDelayed(completionCheck, duration - positionBase);
        }
    }

    private void pauseClock() {
        if (playing) {
            long elapsed = SystemClock.uptimeMillis() - playStartUptime;
            positionBase += elapsed;
            playedMs += elapsed;
            playing = false;
        }
        handler.removeCallbacks(completionCheck);
    }

    @Override
    public void pause() {
        pauseClock();
    }

    @Override
    public void stop() {
        pauseClock();
        prepared = false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public int getVideoWidth() {
        return prepared ? VIDEO_WIDTH : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? VIDEO_HEIGHT : 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekTo(long msec) {
        boolean wasPlaying = playing;
        pauseClock();
        positionBase = duration > 0 ? Math.max(0, Math.min(msec, duration)) : Math.max(0, msec);
        if (wasPlaying) {
            start();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        long position = positionBase + (playing ? SystemClock.uptimeMillis() - playStartUptime : 0);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        duration = 0;
        prepared = false;
        playing = false;
        renderingStarted = false;
        positionBase = 0;
        playedMs = 0;
    }

    private long playedMillis() {
        return playedMs + (playing ? SystemClock.uptimeMillis() - playStartUptime : 0);
    }

    public long getReadSize() {
        return playedMillis() * (VIDEO_BITRATE + AUDIO_BITRATE) / 8 / 1000;
    }

    public long getRenderFrameCnt() {
        return playedMillis() * FRAME_RATE / 1000;
    }

    public long getPtsDiff() {
        return 0;
    }

    public long getRenderDelay() {
        return 0;
    }

    public long getBufferingCnt() {
        return 0;
    }

    public long getBufferingCost() {
        return 0;
    }

    public long getDownBandwidth() {
        return prepared ? VIDEO_BITRATE + AUDIO_BITRATE : 0;
    }

    public long getVideoBitrate() {
        return prepared ? VIDEO_BITRATE : 0;
    }

    public long getAudiaBitrate() {
        return prepared ? AUDIO_BITRATE : 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
