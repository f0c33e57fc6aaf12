/*
 * Measures stream pull quality for one playback and reports it to the action tracker of
 * AnalyticsRegistry. The player's IQos callbacks drive it: onStart records the base time, ready
 * reports the time to ready, buffering start and end pairs give the first-frame time and the stall
 * count and duration, and play and pause add up the playing time. onEnd sends these totals through
 * one of three tracker calls, chosen by stall count. All times come from SystemClock.uptimeMillis,
 * which leaves out time spent in deep sleep.
 */
package com.meldavel.drarero.live.toolkit.a;

import android.os.SystemClock;

import com.meldavel.drarero.live.KasConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.StringUtils;
import tv.danmaku.ijk.media.player.qos.IQos;
import tv.danmaku.ijk.media.player.qos.PullEndBean;
import tv.danmaku.ijk.media.player.qos.PullFailBean;
import tv.danmaku.ijk.media.player.qos.PullProcessBean;
import tv.danmaku.ijk.media.player.qos.PullStartBean;

public class PullQosReporter extends IQos {
    private long startMillis = 0;
    private String roomTag = null;

    /**
     * -1 means not yet measured. bufferring_end relies on this value to recognise the first
     * buffering end.
     */
    private long firstFrameMillis = -1;
    private long readyMillis = -1;

    private long bufferStartMillis = 0;
    private int bufferCount = 0;
    private long bufferTotalMillis = 0;
    private long playMillis = 0;
    private long playStartMillis = 0;
    private String streamKey;
    private String encodedInfo;

    /**
     * Besides the stream key and tag, only the error text is kept, URL-encoded as UTF-8. When that
     * text is empty, encodedInfo stays null and null is what gets reported.
     */
    public PullQosReporter(String streamKey, String source, String tag, String error, String extra1, String uid) {
        this.streamKey = streamKey;
        this.roomTag = tag;
        if (!StringUtils.isEmpty(error)) {
            try {
                encodedInfo = URLEncoder.encode(error, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void create(String pullUrl) {
    }

    @Override
    public void ready() {
        // The time is measured from onStart, and a negative difference is stored as -1.
        readyMillis = SystemClock.uptimeMillis() - startMillis;
        if (readyMillis < 0) {
            readyMillis = -1;
        }

        AnalyticsRegistry.getInstance().getActionTracker().trackDuration(readyMillis);
    }

    @Override
    public void onFail(PullFailBean pullFailBean) {
    }

    @Override
    public void onProcess(PullProcessBean pullProcessBean) {
    }

    @Override
    public void bufferring_start() {
        bufferStartMillis = SystemClock.uptimeMillis();
    }

    @Override
    public void bufferring_end() {
        if (firstFrameMillis == -1) {
            // Example: start at 10000 and ready 800 ms later. A buffer starting at 13500 begins
            // after 12800 (ready plus 2 s), so first frame takes 800 and this buffer counts as a
            // stall. A buffer from 10500 to 11200 would instead set first frame to 1200 and would
            // not be counted.
            if (bufferStartMillis == 0 || bufferStartMillis > readyMillis + startMillis + 2000) {
                firstFrameMillis = readyMillis;
            }
        }
        if (firstFrameMillis == -1) {
            firstFrameMillis = SystemClock.uptimeMillis() - startMillis;
        } else if (bufferStartMillis > 0) {
            long diff = SystemClock.uptimeMillis() - bufferStartMillis;
            if (diff > 0) {
                bufferCount++;
                bufferTotalMillis += diff;
            }
        }
        // Cleared so that an end without a fresh start does not count a stall again.
        bufferStartMillis = 0;
    }

    @Override
    public void play() {
        playStartMillis = SystemClock.uptimeMillis();
    }

    @Override
    public void pause() {
        // A pause without a preceding play adds nothing.
        if (playStartMillis == 0) {
            return;
        }
        long diff = SystemClock.uptimeMillis() - playStartMillis;
        if (diff > 0) {
            playMillis += diff;
        }
        playStartMillis = 0;
    }

    @Override
    public void onEnd(PullEndBean pullEndBean) {
        // 10 or more stalls go to trackStepFailure, 5 to 9 go to trackStepEnd, 1 to 4 go to
        // trackStep, and no stalls sends nothing. Times are sent as whole seconds, so 95400 ms
        // becomes "95".
        if (bufferCount >= 10) {
            AnalyticsRegistry.getInstance().getActionTracker()
                    .trackStepFailure(Long.toString(playMillis / 1000), Integer.toString(bufferCount), Long.toString(bufferTotalMillis / 1000), streamKey, roomTag, encodedInfo, KasConfigManager.getInstance().getNetworkTypeCode());
        } else if (bufferCount >= 5) {
            AnalyticsRegistry.getInstance().getActionTracker()
                    .trackStepEnd(Long.toString(playMillis / 1000), Integer.toString(bufferCount), Long.toString(bufferTotalMillis / 1000), streamKey, roomTag, encodedInfo, KasConfigManager.getInstance().getNetworkTypeCode());
        } else if (bufferCount >= 1) {
            AnalyticsRegistry.getInstance().getActionTracker()
                    .trackStep(Long.toString(playMillis / 1000), Integer.toString(bufferCount), Long.toString(bufferTotalMillis / 1000), streamKey, roomTag, encodedInfo, KasConfigManager.getInstance().getNetworkTypeCode());
        }
    }

    @Override
    public void onStart(PullStartBean pullStartBean) {
        startMillis = SystemClock.uptimeMillis();
    }
}
