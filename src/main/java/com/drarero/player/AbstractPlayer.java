/*
 * Holds the state that every player engine shares: the source Uri, the cached video size, the
 * prepared, stopped, paused and finished flags, a pending seek, the live flag, the listener,
 * display and surface targets, and a QoS reporter with its pull beans. Subclasses implement
 * transport and statistics, and they update these fields from their own callbacks. setDataSource
 * clears this state, so setLive and seekTo must come after it. reset drops the listener before it
 * calls releaseAsync.
 */
package com.drarero.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.File;

import tv.danmaku.ijk.media.player.qos.IQos;
import tv.danmaku.ijk.media.player.qos.PullEndBean;
import tv.danmaku.ijk.media.player.qos.PullFailBean;
import tv.danmaku.ijk.media.player.qos.PullProcessBean;
import tv.danmaku.ijk.media.player.qos.PullStartBean;

abstract public class AbstractPlayer {
    private final String tag = "Player_Base";

    protected Uri uri = null;

    /**
     * 0 means the size is not known yet; resetState clears both values for each new source.
     */
    protected int videoWidth = 0;
    protected int videoHeight = 0;


    protected boolean prepared = false;
    /**
     * A player starts out stopped and not prepared. IjkPlayer reports paused and stopped only once
     * the player is prepared.
     */
    protected boolean stopped = true;
    protected boolean paused = false;
    /**
     * Set when an on-demand video plays to its end; cleared by a new source or a new start.
     */
    protected boolean finished = false;
    /**
     * Pending seek in milliseconds, kept while no prepared player can take it.
     */
    protected int seekPosition = 0;
    protected int duration = 0;

    /**
     * false means on-demand; every setDataSource clears it back to false.
     */
    protected boolean live = false;

    protected PlayerListener listener = null;

    /**
     * Typed as Object so that an engine can accept its own holder type; IjkPlayer casts it to
     * SurfaceHolder.
     */
    protected Object display = null;

    protected Surface surface = null;

    //qos统计，放在基类了
    protected IQos qos = null;

    protected boolean useMediaCodec = true;

    protected Context context = null;

    //Qos相关
    protected PullStartBean pullStart;
    protected PullFailBean pullFail;
    protected PullProcessBean pullProcess;
    protected PullEndBean pullEnd;

    public PullStartBean getPullStart() {
        return pullStart;
    }

    public void setPullStart(PullStartBean pullStart)
    {
        this.pullStart = pullStart;
    }

    public PullFailBean getPullFail() {
        return pullFail;
    }

    public void setPullFail(PullFailBean pullFail) {
        this.pullFail = pullFail;
    }

    public PullProcessBean getPullProcess() {
        return pullProcess;
    }

    public void setPullProcess(PullProcessBean pullProcess) {
        this.pullProcess = pullProcess;
    }

    public PullEndBean getPullEnd() {
        return pullEnd;
    }

    public void setPullEnd(PullEndBean pullEnd) {
        this.pullEnd = pullEnd;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDataSource(Uri path) {
        // State is reset before the null check, so passing null still clears the previous source
        // and flags.
        resetState();

        if (path == null)
            return;

        if (path.toString().startsWith("/")) {
            uri = Uri.fromFile(new File(path.toString()));

        } else
            uri = path;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isVod() {
        return !live;
    }

    public void setUseMediaCodec(boolean use) {
        this.useMediaCodec = use;
    }

    /**
     * Leaves listener, display, surface, qos, context and useMediaCodec untouched, so these
     * survive a change of source.
     */
    private void resetState() {

        uri = null;
        videoWidth = 0;
        videoHeight = 0;
        prepared = false;
        stopped = true;
        paused = false;
        finished = false;
        seekPosition = 0;
        duration = 0;
        live = false;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setDisplay(Object holder) {
        display = holder;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public int getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The listener is dropped first, so events that are still queued produce no callbacks; the
     * subclass then releases without waiting.
     */
    public void reset() {
        listener = null;
        prepared = false;
        stopped = true;
        paused = false;

        releaseAsync();
    }

    /**
     * Ends the session only once: qos is nulled after onEnd, so later notify calls do nothing
     * until setQos is called again.
     */
    public void notifyEnd(PullEndBean stop) {
        if (qos != null) {
            qos.onEnd(stop);
            qos = null;
        }
    }

    public void setQos(IQos qos) {
        // An existing reporter is ended with a null end bean before it is replaced, so the old
        // session closes before the new one begins.
        if (this.qos != null) {
            notifyEnd(null);
        }

        this.qos = qos;
    }

    public void notifyPlay() {
        if (qos != null) {
            qos.play();
        }
    }

    public void notifyPause() {
        if (qos != null) {
            qos.pause();
        }
    }

    public void notifyStart(PullStartBean start) {
        if (qos != null) {
            qos.onStart(start);
        }
    }

    public void notifyReady() {
        if (qos != null) {
            qos.ready();
        }
    }

    public void notifyBufferingStart() {
        if (qos != null) {
            qos.bufferring_start();
        }
    }

    public void notifyBufferingEnd() {
        if (qos != null) {
            qos.bufferring_end();
        }
    }

    /**
     * Returns null unless an engine overrides it.
     */
    public String getDebugInfo() {
        return null;
    }

    public abstract void setViewport(int width, int height, int dock, int precents);

    public abstract void seekTo(int ms);

    public abstract void prepare();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    protected abstract void releaseAsync();

    public abstract boolean isPlaying();

    public abstract boolean isPaused();

    public abstract boolean isStopped();

    public abstract boolean isPrepared();

    public abstract int getCurrentPosition();

    /**
     * -1 means the engine has no track selection; IjkPlayer reports buffering start only when this
     * value is below 100.
     */
    public int getSelectedTrack() {
        return -1;
    }

    /**
     * QoS statistics; IjkPlayer returns 0 for each of them while no player exists.
     */
    public abstract long getReadSize();

    public abstract long getRenderFrameCount();

    public abstract long getPtsDiff();

    public abstract long getRenderDelay();

    public abstract long getBufferingCount();

    public abstract long getBufferingCost();

    public abstract long getDownBandwidth();

    public abstract long getVideoBitrate();

    public abstract long getAudioBitrate();
}
