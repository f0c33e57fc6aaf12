/*
 * Runs a video encoder on a dedicated Looper thread and carries its encoding settings in a
 * parcelable VideoConfig. Caller threads only flip flags under lock and post messages; all encoder
 * work happens on the worker thread inside WorkerHandler. startEncoder builds the encoder, gives
 * its input Surface to the capture callback and starts it. Each MSG_ENCODE then lets the callback
 * produce a frame, drains encoded output to the listener and posts the next MSG_ENCODE.
 * VideoConfig rounds its size to the screen's aspect ratio and to multiples of 16, using a screen
 * ratio shared by all configs.
 */
package com.jalvebex.miroro.record.video;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.jalvebex.miroro.record.EventListener;
import com.jalvebex.miroro.record.video.capture.CaptureCallback2;

import java.lang.ref.WeakReference;

/**
 * Runs the video encoder on its own Looper thread. start starts the thread, MSG_START opens the
 * encoder, and each MSG_ENCODE posts the next one until stop. MSG_STOP drains to end of stream,
 * releases everything and quits the loop.
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoWorker implements Runnable {

    /**
     * 创建编码器错误
     */
    public static final int ERROR_CREATE_ENCODER = 21;
    /**
     * 开启编码器错误
     */
    public static final int ERROR_START_ENCODER = 22;
    /**
     * 编码器吐出排空时错误
     */
    public static final int ERROR_DRAIN = 27;
    /**
     * 关闭编码器错误
     */
    public static final int ERROR_STOP_ENCODER = 28;
    /**
     * 回调错误
     */
    public static final int ERROR_CALLBACK = 41;
    /**
     * 开始编码事件
     */
    public static final int EVENT_STARTING = 31;
    /**
     * 开启编码器完毕事件
     */
    public static final int EVENT_STARTED = 34;
    /**
     * 编码器关闭完毕事件(用于释放资源)
     */
    public static final int EVENT_STOPPED = 36;
    /**
     * 编码后获得`编码器配置`事件
     */
    public static final int EVENT_CODEC_CONFIG = 96;
    /**
     * 编码后获得帧数据事件
     */
    public static final int EVENT_VIDEO_FRAME = 25;

    private static final String TAG = "VideoWorker";

    /**
     * Message codes 1, 2 and 3, handled only by WorkerHandler on the worker thread.
     */
    private static final int MSG_START = 1;
    private static final int MSG_ENCODE = MSG_START + 1;
    private static final int MSG_STOP = MSG_START + 2;

    /**
     * Volatile because run writes it on the worker thread while start, stop and startEncoder read
     * it outside the lock; while it is null, messages are silently not sent.
     */
    private volatile WorkerHandler handler;
    private final Object lock = new Object();
    /**
     * Guarded by lock. running is true from start until run's loop exits, ready is true once the
     * handler exists, and stopRequested is true from the first stop until the loop exits, which
     * blocks a second MSG_STOP.
     */
    private boolean running = false;
    private boolean ready = false;
    private boolean stopRequested = false;

    private EventListener listener;

    /**
     * 编码出现错误时是否自动停止编码
     */
    private boolean stopOnError = true;

    private VideoConfig config;

    private VideoEncoder encoder;

    private ThreadGroup threadGroup;

    private CaptureCallback2 callback;

    /**
     * Last nonzero value returned by drain (the buffer's microsecond timestamp times 1000), passed
     * to callback.onFrame; startEncoder resets it to 0 for each session.
     */
    private long lastPresentationTime = 0L;

    /**
     * Lets listeners tell failures from progress events: true for the five ERROR_ constants and
     * also for the raw code 42.
     */
    public static boolean isErrorCode(int eventCode) {
        return eventCode == VideoWorker.ERROR_CREATE_ENCODER ||
                eventCode == VideoWorker.ERROR_START_ENCODER ||
                eventCode == VideoWorker.ERROR_DRAIN ||
                eventCode == VideoWorker.ERROR_STOP_ENCODER ||
                eventCode == VideoWorker.ERROR_CALLBACK ||
                eventCode == 42;
    }

    public VideoWorker() {
        this(new VideoConfig());
    }

    public VideoWorker(ThreadGroup group) {
        this(new VideoConfig());

        this.threadGroup = group;
    }

    /**
     * A null config is replaced by the default one, whose constructor throws unless some
     * VideoConfig(Context) has already measured the screen.
     */
    public VideoWorker(VideoConfig config) {
        this.config = config == null ? new VideoConfig() : config;
    }

    public VideoWorker(ThreadGroup group, VideoConfig config) {
        this(config);

        this.threadGroup = group;
    }

    public void setCallback(CaptureCallback2 cb) {
        callback = cb;
    }

    public CaptureCallback2 getCallback() {
        return callback;
    }

    public void setListener(EventListener l) {
        this.listener = l;
    }

    /**
     * stop() only posts MSG_STOP, and running stays true until run() leaves its loop, so this
     * waits for that before starting again.
     */
    public void restart(VideoConfig config) {
        // The new config is stored before stopping; encodeFrame and releaseEncoder never read
        // config, so only the next startEncoder uses it.
        this.config = config;
        stop();
        synchronized (lock) {
            while (running) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    // The interrupt is restored and restart gives up without starting, leaving the
                    // worker stopped.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        start();
    }

    public void start() {
        //等待线程工作准备妥当
        synchronized (lock) {
            // A second start is ignored while the thread lives, including while a stop is pending,
            // since running stays true until the loop exits.
            if (running == true) {
                Log.w(TAG, "VideoWorker.start : is Running");
                return;
            }

            running = true;
            new Thread(threadGroup, this, "VideoWorker").start();
            // Blocks until run has created the handler, so MSG_START below is not dropped on a
            // null handler; interrupts are swallowed and waiting continues.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    /* not expected */
                }
            }
        }

        if (handler != null) {
            handler.sendEmptyMessage(MSG_START);
        }
    }


    /**
     * Runs on the worker thread for MSG_START. Each of its three steps reports its own error code
     * and, when stopOnError is set, requests a stop before returning false. The callback gets the
     * Surface before the codec starts, and the Surface already exists because the VideoEncoder
     * constructor creates it.
     */
    private boolean startEncoder() {
        Log.d(TAG, "VideoWorker.handleStart : start");

        if (null != listener) {
            listener.onEvent(EVENT_STARTING, config);
        }

        /**
         * 因为MediaCodec创建和配置时有可能抛错（比如部分机型不支持etc教异常），需要trycatch等机制
         */
        try {
            encoder = new VideoEncoder(config, listener);
        } catch (Exception e) {
            if (null != listener) {
                listener.onEvent(ERROR_CREATE_ENCODER, e);
            }
            if (stopOnError) {
                stop();
            }
            return false;
        }

        if (null != callback) {
            try {
                callback.start(config, encoder.getSurface());
            } catch (Exception e) {
                if (null != listener) {
                    listener.onEvent(ERROR_CALLBACK, e);
                }
                if (stopOnError) {
                    stop();
                }
                return false;
            }
        }

        try {
            encoder.start();
        } catch (Exception e) {
            if (null != listener) {
                listener.onEvent(ERROR_START_ENCODER, e);
            }
            if (stopOnError) {
                stop();
            }
            return false;
        }

        if (null != listener) {
            listener.onEvent(EVENT_STARTED);
        }

        lastPresentationTime = 0L;

        // 直到开启所有的资源才部分编码任务
        if (handler != null) {
            // The encode chain starts only after every step succeeded; on any failure no
            // MSG_ENCODE is ever posted.
            handler.sendEmptyMessage(MSG_ENCODE);
        }
        return true;
    }

    /**
     * One step of the self-reposting encode chain. lastFrame is true only for MSG_STOP, where
     * drain signals end of input and keeps looping until the end-of-stream buffer appears.
     */
    private void encodeFrame(boolean lastFrame) {
        if (callback != null) {
            callback.onFrame(lastFrame, lastPresentationTime);
        }

        // 取出编码器的输出数据
        try {
            long lastTime = encoder.drain(lastFrame);
            // drain returns 0 when no buffer was dequeued, so the thread sleeps instead of
            // spinning; a frame stamped 40000 us returns 40000000, which is kept here.
            if (lastTime > 0) {
                lastPresentationTime = lastTime;
            } else {
                /**
                 * 稍微睡2ms，有助于减少cpu使用率
                 */
                Thread.sleep(2);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored and a stop is requested; returning without reposting
            // ends the chain.
            Thread.currentThread().interrupt();
            if (stopOnError) {
                stop();
            }
            return;

        } catch (Throwable e) {
            if (null != listener) {
                listener.onEvent(ERROR_DRAIN, e);
            }
            if (stopOnError) {
                stop();
            }
            return;
        }

        final boolean req;
        // Read under lock because stop sets it from other threads. Only one MSG_ENCODE is ever
        // queued, so once this is true the chain ends and MSG_STOP is the next message handled.
        synchronized (lock) {
            req = stopRequested;
        }
        if (req) {
            return;
        }

        // 直到输入完当次帧画面数据
        if (handler != null) {
            handler.sendEmptyMessage(MSG_ENCODE);
        }
    }

    /**
     * Callable from any thread, including the worker itself on error. Only the first call per run
     * posts MSG_STOP; calls while not running are logged and ignored.
     */
    public void stop() {
        synchronized (lock) {
            if (running != true) {
                // 当没有在运行时，不应该轻易触发停止指令
                Log.w(TAG, "VideoWorker.stop : is not running");
                return;
            }
            if (stopRequested == true) {
                //已经执行过一部分stop过程，不再重复执行
                Log.w(TAG, "VideoWorker.stop : had stopped");
                return;
            }
            stopRequested = true;
        }

        if (handler != null) {
            handler.sendEmptyMessage(MSG_STOP);
        }
    }

    /**
     * The callback is released before the encoder, whose release also frees the input Surface the
     * callback was given. EVENT_STOPPED is sent even when releasing the encoder threw.
     */
    public void releaseEncoder() {
        if (callback != null) {
            // 先停止帧回调
            callback.release();
        }

        // 释放编码器
        try {
            encoder.release();
            // Cleared only when release succeeded; on failure the field keeps the old instance.
            encoder = null;
        } catch (Exception e) {
            if (null != listener) {
                listener.onEvent(ERROR_STOP_ENCODER, e);
            }
        }

        if (null != listener) {
            listener.onEvent(EVENT_STOPPED);
        }

    }

    @Override
    public void run() {
        // Must precede creating WorkerHandler, whose no-argument Handler constructor binds to the
        // current thread's Looper.
        Looper.prepare();

        //通知等待中的启动线程：编码线程已准备妥当
        synchronized (lock) {
            // now ready to handle message
            handler = new WorkerHandler(this);
            ready = true;
            // Wakes the caller blocked in start.
            lock.notify();
        }

        // Blocks here, dispatching messages, until MSG_STOP quits the looper.
        Looper.loop();

        Log.d(TAG, "VideoWorker.run : is quit");
        // Clearing the state lets start spawn a fresh thread later.
        synchronized (lock) {
            stopRequested = false;
            running = false;
            ready = false;
            handler = null;
            // notifyAll wakes restart, which waits for running to become false.
            lock.notifyAll();
        }
    }

    /**
     * Holds the worker weakly, so the queue does not keep it reachable; once it is collected,
     * messages are dropped.
     */
    private static class WorkerHandler extends Handler {
        private WeakReference<VideoWorker> owner;

        public WorkerHandler(VideoWorker owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoWorker encoder = owner.get();
            if (encoder != null) {
                switch (msg.what) {
                    case MSG_START:
                        encoder.startEncoder();
                        break;
                    case MSG_ENCODE:
                        encoder.encodeFrame(false/*endOfStream*/);
                        break;
                    case MSG_STOP:
                        // The final drain with end of stream must come before release, and
                        // quitting afterwards leaves any later queued messages unhandled.
                        encoder.encodeFrame(true/*endOfStream*/);
                        encoder.releaseEncoder();
                        Looper looper = getLooper();
                        looper.quit();
                        break;
                }
            }
        }
    }

    /**
     * Defaults are H.264 at 1280 x 720, 24 fps, a key frame every 2 seconds, 2000000 bits per
     * second and Surface input. VideoEncoder reads mime type, size, color format, bitrate, frame
     * rate and I-frame interval from it.
     */
    public static class VideoConfig implements Parcelable {

        /**
         * Presets of width, height and bit rate in bits per second; setQuality copies all three.
         */
        public enum Quality {
            SHD(1280, 720, 2000000),
            HD(640, 480, 1000000),
            SD(480, 360, 500000);

            private int width;
            private int height;
            private int bitrate;

            private Quality(int w, int h, int b) {
                width = w;
                height = h;
                bitrate = b;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public int getBitrate() {
                return bitrate;
            }

        }

        private String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
        private int width = Quality.SHD.width;
        private int height = Quality.SHD.height;
        private int profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        private int frameRate = 24;
        private int iFrameInterval = 2;
        private int bitrate = 2000000;
        private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;

        /**
         * The constants are private, so callers pass 0 for landscape or 1 for portrait to
         * setOrientation.
         */
        private static final int ORIENTATION_LANDSCAPE = 0;
        private static final int ORIENTATION_PROTRAIT = 1;
        private int orientation = ORIENTATION_LANDSCAPE;
        /**
         * Shared by all configs: the first VideoConfig(Context) measures the screen, and configs
         * made later without a context (the no-arg constructor, the Parcelable CREATOR) reuse it.
         */
        private static float screenRatio = -1;
        /**
         * Set once adjustSize has rounded the size, so later calls skip it; setQuality clears it,
         * and it is not parceled, so a parcel-made config starts false.
         */
        private boolean sizeAdjusted = false;

        public VideoConfig() {
            this((Context) null);
        }

        /**
         * Used by CREATOR: every field comes from the parcel, so the screen need not be measured.
         */
        private VideoConfig(Parcel in) {
            readFromParcel(in);
        }

        /**
         * 这里传Context是为了读取屏幕大小时使用，主要是为了适配横竖屏切换
         */
        public VideoConfig(Context context) {
            // A null context throws only while no config has measured the screen yet.
            if (screenRatio < 0) {
                // A null context is an error only while screenRatio still holds its initial -1.
                if (context == null) {
                    throw new IllegalArgumentException("you need set screenRatio first, instance VideoConfig(Context context) first");
                } else {
                    screenRatio = computeScreenRatio(context);
                }
            }
        }

        /**
         * Density multiplies both sides and cancels, and taking max over min makes the result
         * independent of rotation: 1080 x 1920 gives about 1.778 either way.
         */
        private float computeScreenRatio(Context context) {
            DisplayMetrics metric = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
            int height = metric.heightPixels;
            int width = metric.widthPixels;
            float density = metric.density;
            float longer = Math.max(height, width) * density;
            float shorter = Math.min(height, width) * density;

            return longer / shorter;
        }

        public String getMimeType() {
            return mimeType;
        }

        public VideoConfig setMimeType(String mime) {
            mimeType = mime;
            return this;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getProfile() {
            return profile;
        }

        public VideoConfig setProfile(int profile) {
            this.profile = profile;
            return this;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public VideoConfig setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public int getIFrameInterval() {
            return iFrameInterval;
        }

        public VideoConfig setIFrameInterval(int iFrameInterval) {
            this.iFrameInterval = iFrameInterval;
            return this;
        }

        public int getBitrate() {
            return bitrate;
        }

        public VideoConfig setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public int getColorFormat() {
            return colorFormat;
        }

        public VideoConfig setColorFormat(int colorFormat) {
            this.colorFormat = colorFormat;
            return this;
        }

        public int getOrientation() {
            return orientation;
        }

        /**
         * Swaps width and height so the longer side lies along the chosen orientation; any other
         * value is stored without swapping. adjustSize then runs, but only while sizeAdjusted is
         * false.
         */
        public VideoConfig setOrientation(int orientation) {
            this.orientation = orientation;
            int size1 = getWidth();
            int size2 = getHeight();

            if (orientation == ORIENTATION_LANDSCAPE) {
                width = Math.max(size1, size2);
                height = Math.min(size1, size2);
            } else if (orientation == ORIENTATION_PROTRAIT) {
                width = Math.min(size1, size2);
                height = Math.max(size1, size2);
            }

            // adjust size
            adjustSize();

            return this;
        }

        /**
         * Sets the unrounded preset size and clears sizeAdjusted, so only a following
         * setOrientation fits it to the screen.
         */
        public VideoConfig setQuality(Quality quality) {
            sizeAdjusted = false;
            width = quality.width;
            height = quality.height;
            setBitrate(quality.bitrate);
            return this;
        }

        /**
         * 解决当获取的分辨率不是MediaCodec要求的最低分辨率位数时产生的花屏问题
         */
        private void adjustSize() {
            // Rejects a ratio below 1; computeScreenRatio divides the longer side by the shorter,
            // so a measured ratio is never below 1.
            if (screenRatio < 1) {
                throw new IllegalArgumentException("screenRatio must be > 1, like 1280/720");
            }
            if (sizeAdjusted) {
                return;
            } else {
                int width = getWidth();
                int height = getHeight();
                int sizeToScreen;
                // Width is derived from height and the screen ratio. Landscape at height 720 on a
                // 2.1667 screen gives 1560, and portrait at height 1280 on a 1.778 screen gives
                // 720.
                if (getOrientation() == ORIENTATION_LANDSCAPE) {
                    sizeToScreen = (int) (height * screenRatio);
                } else {
                    sizeToScreen = (int) (height / screenRatio);
                }
                // Rounds up to a multiple of 16: 1560 + 15 = 1575, 1575 / 16 = 98, and 98 * 16 =
                // 1568; 720 stays 720.
                int adjustWidth = (sizeToScreen + 0xF) / 0x10 * 0x10;
                int adjustHeight = (height + 0xF) / 0x10 * 0x10;
                this.width = adjustWidth;
                this.height = adjustHeight;

                sizeAdjusted = true;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The nine fields must be written in the same order readFromParcel reads them.
            dest.writeString(mimeType);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(profile);
            dest.writeInt(frameRate);
            dest.writeInt(iFrameInterval);
            dest.writeInt(bitrate);
            dest.writeInt(colorFormat);
            dest.writeInt(orientation);
        }

        /**
         * Overwrites every parceled field in write order; sizeAdjusted and the shared screenRatio
         * are left as they are.
         */
        public void readFromParcel(Parcel in) {
            mimeType = in.readString();
            width = in.readInt();
            height = in.readInt();
            profile = in.readInt();
            frameRate = in.readInt();
            iFrameInterval = in.readInt();
            bitrate = in.readInt();
            colorFormat = in.readInt();
            orientation = in.readInt();
        }

        /**
         * Parcel-created configs use the parcel constructor, which does not need the screen ratio.
         */
        public static final Creator<VideoConfig> CREATOR = new Creator<VideoConfig>() {
            @Override
            public VideoConfig createFromParcel(Parcel source) {
                // Goes through the private Parcel constructor, so unparceling works even before
                // any screen ratio has been measured.
                return readConfig(source);
            }

            @Override
            public VideoConfig[] newArray(int size) {
                return newConfigArray(size);
            }

            public VideoConfig readConfig(Parcel p) {
                VideoConfig config = new VideoConfig(p);
                return config;
            }

            public VideoConfig[] newConfigArray(int size) {
                return new VideoConfig[size];
            }
        };
    }

}
