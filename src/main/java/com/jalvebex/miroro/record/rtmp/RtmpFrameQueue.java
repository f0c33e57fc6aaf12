/*
 * Holds encoded audio and video frames between the encoder side and the RTMP sender, along with
 * the two codec headers, counters and an optional watchdog. Producers call enqueue, the sender
 * calls dequeue and recordSentFrame, and the watchdog reads the backlog counts and calls
 * dropFrames or dropAllFrames; these changes share one lock. Running totals of enqueued frames,
 * sent frames and queue wait time feed the consume methods, and each of those returns the change
 * since its previous call. reset clears all of this for a new session.
 */
package com.jalvebex.miroro.record.rtmp;

import android.media.MediaCodec;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import com.jalvebex.miroro.record.RecordFrame;
import tv.miroro.zues.utils.LogUtils;

public class RtmpFrameQueue {

    public static final int VIDEO_HEADER_READY = 1;
    public static final int AUDIO_HEADER_READY = 1 << 1;
    /**
     * Equals 3; the sender sends headers only when headerFlags equals this exactly.
     */
    public static final int ALL_HEADERS_READY = VIDEO_HEADER_READY | AUDIO_HEADER_READY;

    private RecordFrame audioHeader;
    private RecordFrame videoHeader;
    private volatile Queue<RecordFrame> queue;
    private int headerFlags;
    private String url;

    private PacketWatchDog watchDog;
    private final String TAG = "RtmpWorker";

    private int audioCount;
    private int videoCount;
    /**
     * One-based position of the most recent video key frame, counted from the head; enqueue sets
     * it, and each dequeue or drop lowers it by one.
     */
    private int pendingCount;
    private int audioEnqueued;
    private int videoEnqueued;
    private int audioSent;
    private int videoSent;
    /**
     * Total milliseconds that frames of each kind spent queued, summed at dequeue from each
     * frame's timestampMs.
     */
    private int audioWaitMs;
    private int videoWaitMs;

    private Object lock;

    public RtmpFrameQueue() {
        queue = new LinkedBlockingDeque<>();
        headerFlags = 0;
        audioCount = 0;
        videoCount = 0;
        pendingCount = 0;
        audioEnqueued = 0;
        videoEnqueued = 0;
        audioSent = 0;
        videoSent = 0;
        audioWaitMs = 0;
        videoWaitMs = 0;
        lock = new Object();
        lastVideoSent = 0;
        lastAudioSent = 0;
        lastVideoWaitMs = 0;
        lastAudioWaitMs = 0;
        lastVideoPending = 0;
        lastAudioPending = 0;
    }

    public int getHeaderFlags() {
        return headerFlags;
    }

    public RecordFrame getAudioHeader() {
        return audioHeader;
    }

    public RecordFrame getVideoHeader() {
        return videoHeader;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PacketWatchDog getWatchDog() {
        return watchDog;
    }

    public void setWatchDog(PacketWatchDog watchDog) {
        this.watchDog = watchDog;
        // attach creates the watchdog's handler here, and its start and stop need that handler.
        this.watchDog.attach(this);
    }

    public void setAudioHeader(RecordFrame audioHeader) {
        this.audioHeader = audioHeader;
        // OR-ing the bit means both headers can be set in either order and still reach
        // ALL_HEADERS_READY, and setting one twice changes nothing.
        this.headerFlags |= AUDIO_HEADER_READY;
    }

    public void setVideoHeader(RecordFrame videoHeader) {
        this.videoHeader = videoHeader;
        this.headerFlags |= VIDEO_HEADER_READY;
    }

    // Frame type 0 is video, 1 is audio.
    public void enqueue(RecordFrame frame) {
        synchronized (lock) {
            queue.add(frame);
            if (frame.flags == 0) {
                videoEnqueued++;
                videoCount++;
                // Remember where the latest video key frame sits in the queue.
                if (frame.bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    // Example: if a key frame is added while four frames are already queued, size
                    // is 5, so dropping pendingCount - 1 = 4 frames later leaves that key frame at
                    // the head. Only buffer flags exactly equal to BUFFER_FLAG_KEY_FRAME count.
                    pendingCount = queue.size();
                }
            } else if (frame.flags == 1) {
                audioEnqueued++;
                audioCount++;
            }
        }
    }

    public RecordFrame dequeue() {
        synchronized (lock) {
            if (queue == null || queue.size() == 0) {
                return null;
            }
            RecordFrame frame = queue.poll();
            // Lowered for every frame kind with no floor, so once the latest key frame has been
            // dequeued the value can reach zero or less; the watchdog's trim then calls
            // dropFrames(-1) or lower, which clears everything.
            pendingCount --;
            if (frame.flags == 0) {
                videoWaitMs += (System.currentTimeMillis() - frame.timestampMs);
                videoCount --;
            } else if (frame.flags == 1) {
                audioWaitMs += (System.currentTimeMillis() - frame.timestampMs);
                audioCount --;
            }
            return frame;
        }
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    private int lastVideoSent;
    private int lastAudioSent;
    private int lastVideoWaitMs;
    private int lastAudioWaitMs;

    private int lastVideoPending;
    private int lastAudioPending;

    public int consumeVideoSentCount() {
        // Example: with 50 video frames sent and 30 at the previous call, this returns 20, and a
        // call right after returns 0. The other consume methods work the same way.
        int delta = videoSent - lastVideoSent;
        lastVideoSent = videoSent;
        return delta;
    }

    public int consumeAudioSentCount() {
        int delta = audioSent - lastAudioSent;
        lastAudioSent = audioSent;
        return delta;
    }

    public int consumeVideoWaitDelta() {
        int delta = videoWaitMs - lastVideoWaitMs;
        lastVideoWaitMs = videoWaitMs;
        return delta;
    }

    public int consumeAudioWaitDelta() {
        int delta = audioWaitMs - lastAudioWaitMs;
        lastAudioWaitMs = audioWaitMs;
        return delta;
    }

    public int getVideoBacklog() {
        return getVideoCount();
    }

    public int getAudioBacklog() {
        return getAudioCount();
    }

    public int consumeVideoPendingDelta() {
        // Frames enqueued but not yet sent; dropped frames stay in this figure because drops leave
        // the enqueued and sent totals alone.
        int current = videoEnqueued - videoSent;
        int delta = current - lastVideoPending;
        lastVideoPending = current;
        return delta;
    }

    public int consumeAudioPendingDelta() {
        int current = audioEnqueued - audioSent;
        int delta = current - lastAudioPending;
        lastAudioPending = current;
        return delta;
    }

    public void startWatchDog() {
        if (watchDog != null) {
            watchDog.start();
        }
    }

    public void stopWatchDog() {
        if (watchDog != null) {
            watchDog.stop();
        }
    }

    public void recordSentFrame(int flag) {
        synchronized (lock) {
            if (flag == 0) {
                videoSent++;
            } else if (flag == 1) {
                audioSent++;
            }
        }
    }

    /**
     * Holds the lock while the watchdog runs its strategy; the drop methods take the same lock
     * again, which Java's reentrant monitors allow.
     */
    public void applyDropStrategy() {
        synchronized (lock) {
            if (watchDog != null) {
                watchDog.applyDropStrategy();
            }
        }
    }

    public void dropAllFrames() {
        synchronized (lock) {
            LogUtils.debug(TAG, "全部丢包策略");
            queue.clear();
            pendingCount = 0;
            videoCount =0;
            audioCount = 0;
            pendingCount = 0;
        }
    }

    // Drops the given number of frames from the head; the queue must then start with a video key frame,
    // otherwise everything is dropped.
    public void dropFrames(int position) {
        LogUtils.debug(TAG, "丢包位置" + position);
        synchronized (lock) {
            // A negative position, such as one from a pendingCount of zero or less, clears
            // everything, and so does an empty queue.
            if (position < 0 || queue.size() == 0) {
                dropAllFrames();
                return;
            }
            while (position > 0) {
                RecordFrame frame = queue.poll();
                if (frame == null) {
                    dropAllFrames();
                    return;
                } else {
                    if (frame.flags == 0) {
                        videoCount--;
                        LogUtils.debug(TAG, "丢弃视频帧的类型：" + frame.bufferInfo.flags);
                    } else if (frame.flags == 1) {
                        audioCount--;
                    }
                }
                // Clamped at zero so heavy drops cannot push the key-frame position negative.
                pendingCount --;
                if (pendingCount < 0) {
                    pendingCount = 0;
                }
                position--;
            }

            // The head must now be a video frame whose buffer flags equal BUFFER_FLAG_KEY_FRAME,
            // or one with no buffer info; an empty queue, an audio frame or a non-key video frame
            // makes the whole queue drop.
            RecordFrame leftFrame = queue.peek();
            if ((leftFrame == null || leftFrame.flags != 0)
                    || (leftFrame.bufferInfo != null && leftFrame.bufferInfo.flags != MediaCodec.BUFFER_FLAG_KEY_FRAME)) {
                LogUtils.error(TAG, "丢帧出错");
                dropAllFrames();
            } else {
                LogUtils.debug(TAG, "丢帧正确");
            }
        }
    }

    public void reset() {
        // The header frames and the URL stay set but headerFlags is cleared, so both header
        // setters must be called again before the sender sends headers.
        queue.clear();
        if (watchDog != null) {
            watchDog.stop();
        }
        headerFlags = 0;
        audioCount = 0;
        videoCount = 0;
        pendingCount = 0;
        audioEnqueued = 0;
        videoEnqueued = 0;
        audioSent = 0;
        videoSent = 0;
        audioWaitMs = 0;
        videoWaitMs = 0;
        lastAudioPending = 0;
        lastVideoPending = 0;
        lastAudioWaitMs = 0;
        lastVideoWaitMs = 0;
        lastAudioSent = 0;
        lastVideoSent = 0;
    }

}
