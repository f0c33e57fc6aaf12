/*
 * Runs an RTMP push on one background looper shared by all senders, as a chain of handler
 * messages: connect, send the audio and video headers, then send queued frames one after another.
 * Each step posts the next, so only one step runs at a time, and the chain ends when a step posts
 * nothing. Send failures lead to delayed reconnects, which resend the headers when they succeed;
 * when retries run out, a failure message reports to the listener. Events reach the StatusListener
 * on the handler thread, except EVENT_STOPPED, which stop reports on the caller's thread.
 */
package com.jalvebex.miroro.record.rtmp;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalvebex.miroro.record.RecordFrame;
import com.jalvebex.miroro.rtmpdump.RTMPDump;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.TimeUtils;

public class RtmpSender {

    public static final int EVENT_CONNECTED = 1000;
    public static final int EVENT_CONNECT_FAILED = -1;
    public static final int EVENT_STREAM_FAILED = -2;
    public static final int EVENT_STOPPED = 1002;
    public static final int EVENT_RECONNECTED = 1003;
    public static final int EVENT_HEADER_FAILED = 1004;

    public interface StatusListener {
        /**
         * arg holds the URL for EVENT_CONNECTED and the frame queue for every other event sent
         * here.
         */
        void onEvent(int what, Object ...arg);
    }

    private static final HandlerThread handlerThread = new HandlerThread("RtmpHandlerThread");
    static {
        handlerThread.start();
    }

    private final String TAG = "RtmpWorker";

    private final int MSG_CONNECT = 0;
    private final int MSG_SEND_HEADER = 1;
    private final int MSG_SEND_DATA = 2;
    private final int MSG_RECONNECT = 3;
    private final int MSG_FAIL_STREAM = -100;
    private final int MSG_CONNECT_FAIL = -200;

    private final int MAX_HEADER_RETRIES = 10;
    private final int MAX_RECONNECT_ATTEMPTS = 3;
    private final int HEADER_RETRY_DELAY_MS = 200;
    private final int RECONNECT_DELAY_MS = 5000;
    private final int SEND_RETRY_DELAY_MS = 1000;

    private final int RESULT_OK = 0;
    private final int ERROR_TIMED_OUT = 110;
    private final int ERROR_GENERIC = -2;

    /**
     * Value of the last message the handler acted on; isSending reads it.
     */
    private int lastMessage = MSG_FAIL_STREAM;
    private volatile boolean stopped;
    private RtmpFrameQueue queue;
    private WeakHandler handler;
    private StatusListener listener;

    public RtmpSender(RtmpFrameQueue queue, StatusListener listener) {
        this.queue = queue;
        this.listener = listener;
        handler = new WeakHandler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // After stop, connect, header, data and reconnect steps (values 0 to 3) are
                // ignored, but the negative failure messages still run and report.
                if (stopped && msg.what >= MSG_CONNECT) {
                    return true;
                }
                lastMessage = msg.what;
                switch (msg.what) {
                    case MSG_CONNECT:{
                        LogUtils.debug(TAG, "开始连接");
                        String url = queue.getUrl();
                        // With no URL, nothing more is posted and no event is sent, so the push
                        // stays idle until start is called again.
                        if (TextUtils.isEmpty(url)) {
                            break;
                        }
                        if (RTMPDump.getInstance().jConnectServer(url)) {
                            LogUtils.debug(TAG, "连接成功");
                            queue.startWatchDog();
                            if (null != listener) {
                                listener.onEvent(EVENT_CONNECTED, url);
                            }
                            // arg1 carries the header retry count, which starts at zero for each
                            // new connection.
                            Message connectSuccessMsg = handler.obtainMessageWhat(MSG_SEND_HEADER);
                            connectSuccessMsg.arg1 = 0;
                            handler.sendMessage(connectSuccessMsg);
                        } else {
                            RTMPDump.getInstance().notifyConnectFailed();
                            handler.sendEmptyMessage(MSG_CONNECT_FAIL);
                        }
                    }
                    break;
                    case MSG_SEND_HEADER:{
                        LogUtils.debug(TAG, "开始发送头部");
                        int retryCount = msg.arg1;
                        LogUtils.debug(TAG, "头部准备状态：" + queue.getHeaderFlags());
                        // Both flag bits must be set; the audio header goes first, and if it fails
                        // the video header is not sent.
                        if (queue.getHeaderFlags() == RtmpFrameQueue.ALL_HEADERS_READY) {
                            RecordFrame audioHeader = queue.getAudioHeader();
                            RecordFrame videoHeader = queue.getVideoHeader();
                            int ret = RTMPDump.getInstance().sendHeader(audioHeader.data,
                                    audioHeader.flags, audioHeader.bufferInfo.size);
                            if (ret == RESULT_OK) {
                                LogUtils.debug(TAG, "发送音频头信息成功");
                                ret = RTMPDump.getInstance().sendHeader(videoHeader.data,
                                        videoHeader.flags, videoHeader.bufferInfo.size);
                                if (ret == RESULT_OK) {
                                    LogUtils.debug(TAG, "发送视频头部信息成功");
                                    // Trims the backlog before data starts: at level 1, the
                                    // starting level, it drops frames up to the latest video key
                                    // frame, or all of them if no usable key frame ends up at the
                                    // head; at level 2 it clears the queue.
                                    queue.applyDropStrategy();
                                    handler.sendEmptyMessage(MSG_SEND_DATA);
                                } else {
                                    LogUtils.debug(TAG, "");
                                    scheduleReconnect("发送视频头失败");
                                }
                            } else {
                                scheduleReconnect("发送音频头失败");
                            }
                        } else {
                            // Example: the first try has arg1 0 and retries carry 1 to 10, so a
                            // header that is never ready is tried 11 times over about two seconds
                            // before the stream fails.
                            if (retryCount < MAX_HEADER_RETRIES) {
                                LogUtils.debug(TAG, "头部异常信息：" + queue.getHeaderFlags());
                                LogUtils.debug(TAG, "头部信息没准备好，200毫秒后重新尝试");
                                Message headerRetryMsg = handler.obtainMessageWhat(MSG_SEND_HEADER);
                                headerRetryMsg.arg1 = retryCount+1;
                                handler.sendMessageDelayed(headerRetryMsg, HEADER_RETRY_DELAY_MS);
                            } else {
                                LogUtils.debug(TAG, "发送头部信息失败");
                                if (listener != null) {
                                    listener.onEvent(EVENT_HEADER_FAILED, queue);
                                }
                                handler.sendEmptyMessage(MSG_FAIL_STREAM);
                            }
                        }
                    }
                    break;
                    case MSG_SEND_DATA:{
                        RecordFrame frame = queue.dequeue();
                        if (frame == null) {
                            // An empty queue is polled again after one second rather than at once.
                            handler.sendEmptyMessageDelayed(MSG_SEND_DATA, SEND_RETRY_DELAY_MS);
                            break;
                        }
                        LogUtils.verbose(TAG, "发送数据包");
                        byte[] data = frame.data;
                        MediaCodec.BufferInfo info = frame.bufferInfo;
                        // presentationTimeUs is in microseconds, so dividing by 1000 gives
                        // milliseconds; for example, 2,500,000 becomes 2500.
                        long pts = info.presentationTimeUs / 1000;
                        int flags = frame.flags;
                        int ts = TimeUtils.toSixDigitCode(TimeUtils.currentServerTime());
                        int ret = RTMPDump.getInstance().sendData(data, flags, info.size, pts, ts);
                        // The failed frame is already dequeued and is not put back; the data loop
                        // stops here and resumes only after a reconnect has resent the headers.
                        if (ret != RESULT_OK) {
                            LogUtils.error(TAG, "发包异常：" + ret);
                            scheduleReconnect("发包异常重连");
                        } else {
                            LogUtils.verbose(TAG, "发送数据包成功");
                            queue.recordSentFrame(flags);
                            // Posting with no delay keeps frames going out back to back while the
                            // queue holds any.
                            handler.sendEmptyMessage(MSG_SEND_DATA);
                        }
                    }
                    break;
                    case MSG_RECONNECT:{
                        int retryCount = msg.arg1;
                        LogUtils.debug(TAG, "重新连接，次数:" + retryCount);
                        // The old session is closed before each attempt.
                        RTMPDump.getInstance().disconnect();
                        if (RTMPDump.getInstance().jConnectServer(queue.getUrl())) {
                            LogUtils.debug(TAG, "重连成功");
                            queue.startWatchDog();
                            if (listener != null) {
                                listener.onEvent(EVENT_RECONNECTED, queue);
                            }
                            Message reconnectSuccessMsg = handler.obtainMessageWhat(MSG_SEND_HEADER);
                            reconnectSuccessMsg.arg1 = 0;
                            handler.sendMessage(reconnectSuccessMsg);
                        } else {
                            // Example: scheduleReconnect starts at arg1 0 after five seconds, and
                            // failures retry with 1, 2 and 3, so four attempts about five seconds
                            // apart are made before MSG_FAIL_STREAM.
                            if (retryCount < MAX_RECONNECT_ATTEMPTS) {
                                Message reconnectMsg = handler.obtainMessageWhat(MSG_RECONNECT);
                                reconnectMsg.arg1 = retryCount + 1;
                                handler.sendMessageDelayed(reconnectMsg, RECONNECT_DELAY_MS);
                            } else {
                                LogUtils.error(TAG, "重连失败");
                                handler.sendEmptyMessage(MSG_FAIL_STREAM);
                            }
                        }
                    }
                    break;
                    case MSG_CONNECT_FAIL:
                        // The watchdog stops on both failure paths, so no backlog checks run while
                        // disconnected.
                        queue.stopWatchDog();
                        if (listener != null) {
                            listener.onEvent(EVENT_CONNECT_FAILED, queue);
                        }
                        break;
                    case MSG_FAIL_STREAM:
                        queue.stopWatchDog();
                        if (listener != null) {
                            listener.onEvent(EVENT_STREAM_FAILED, queue);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void scheduleReconnect(String reason) {
        LogUtils.debug(TAG, "重连原因：" + reason);
        // Every call restarts the reconnect count at zero, and the first attempt waits five
        // seconds.
        Message reconnectMsg = handler.obtainMessageWhat(MSG_RECONNECT);
        reconnectMsg.arg1 = 0;
        handler.sendMessageDelayed(reconnectMsg, RECONNECT_DELAY_MS);
    }

    public void start() {
        Log.d(TAG, "rtmp开启");
        // Cleared before posting so the stopped check does not ignore the connect message.
        stopped = false;
        handler.sendEmptyMessage(MSG_CONNECT);
    }

    /**
     * Only queued messages are removed. A step already running on the handler thread still
     * finishes, but the connect, header, data and reconnect steps it posts are dropped until the
     * next start, and queued MSG_CONNECT_FAIL or MSG_FAIL_STREAM messages stay. The listener hears
     * EVENT_STOPPED before the queue is reset and its watchdog stopped.
     */
    public void stop() {
        stopped = true;
        handler.removeMessages(MSG_CONNECT);
        handler.removeMessages(MSG_SEND_HEADER);
        handler.removeMessages(MSG_SEND_DATA);
        handler.removeMessages(MSG_RECONNECT);
        if (listener != null) {
            listener.onEvent(EVENT_STOPPED, queue);
        }
        queue.reset();
    }

    /**
     * Like stop, but the listener hears nothing: the owner is releasing the sender, and the push
     * reports its own end.
     */
    public void release() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
        queue.reset();
    }

    public boolean isSending() {
        // True only while the last handled message was a data send, including the one-second polls
        // of an empty queue; handling any header, reconnect or failure step makes it false.
        return MSG_SEND_DATA == lastMessage;
    }

}
