/*
 * Collects playback statistics into one pipe-separated text buffer and uploads it in batches.
 * start() runs two loops: a single-thread scheduler that appends a network record and flushes, and
 * a Handler that samples speed and traffic into static fields the records read, rescheduling
 * itself through computeDelay. updateHeader sets the prefix of every record and the threshold
 * computeDelay uses, so call it before records are appended.
 */
package com.meldavel.drarero.live.utils.stats;

import com.meldavel.drarero.live.utils.SpeedTester;
import com.meldavel.drarero.live.utils.TrafficMonitor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.miroro.zues.utils.TimeUtils;

/**
 * log upload task manager
 *
 */
public class StatsReporter {
    /**
     * Written by the handler loop and read by the scheduler thread; both stay -1 until the first
     * sample.
     */
    private static volatile int networkState = -1;
    private static volatile int bandwidth = -1;
    /**
     * Static, so it is shared by all instances; unknown resolutions keep the previous value, which
     * is 0 at first.
     */
    private static int resolutionThreshold = 0;
    private static String networkName;
    private StringBuffer buffer;
    private ReportHandler handler;
    private ScheduledExecutorService scheduler;
    private StringBuilder header;
    private SpeedTester monitor;

    public StatsReporter(Context context) {
        // network type name, e.g. "WIFI"
        networkName = com.netease.network.NetworkHelper.getConnectivityType(context);
    }

    /**
     * Builds a prefix such as head|<server time>_<name>_<coins>|720P|; it reads LoginManager's
     * current user, so a user must be logged in.
     */
    public void updateHeader(String name, String resolution) {
        header = new StringBuilder();
        header.append(ReportKeys.KEY_HEAD).append('|')
                .append(TimeUtils.currentServerTime() ).append('_').append(name)
                .append('_').append(LoginManager.getInstance().getUser().coins)
                .append('|').append(resolution).append('|');
        switch (resolution) {
            case "360P":
                resolutionThreshold = 90;
                break;
            case "480P":
                resolutionThreshold = 150;
                break;
            case "720P":
                resolutionThreshold = 270;
                break;
            default:
                break;
        }
    }

    public void refreshNetworkName(Context context) {
        networkName = com.netease.network.NetworkHelper.getConnectivityType(context);
    }

    /**
     * Pauses without uploading the buffer; the handler is kept so a later start() reuses it.
     */
    public void stop() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public void start() {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1);
            // Fixed delay: each run starts 5 s after the previous one ends.
            scheduler.scheduleWithFixedDelay(new ReportTask(), 5000, 5000, TimeUnit.MILLISECONDS);
        }
        if (monitor == null) {
            monitor = new SpeedTester();
        }

        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so start() must run on a thread
            // that has one.
            handler = new ReportHandler(monitor);
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * An absent or empty buffer sends nothing; otherwise the whole buffer becomes one request's
     * info_content value and is then cleared.
     */
    private void flush() {
        if (buffer != null && buffer.length() != 0) {
            HttpManager.getInstance().reportPlayActive("type", 7, ReportKeys.KEY_INFO_CONTENT, buffer.toString());
            buffer.setLength(0);
        }
    }

    /**
     * Stops the scheduler first so no record lands after the final flush, then drops pending
     * handler messages and stops the speed test.
     */
    public void release() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        flush();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (monitor != null) {
            monitor.stopTest();
        }
    }

    /**
     * Each record is the header plus one segment, joined to earlier records by '|': null adds
     * net|state|bandwidth|network name, e.g. net|60|300|WIFI; the two info types add their two
     * numbers; other types add only the header.
     */
    public synchronized void appendRecord(Object data) {
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        if (buffer.length() != 0) {
            buffer.append('|');
        }
        buffer.append(header);

        if (data == null) {
            buffer.append(ReportKeys.KEY_NET).append('|')
                    .append(networkState).append('|')
                    .append(bandwidth).append('|')
                    .append(networkName);
        } else if (data instanceof BufferingInfo) {
            BufferingInfo bufferingInfo = (BufferingInfo) data;
            buffer.append(ReportKeys.KEY_BUFFERING).append('|')
                    .append(bufferingInfo.getBufferCount()).append('|')
                    .append(bufferingInfo.getBufferDuration());
        } else if (data instanceof RenderInfo) {
            RenderInfo renderInfo = (RenderInfo) data;
            buffer.append(ReportKeys.KEY_RENDER).append('|')
                    .append(renderInfo.getRenderTime()).append('|')
                    .append(renderInfo.getRenderCost());
        }
    }

    /**
     * Each message 0 starts a speed test whose callback stores networkState, samples bandwidth,
     * then posts the next message 0, looping until the message is removed.
     */
    private static class ReportHandler extends Handler {
        private static int maxLevel = 55;
        private SpeedTester levelMonitor;
        private TrafficMonitor bandwidthMeter;

        ReportHandler(SpeedTester monitor) {
            levelMonitor = monitor;
            bandwidthMeter = new TrafficMonitor();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (levelMonitor != null) {
                levelMonitor.start(new SpeedTester.SpeedCallback() {
                    @Override
                    public void onSpeed(int speed) {
                        networkState = speed;
                    }
                });
            }

            if (bandwidthMeter != null) {
                bandwidth = bandwidthMeter.getSpeed();
            }
            sendEmptyMessageDelayed(0, computeDelay(networkState, bandwidth));

        }

        /**
         * Speed above maxLevel and bandwidth above the threshold give 4 s, one of the two gives 9
         * s, and neither gives 14 s; at 480P (threshold 150), speed 60 and bandwidth 200 give 4000
         * ms, and the initial -1 values give 14000 ms.
         */
        private int computeDelay(int networkState, int bandwidth) {

            int delay = maxLevel < networkState ? (resolutionThreshold < bandwidth ? 4 : 9) * 1000
                    : (resolutionThreshold < bandwidth ? 9 : 14) * 1000;

            // Off WIFI the floor is 1000/bandwidth, or 14 s at zero bandwidth; 1000/200 = 5 leaves
            // 4000 unchanged.
            if (!networkName.equals("WIFI")) {
                delay = Math.max(delay, bandwidth != 0 ? 1000 / bandwidth : 14 * 1000);
            }
            return delay;
        }
    }

    private class ReportTask implements Runnable {
        @Override
        public void run() {
            appendRecord(null);
            flush();
        }
    }


}
