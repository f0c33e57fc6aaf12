/*
 * Checks a frame queue's video backlog every five seconds on one background looper shared by all
 * watchdogs, and trims the queue when the backlog grows too long. attach must run before start or
 * stop, because it creates the handler they use. start posts a message that runs a check at once,
 * and each check posts the next one until stop removes it. The drop level set by the last check is
 * kept, and the queue also uses it when it calls applyDropStrategy directly.
 */
package com.jalvebex.miroro.record.rtmp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.LogUtils;

public class PacketWatchDog {

    private static final HandlerThread watchDogThread = new HandlerThread("RtmpWatchDogHandlerThread");
    static {
        watchDogThread.start();
    }
    private RtmpFrameQueue worker;
    private WeakHandler handler;

    private final String TAG = "RtmpWorker";
    private final int MSG_CHECK = 1;
    private final int MSG_STOP = 2;
    /**
     * Same value as MSG_CHECK, so the message posted by start is handled as a check.
     */
    private final int MSG_START = 1;

    private final int CHECK_INTERVAL_MS = 5000;
    private final int LOW_BACKLOG_THRESHOLD = 72;
    private final int HIGH_BACKLOG_THRESHOLD = LOW_BACKLOG_THRESHOLD * 10;

    private int dropLevel = 1;

    public void attach(RtmpFrameQueue worker){
        this.worker = worker;
        handler = new WeakHandler(watchDogThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_CHECK) {
                    LogUtils.debug(TAG, "视频积压包 ==> " + worker.getVideoCount() + "; 音频积压包 ==> " + worker.getAudioCount());
                    // Example: 800 queued video frames exceed 720 and clear the whole queue, 100
                    // exceed only 72 and trim to the latest key frame, and 72 or fewer leave both
                    // the queue and the level as they are.
                    if (worker.getVideoCount() > HIGH_BACKLOG_THRESHOLD) {
                        dropLevel = 2;
                        applyDropStrategy();
                    } else if (worker.getVideoCount() > LOW_BACKLOG_THRESHOLD) {
                        dropLevel = 1;
                        applyDropStrategy();
                    }
                    handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_INTERVAL_MS);
                }
                return true;
            }
        });
    }

    public void start() {
        handler.removeMessages(MSG_CHECK);
        handler.sendEmptyMessage(MSG_START);
    }

    public void stop() {
        handler.removeMessages(MSG_CHECK);
    }

    public void applyDropStrategy() {
        switch (dropLevel) {
            case 1:
                LogUtils.debug(TAG, "执行关键帧丢包策略");
                worker.dropFrames(worker.getPendingCount() - 1);
                break;
            case 2:
                LogUtils.debug(TAG, "执行全部丢包");
                worker.dropAllFrames();
                break;
            default:
                break;
        }
    }
}
