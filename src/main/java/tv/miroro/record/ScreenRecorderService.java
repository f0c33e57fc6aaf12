/*
 * Runs the screen recording and live push service on top of the base record service. It adds the
 * start actions that take the user back to the live room or the recording screen, floating
 * windows, upload tips, a server heartbeat and a QoS sampler. Base service callbacks for push
 * status, stats, URL changes and finish post messages to ServiceHandler, which shows dialogs and
 * capture results, delivers listener calls and runs the repeating heartbeat and QoS loops on its
 * thread. onPushUrlChanged starts both loops and onPushFinished stops them. EventReceiver reacts
 * to bus events while the service lives, and static flags expose recording and window state to
 * callers that hold no binding.
 */
package tv.miroro.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.miroro.record.RecordFrame;
import com.jalvebex.miroro.record.RecordService;
import com.jalvebex.miroro.record.video.capture.VideoCaptureHandler;
import com.jalvebex.miroro.rtmpdump.RTMPDump;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import tv.miroro.record.customview.toast.AdaptiveToast;
import tv.miroro.record.datastruct.LimitQueue;
import tv.miroro.record.datastruct.RecUploadQos;
import tv.miroro.record.db.UploadDbHelper;
import tv.miroro.record.event.BooleanEvent;
import tv.miroro.record.event.FlagEvent;
import tv.miroro.record.event.Message2;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.ChatMsgManager;
import tv.miroro.record.network.RoomMessageManager;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.network.WifiLockHolder;
import tv.miroro.record.monitor.FailBean;
import tv.miroro.record.monitor.ProcessBean;
import tv.miroro.record.report.QosSample;
import tv.miroro.record.monitor.StartReporter;
import tv.miroro.record.ui.floatingwindow.FloatOnlineWindow;
import tv.miroro.record.ui.floatingwindow.FloatingWindowController;
import tv.miroro.record.ui.floatingwindow.FloatingWindowManager;
import tv.miroro.record.ui.floatingwindow.FloatingRecordWindow;
import tv.miroro.record.ui.localrecord.LocalRecordActivity;
import tv.miroro.record.ui.onlinelive.FullScreenChatActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.FrontAppMonitor;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.ScreenCaptureManager;
import tv.miroro.record.utils.SoundManager;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.LogUtils;

public class ScreenRecorderService extends RecordService {
    /**
     * onStartCommand compares actions against the same strings written as literals rather than
     * these constants, so a changed value has to be changed in both places.
     */
    public static final String ACTION_SYNC_REST = "com.jalvebex.miroro.ACTION_SYNC_REST";
    public static final String ACTION_BACK_TO_LIVE = "com.jalvebex.miroro.ACTION_BACK_TO_LIVE";
    public static final String ACTION_FLOAT_SCREEN_CAPTURE = "com.jalvebex.miroro.FLOAT_SCREEN_CAPTURE";
    public static final String ACTION_BACK_TO_RECORDING = "com.jalvebex.miroro.ACTION_BACK_TO_RECORDING";
    public static final String ACTION_BACK_TO_STOP_RECORDING = "com.jalvebex.miroro.ACTION_BACK_TO_STOP_RECORDING";
    public static final String ACTION_APP_KILLED_BACK_RECORD = "com.jalvebex.miroro.ACTION_APP_KILLED_BACK_RECORD";
    /**
     * Extra keys on the activity intents built in onStartCommand, which also writes them as
     * literals.
     */
    public static final String EXTRA_ORIENTATION = "orientation";
    public static final String EXTRA_VIDEO_PATH = "video_path";
    /**
     * Orientation of the last bitmap passed to onScreenCaptured; MSG_CAPTURE_RESULT reads it, so
     * bitmaps coming from the watermark sink reuse the last stored value, starting at 1.
     */
    public static int captureOrientation = 1;
    /**
     * Wall-clock millis of the last startPush, shared statically; while it is zero
     * getPushDurationText reports zero seconds.
     */
    public static long pushStartTime = 0L;
    private final String tag = "ScreenRecorderService";
    private ServiceBinder binder = new ServiceBinder();
    private FloatingWindowController floatWindow = null;
    private PowerManager.WakeLock wakeLock = null;
    private StatsListener statsListener;
    private FeedbackListener feedbackListener;
    private String lastPath;
    /**
     * Registered on the event bus in onCreate and unregistered in onDestroy; it holds this service
     * only weakly.
     */
    private EventReceiver eventReceiver = new EventReceiver(this);
    private FrontAppMonitor frontAppMonitor = null;
    /**
     * Set by the back-to-stop-recording action and cleared when a positive Long Message2 event
     * arrives; showForegroundNotification returns it.
     */
    private boolean stopRequested = false;
    /**
     * Created lazily in onCreate or onStartCommand, then closed and nulled in onDestroy.
     */
    protected UploadDbHelper uploadDbHelper = null;
    private final Object syncLock = new Object();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the service.
     */
    private ServiceHandler serviceHandler = new ServiceHandler(this);
    private WifiLockHolder wifiLockHolder;
    private static int reservedState;
    /**
     * Delay before a FLOAT_SCREEN_CAPTURE action posts MSG_CAPTURE; static, so setCaptureDelay
     * affects later captures of every instance.
     */
    private static int captureDelayMs = 600;
    /**
     * Set by startRecord and cleared only by stop; hasMarkElapsed and getMarkElapsedText measure
     * from markTime.
     */
    private static boolean markActive;
    private static long markTime;
    /**
     * Message codes dispatched by ServiceHandler.handleMessage.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_CAPTURE_RESULT = 2;
    private static final int MSG_CAPTURE = 3;
    private static final int MSG_HEARTBEAT = 4;
    private static final int MSG_RESERVED = 5;
    private static final int MSG_HEARTBEAT_FAILED = 6;
    private static final int MSG_ERROR_DIALOG = 7;
    private static final int MSG_RELEASE = 8;
    private static final int MSG_STATS_URL = 9;
    private static final int MSG_STATS = 10;
    private static final int MSG_FEEDBACK_URL = 11;
    private static final int MSG_FEEDBACK_FINISHED = 12;
    private static final int MSG_QOS = 14;
    /**
     * Static UI toggles read without a service reference; showOnlineWindow picks the online window
     * over the plain float window when EventReceiver shows the float view.
     */
    private static boolean showOnlineWindow = true;
    private static boolean floatViewVisible = false;
    private static boolean cameraEnabled = false;
    private static boolean msgShowEnabled = true;
    /**
     * Set from the last onPushStats code and read when a disabled BooleanEvent picks the success
     * or failure tip.
     */
    private boolean recordSuccessful = false;
    private int pendingCount = 0;
    /**
     * Gates heartbeat rescheduling: onPushUrlChanged sets it and onPushFinished clears it, so a
     * heartbeat reply that arrives after the push ends posts no further beat.
     */
    private volatile boolean heartbeatActive = false;

    public ScreenRecorderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Takes effect on the next FLOAT_SCREEN_CAPTURE action; a capture already queued keeps its
     * delay.
     */
    public static void setCaptureDelay(int delayMs) {
        captureDelayMs = delayMs;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, so only the helper creation and the base call run.
        String action = intent != null ? intent.getAction() : null;
        boolean fromCpScheme = false;
        // Only without an intent action does the action come from the "actions" extra, and only
        // then is fromCPScheme read; otherwise it stays false.
        if (action == null && intent != null) {
            action = intent.getStringExtra("actions");
            fromCpScheme = intent.getBooleanExtra("fromCPScheme", false);
        }

        if (!TextUtils.isEmpty(action)) {
            // After the app was killed, a running push is redirected to the live room when there
            // is no push URL and to the recording screen when there is one; with no push the
            // service stops and no later branch matches.
            if (action.equals("com.jalvebex.miroro.ACTION_APP_KILLED_BACK_RECORD")) {
                if (this.isPushing()) {
                    if (TextUtils.isEmpty(this.pushUrl)) {
                        action = "com.jalvebex.miroro.ACTION_BACK_TO_LIVE";
                    } else {
                        action = "com.jalvebex.miroro.ACTION_BACK_TO_RECORDING";
                    }
                } else {
                    this.stop();
                }
            }

            Intent activityIntent;
            if (action.equals("com.jalvebex.miroro.ACTION_SYNC_REST")) {
                // floatWindow is created in onCreate, which runs before any start command reaches
                // this point.
                this.floatWindow.refreshControl();
            } else if (action.equals("com.jalvebex.miroro.ACTION_BACK_TO_LIVE")) {
                activityIntent = new Intent(this, FullScreenChatActivity.class);
                activityIntent.addFlags(268435456);
                if (this.videoConfig != null) {
                    activityIntent.putExtra("orientation", this.videoConfig.getOrientation());
                }

                activityIntent.putExtra("fromCPScheme", fromCpScheme);
                // Game extras are copied only for scheme launches; a missing extra is copied as
                // null.
                if (fromCpScheme) {
                    String gameId = intent.getStringExtra("gameId");
                    String gameTitle = intent.getStringExtra("gameTitle");
                    String gameDesc = intent.getStringExtra("gameDesc");
                    String cpGameUrl = intent.getStringExtra("cpGameUrl");
                    activityIntent.putExtra("gameId", gameId);
                    activityIntent.putExtra("cpGameUrl", cpGameUrl);
                    activityIntent.putExtra("gameTitle", gameTitle);
                    activityIntent.putExtra("gameDesc", gameDesc);
                }

                this.startActivity(activityIntent);
            } else if (action.equals("com.jalvebex.miroro.FLOAT_SCREEN_CAPTURE")) {
                // The capture waits captureDelayMs, then MSG_CAPTURE hooks a bitmap sink onto the
                // watermark filter.
                Message message = this.serviceHandler.obtainMessage(MSG_CAPTURE);
                this.serviceHandler.sendMessageDelayed(message, captureDelayMs);
            } else if (action.equals("com.jalvebex.miroro.ACTION_BACK_TO_RECORDING")) {
                activityIntent = new Intent(this, LocalRecordActivity.class);
                activityIntent.addFlags(268435456);
                this.startActivity(activityIntent);
            } else if (action.equals("com.jalvebex.miroro.ACTION_BACK_TO_STOP_RECORDING")) {
                this.stopRequested = true;
                // The current push URL is handed to the recording screen as the video_path extra,
                // and the activity intent carries this same action.
                String videoPath = this.getPushUrl();
                activityIntent = new Intent(this, LocalRecordActivity.class);
                activityIntent.addFlags(268435456);
                activityIntent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_STOP_RECORDING");
                activityIntent.putExtra("video_path", videoPath);
                this.startActivity(activityIntent);
            }
        }

        // Guarded the same way as in onCreate, so repeated start commands reuse the existing
        // helper.
        if (this.uploadDbHelper == null) {
            this.uploadDbHelper = new UploadDbHelper(this.getApplicationContext());
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @SuppressLint({"InvalidWakeLockTag"})
    @RequiresApi(
            api = 18
    )
    public void onCreate() {
        super.onCreate();
        // Pairs with the unregister at the start of onDestroy.
        EventBus.register(this.eventReceiver);
        this.floatWindow = FloatingWindowController.create(this);
        PowerManager powerManager = (PowerManager) this.getSystemService("power");
        // The wake lock and Wi-Fi lock are taken once per service lifetime and released in
        // onDestroy only while still held.
        this.wakeLock = powerManager.newWakeLock(536870922, "ScreenRecorderService");
        this.wakeLock.acquire();
        this.wifiLockHolder = new WifiLockHolder(this);
        this.wifiLockHolder.acquire();
        // Supplies the front app label and package sent with each heartbeat; it is stopped in
        // onDestroy.
        this.frontAppMonitor = new FrontAppMonitor(this);
        this.frontAppMonitor.startMonitoring();
        if (this.uploadDbHelper == null) {
            this.uploadDbHelper = new UploadDbHelper(this.getApplicationContext());
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters first so no bus event reaches a service being torn down; sound, locks,
        // monitor and database follow, and releaseResources2 runs before the base class.
        EventBus.unregister(this.eventReceiver);
        SoundManager.getInstance().release();
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            this.wakeLock.release();
            // Nulling after release means a second pass through onDestroy finds nothing to
            // release.
            this.wakeLock = null;
        }

        if (this.wifiLockHolder != null && this.wifiLockHolder.isHeld()) {
            this.wifiLockHolder.release();
            this.wifiLockHolder = null;
        }

        if (this.frontAppMonitor != null) {
            this.frontAppMonitor.stopMonitoring();
        }

        if (this.uploadDbHelper != null) {
            this.uploadDbHelper.close();
            this.uploadDbHelper = null;
        }

        this.releaseResources2();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Forwards the new orientation to the three floating window owners.
        FloatOnlineWindow.getInstance().onOrientationChanged(configuration.orientation);
        this.floatWindow.onOrientationChanged(configuration.orientation);
        FloatingWindowManager.getInstance().onOrientationChanged(configuration.orientation);
    }

    @Override
    public void stop() {
        // markActive is cleared before the base stop, and the UI release is queued rather than run
        // inline, so it happens on the handler's thread after this call returns.
        markActive = false;
        super.stop();
        this.isRecordSuccessful();
        this.serviceHandler.sendEmptyMessage(MSG_RELEASE);
    }

    @Override
    protected void reset() {
        super.reset();
        // A reset tears down the same windows and capture state as stop, through the same queued
        // release.
        this.serviceHandler.sendEmptyMessage(MSG_RELEASE);
    }

    public boolean showForegroundNotification() {
        // True after a back-to-stop-recording action until a positive Long Message2 event clears
        // it.
        return this.stopRequested;
    }

    @RequiresApi(
            api = 18
    )
    public boolean canUseScreenCapture() {
        return true;
    }

    /**
     * True when the last recording's file was written.
     */
    public boolean isRecordSuccessful() {
        return this.recordSuccessful;
    }

    public void onScreenCaptured(int orientation, Bitmap bitmap) {
        // Null bitmaps are dropped here silently, while the sink path and MSG_CAPTURE_RESULT turn
        // a null into a failure toast.
        if (bitmap == null) {
            return;
        }

        // The orientation is stored statically before posting, and MSG_CAPTURE_RESULT reads it
        // when it runs.
        captureOrientation = orientation;
        Message message = this.serviceHandler.obtainMessage(MSG_CAPTURE_RESULT, bitmap);
        this.serviceHandler.sendMessage(message);
    }

    /**
     * Called directly from onDestroy and through MSG_RELEASE after stop or reset, so it can run
     * more than once in a session.
     */
    private void releaseResources2() {
        if (this.floatWindow != null) {
            this.floatWindow.release();
        }

        ChatMsgManager.getInstance().stopPolls();
        FloatingRecordWindow.getInstance().release();
        FloatingWindowManager.getInstance().release();
        ScreenCaptureManager.getInstance().stopProjection();
        RoomMessageManager.getInstance().reset();
        FloatOnlineWindow.getInstance().onHide(false);
        // Clears the static flag so later readers see no float view after release.
        setFloatViewVisible(false);
    }

    @Override
    protected void onRecordError(int code) {
        super.onRecordError(code);
    }

    @Override
    protected void onRecordEvent(int code) {
        super.onRecordEvent(code);
        // Logs the caller's stack, then posts the interruption text with the event code appended,
        // so code 3 shows the message followed by ":3".
        LogUtils.error("RecQos", "err stack2:" + Log.getStackTraceString(new Throwable()));
        this.serviceHandler.obtainMessage(MSG_ERROR_DIALOG, this.getString(R.string.csrec_rec_record_error_interrupt) + ":" + code).sendToTarget();
    }

    @Override
    protected void onPushStatus(int code, String message) {
        // Codes 1 and 4 show the interruption dialog and code 5 the capture failure dialog; any
        // other code shows nothing.
        if (code == 4 || code == 1) {
            LogUtils.error("RecQos", "err stack1:" + Log.getStackTraceString(new Throwable()));
            this.serviceHandler.obtainMessage(MSG_ERROR_DIALOG, this.getString(R.string.csrec_rec_record_error_interrupt) + ":" + code).sendToTarget();
        } else if (code == 5) {
            this.serviceHandler.obtainMessage(MSG_ERROR_DIALOG, this.getString(R.string.csrec_screen_capture_failed) + ":" + code).sendToTarget();
        }

        // Separately from the dialog, codes 1 to 3 send a failure report with the current audio
        // and video queue sizes, and code 5 reports start status -3; so code 1 both shows a dialog
        // and reports, code 4 only shows one, and codes 2 and 3 only report.
        switch (code) {
            default:
                break;
            case 1:
            case 2:
            case 3:
                (new FailBean.Builder())
                    .setType(code)
                    .setMessage(message)
                    .setAudioBacklog(this.audioQueue.size())
                    .setVideoBacklog(this.videoQueue.size())
                    .build()
                    .report();
                break;
            case 5:
                StartReporter.reportStatus(-3, message);
        }

    }

    public void setStatsListener(StatsListener listener) {
        // Calls are delivered on the handler's thread, and the listener is checked again at
        // delivery, so clearing it between post and delivery drops the call.
        this.statsListener = listener;
    }

    @Override
    protected void onPushUrlRejected(String url) {
        super.onPushUrlRejected(url);
        // The rejected URL reaches the stats listener through onRecordSaved on the handler's
        // thread.
        if (this.statsListener != null) {
            this.serviceHandler.obtainMessage(MSG_STATS_URL, url).sendToTarget();
        }

    }

    @Override
    protected void onPushStats(int code, String message, long audioSize, long videoSize, long audioTime, long videoTime) {
        super.onPushStats(code, message, audioSize, videoSize, audioTime, videoTime);
        // The finished recording (code 0 with its path, 4 when nothing was written) goes to the
        // recording screen, which opens the trim screen with it.
        this.recordSuccessful = code == 0;
        // Arguments are boxed in this fixed order, which MSG_STATS unpacks by index; changing one
        // side means changing the other.
        if (this.statsListener != null) {
            Object[] args = new Object[]{code, message, audioSize, videoSize, audioTime, videoTime};
            this.serviceHandler.obtainMessage(MSG_STATS, args).sendToTarget();
        }
    }

    @Override
    public boolean startRecord(String path) {
        // markTime is taken before the base call, so the mark counts from the request even if
        // recording does not start, and markActive then stays true until stop.
        markTime = System.currentTimeMillis();
        markActive = true;
        return super.startRecord(path);
    }

    @Override
    @RequiresApi(
            api = 16
    )
    public boolean startPush(String url, int mode) {
        // Stamped before the base call, so even a start that fails moves the duration base.
        pushStartTime = System.currentTimeMillis();
        return super.startPush(url, mode);
    }

    public void setFeedbackListener(FeedbackListener listener) {
        this.feedbackListener = listener;
    }

    @Override
    protected void onPushUrlChanged(String url) {
        super.onPushUrlChanged(url);
        // A new push URL starts both repeating loops at once: the heartbeat checks this flag
        // before each reschedule, and the QoS sampler reschedules itself until its messages are
        // removed.
        this.heartbeatActive = true;
        this.serviceHandler.sendEmptyMessage(MSG_HEARTBEAT);
        this.serviceHandler.sendEmptyMessage(MSG_QOS);
        if (this.feedbackListener != null) {
            this.serviceHandler.obtainMessage(MSG_FEEDBACK_URL, url).sendToTarget();
        }

    }

    @Override
    protected void onPushFinished(int code, String message, long audioSize, long videoSize, long audioTime, long videoTime) {
        // Clearing the flag and removing queued messages ends both loops; a heartbeat reply still
        // in flight sees the cleared flag and does not reschedule.
        this.heartbeatActive = false;
        this.serviceHandler.removeMessages(MSG_HEARTBEAT);
        this.serviceHandler.removeMessages(MSG_QOS);
        if (this.feedbackListener != null) {
            // Same argument order as in onPushStats, unpacked by index in MSG_FEEDBACK_FINISHED.
            Message handlerMessage = this.serviceHandler.obtainMessage(MSG_FEEDBACK_FINISHED);
            Object[] args = new Object[]{code, message, audioSize, videoSize, audioTime, videoTime};
            handlerMessage.obj = args;
            handlerMessage.sendToTarget();
        }

        // The native send feedback is only logged here, index 0 as bytes and index 1 divided by
        // 1000; an array shorter than two is skipped.
        long[] feedback = RTMPDump.getInstance().nativeGetSendFeedback();
        if (feedback != null && feedback.length >= 2) {
            LogUtils.debug("ScreenRecorderService", "RTMPThread.run : nativeGetSendFeedback[" + message + "] \n bytes = " + feedback[0] + ", consumedtime = " + feedback[1] / 1000L + "\n\naudio Size = " + audioSize + ", videoSize = " + videoSize + ", audio time = " + audioTime + ", video time = " + videoTime);
        }

    }

    /**
     * Whole seconds since the last startPush, truncated, so a start 125400 ms ago gives 125.
     */
    public static String getPushDurationText() {
        long seconds = 0L;
        if (pushStartTime != 0L) {
            seconds = (System.currentTimeMillis() - pushStartTime) / 1000L;
        }

        return RecordHelper.formatLongDuration(seconds);
    }

    public static boolean isMarkActive() {
        return markActive;
    }

    public static boolean hasMarkElapsed() {
        // Whole seconds since startRecord, so 4999 ms gives 4 and false, and 5000 ms gives true;
        // while markTime is still 0 the gap from the epoch makes it true.
        return (System.currentTimeMillis() - markTime) / 1000L >= 5L;
    }

    /**
     * Same truncation as hasMarkElapsed, but reports zero before any recording has started.
     */
    public static String getMarkElapsedText() {
        long seconds = 0L;
        if (markTime != 0L) {
            seconds = (System.currentTimeMillis() - markTime) / 1000L;
        }

        return RecordHelper.formatShortDuration(seconds);
    }

    @Override
    protected void onAudioPacket(RecordFrame frame) {
        super.onAudioPacket(frame);
    }

    @Override
    protected void onVideoPacket(RecordFrame frame) {
        super.onVideoPacket(frame);
    }

    /**
     * Builds a custom toast from the upload tip layout with the given background color, text and
     * icon; the two wrappers below choose the success or network error look.
     */
    private void showTip(String text, int backgroundColor, Drawable icon) {
        AdaptiveToast toast = new AdaptiveToast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.csrec_upload_tip_layout, null);
        view.findViewById(R.id.csrec_cs_space_tip_layout).setBackgroundColor(backgroundColor);
        ((TextView) view.findViewById(R.id.csrec_tip_content)).setText(text);
        ((ImageView) view.findViewById(R.id.csrec_tip_icon)).setImageDrawable(icon);
        toast.setView(view);
        toast.setDuration(1L);
        toast.setMargin(0.0F, 0.0F);
        toast.setGravity(55, 0, 0);
        toast.show();
    }

    private void showUploadSuccessTip(String text) {
        int color = this.getResources().getColor(R.color.csrec_upload_success_tip_bkg);
        Drawable icon = this.getResources().getDrawable(R.drawable.csrec_confirm_hook);
        this.showTip(text, color, icon);
    }

    private void showUploadFailureTip(String text) {
        int color = this.getResources().getColor(R.color.csrec_upload_net_error_tip_bkg);
        Drawable icon = this.getResources().getDrawable(R.drawable.csrec_network_error_tip_icon);
        this.showTip(text, color, icon);
    }

    public static boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public static void setCameraEnabled(boolean enabled) {
        cameraEnabled = enabled;
    }

    public static boolean isMsgShowEnabled() {
        return msgShowEnabled;
    }

    public static void setMsgShowEnabled(boolean enabled) {
        msgShowEnabled = enabled;
    }

    public static boolean isShowOnlineWindow() {
        return showOnlineWindow;
    }

    public static void setShowOnlineWindow(boolean show) {
        showOnlineWindow = show;
    }

    public static boolean isFloatViewVisible() {
        return floatViewVisible;
    }

    public static void setFloatViewVisible(boolean visible) {
        floatViewVisible = visible;
    }

    public boolean hasPending() {
        return this.pendingCount > 0;
    }

    /**
     * Static, with a weak reference, so the bus registration does not hold the service; each
     * handler returns quietly once the service is gone.
     */
    private static class EventReceiver {
        private WeakReference<ScreenRecorderService> serviceRef;

        public EventReceiver(ScreenRecorderService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Subscribe
        public void onEvent(FlagEvent event) {
            ScreenRecorderService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // Turns privacy mode on or off to match the event flag.
            if (event.enabled) {
                service.startPrivacy();
            } else {
                service.stopPrivacy();
            }
        }

        @Subscribe
        @RequiresApi(
                api = 18
        )
        public void onEvent(BooleanEvent event) {
            ScreenRecorderService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // An enabled event only calls canUseScreenCapture; a disabled one shows a success or
            // failure tip chosen by the last onPushStats code, each text joined from two string
            // resources.
            if (event.enabled) {
                service.canUseScreenCapture();
            } else if (service.isRecordSuccessful()) {
                service.showUploadSuccessTip(service.getString(R.string.csrec_online_record_success_tip_0) + service.getString(R.string.csrec_online_record_success_tip_1));
            } else {
                service.showUploadFailureTip(service.getString(R.string.csrec_online_record_failure_tip_0) + service.getString(R.string.csrec_online_record_failure_tip_1));
            }

        }

        @Subscribe
        public void onEvent(Message2 event) {
            ScreenRecorderService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // Every Message2 event is ignored unless a push is running.
            if (!service.isPushing()) {
                return;
            }

            if (event.data instanceof String) {
                String command = (String) event.data;
                // Show opens the online window or the plain float window, depending on the static
                // toggle, plus the desktop window; hide hides the online window and switches the
                // window manager to its live view.
                if ("show_float_view_action".equals(command)) {
                    if (ScreenRecorderService.isShowOnlineWindow()) {
                        FloatOnlineWindow.getInstance().showOnlineWindow(service);
                    } else {
                        FloatOnlineWindow.getInstance().showFloatWindow(service);
                    }
                    FloatingWindowManager.getInstance().showDesktop(service);
                } else if ("hide_float_view_action".equals(command)) {
                    FloatOnlineWindow.getInstance().onHide(true);
                    // The rest timer shows in the live room and, while resting, on the desktop.
                    FloatingWindowManager.getInstance().showLive(service);
                }
            } else if (event.data instanceof Long) {
                long value = (Long) event.data;
                // A positive Long opens the record window with that value and the current privacy
                // state and clears stopRequested; zero or a negative value releases the window.
                if (value > 0L) {
                    service.stopRequested = false;
                    FloatingRecordWindow.getInstance().setPrivacyChecked(ScreenRecorderService.isPrivacyShowing());
                    FloatingRecordWindow.getInstance().init(service, value);
                } else {
                    FloatingRecordWindow.getInstance().release();
                }
            }

        }
    }

    /**
     * Runs the service's queued work by message code; it reaches the service through a weak
     * reference and returns once it is gone.
     */
    private class ServiceHandler extends Handler {
        private int QUEUE_CAPACITY;
        private LimitQueue<RecUploadQos> qosQueue;
        /**
         * Counts consecutive QoS samples that added no sent bytes; any positive delta resets it.
         */
        private int idleTicks;
        private WeakReference<ScreenRecorderService> serviceRef;

        private ServiceHandler(ScreenRecorderService service) {
            this.QUEUE_CAPACITY = 20;
            this.qosQueue = null;
            this.idleTicks = 0;
            this.serviceRef = new WeakReference<>(service);
            this.qosQueue = new LimitQueue<>(this.QUEUE_CAPACITY);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScreenRecorderService service = this.serviceRef.get();
            if (service == null) {
                return;
            }

            int what = msg.what;
            Object obj = msg.obj;
            switch (what) {
                case MSG_TOAST:
                    Toast.makeText(service, (String) obj, 0).show();
                    break;
                case MSG_CAPTURE_RESULT: {
                    // A null bitmap becomes a failure toast posted back to this handler.
                    Bitmap bitmap = (Bitmap) obj;
                    if (bitmap == null) {
                        this.obtainMessage(MSG_TOAST, service.getString(R.string.csrec_screen_capture_failed)).sendToTarget();
                        return;
                    }

                    FloatingWindowController window = service.floatWindow;
                    // Uses the orientation stored by onScreenCaptured, or the last stored one for
                    // bitmaps from the capture sink.
                    int orientation = ScreenRecorderService.captureOrientation;
                    window.showScreenshot(orientation, bitmap);
                    break;
                }
                case MSG_CAPTURE: {
                    // Without a watermark filter the capture request does nothing; with one, a
                    // bitmap given to the sink comes back as MSG_CAPTURE_RESULT, or as a failure
                    // toast when null.
                    VideoCaptureHandler captureHandler = service.getWatermarkFilter();
                    if (captureHandler != null) {
                        String failedText = service.getString(R.string.csrec_screen_capture_failed);
                        captureHandler.setBitmapSink(new VideoCaptureHandler.BitmapSink() {
                            @Override
                            public void accept(Bitmap bitmap) {
                                if (bitmap == null) {
                                    ServiceHandler.this.obtainMessage(MSG_TOAST, failedText).sendToTarget();
                                } else {
                                    ServiceHandler.this.obtainMessage(MSG_CAPTURE_RESULT, bitmap).sendToTarget();
                                }

                            }
                        });
                    }
                    break;
                }
                // Sends the room id with the front app label and package; other errors reschedule
                // the same way as success, both only while heartbeatActive, and the 1001 message
                // text becomes the dialog shown by MSG_HEARTBEAT_FAILED.
                case MSG_HEARTBEAT:
                    // Heartbeat repeats every minute; error 1001 ends the push
                    ApiClient.getInstance().sendHeartbeat(AppPreferences.getInstance().getRoomId(), null, service.frontAppMonitor.getFrontAppLabel(), service.frontAppMonitor.getFrontAppPackage(), new UploadListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result) {
                            if (ScreenRecorderService.this.heartbeatActive) {
                                ServiceHandler.this.sendMessageDelayed(ServiceHandler.this.obtainMessage(MSG_HEARTBEAT), 60000L);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            if (code == 1001) {
                                ServiceHandler.this.obtainMessage(MSG_HEARTBEAT_FAILED, message).sendToTarget();
                            } else if (ScreenRecorderService.this.heartbeatActive) {
                                ServiceHandler.this.sendMessageDelayed(ServiceHandler.this.obtainMessage(MSG_HEARTBEAT), 60000L);
                            }

                        }
                    });
                    break;
                case MSG_HEARTBEAT_FAILED:
                    // Stops the service, then reports status 2, which sends a failure report but
                    // shows no dialog of its own, then shows the server's message in a floating
                    // dialog.
                    service.stop();
                    ScreenRecorderService.this.onPushStatus(2, ScreenRecorderService.this.getResources().getString(R.string.qos_push_room_err_hearbeart));
                    DialogWindowUtils.showFloatingDialog(service, (String) obj);
                    break;
                case MSG_ERROR_DIALOG:
                    DialogWindowUtils.showFloatingDialog(service, (String) obj);
                    break;
                case MSG_RELEASE:
                    service.releaseResources2();
                    break;
                case MSG_STATS_URL:
                    if (service.statsListener != null) {
                        service.statsListener.onRecordSaved((String) obj);
                    }
                    break;
                case MSG_STATS:
                    if (service.statsListener != null) {
                        Object[] args = (Object[]) obj;
                        // Indices follow the order packed in onPushStats; a mismatched type throws
                        // ClassCastException here.
                        int code = (Integer) args[0];
                        String text = (String) args[1];
                        long audioSize = (Long) args[2];
                        long videoSize = (Long) args[3];
                        long audioTime = (Long) args[4];
                        long videoTime = (Long) args[5];
                        service.statsListener.onRecordStats(code, text, audioSize, videoSize, audioTime, videoTime);
                    }
                    break;
                case MSG_FEEDBACK_URL:
                    if (service.feedbackListener != null) {
                        service.feedbackListener.onRecordSaved((String) obj);
                    }
                    break;
                case MSG_FEEDBACK_FINISHED:
                    if (service.feedbackListener != null) {
                        Object[] args = (Object[]) obj;
                        int code = (Integer) args[0];
                        String text = (String) args[1];
                        long audioSize = (Long) args[2];
                        long videoSize = (Long) args[3];
                        long audioTime = (Long) args[4];
                        long videoTime = (Long) args[5];
                        service.feedbackListener.onRecordStats(code, text, audioSize, videoSize, audioTime, videoTime);
                    }
                    break;
                case MSG_QOS: {
                    // Each QoS message carries the previous sample in obj; the first one, posted
                    // by onPushUrlChanged, carries none.
                    long sentBytes = 0L;
                    long[] feedback = RTMPDump.getInstance().nativeGetSendFeedback();
                    if (feedback == null) {
                        // With no native feedback the loop retries in 5 s with no sample attached,
                        // so the next reading is handled as a first sample and its absolute byte
                        // count stands in for the delta.
                        this.sendEmptyMessageDelayed(MSG_QOS, 5000L);
                    } else {
                        QosSample sample = new QosSample();
                        sample.audioDelay = service.audioDelayMs;
                        sample.videoDelay = service.videoDelayMs;
                        // Pending counts are the key frame count minus the sent count for each
                        // stream.
                        sample.audioPending = service.audioKeyFrameCount - service.audioSentCount;
                        sample.videoPending = service.videoKeyFrameCount - service.videoSentCount;
                        sample.audioSent = service.audioSentCount;
                        sample.videoSent = service.videoSentCount;
                        sample.audioQueueSize = service.audioQueue.size();
                        sample.videoQueueSize = service.videoQueue.size();
                        sample.sentBytes = feedback[0];
                        sentBytes = sample.sentBytes;
                        // Deltas are reported only when a previous sample exists; for example,
                        // 40000 then 52000 sent bytes give a 12000 byte delta and reset idleTicks,
                        // while 40000 twice gives 0 and adds an idle tick.
                        if (msg.obj != null) {
                            QosSample previous = (QosSample) msg.obj;
                            sample.sequence = previous.sequence + 1;
                            sentBytes = sample.sentBytes - previous.sentBytes;
                            (new ProcessBean.Builder()).setDataBytes(sample.sentBytes - previous.sentBytes)
                                    .setACurrentBacklog(sample.audioPending - previous.audioPending)
                                    .setVCurrentBacklog(sample.videoPending - previous.videoPending)
                                    .setAFrameCount(sample.audioSent - previous.audioSent)
                                    .setVFrameCount(sample.videoSent - previous.videoSent)
                                    .setATotalBacklog(sample.audioQueueSize)
                                    .setVTotalBacklog(sample.videoQueueSize)
                                    .setAFrameDelay(sample.audioDelay - previous.audioDelay)
                                    .setVFrameDelay(sample.videoDelay - previous.videoDelay)
                                    .setReservedCount(sample.sequence).build().report();
                        }

                        // The new sample rides on the next message 5 s later, which is how the
                        // following delta is computed.
                        this.sendMessageDelayed(this.obtainMessage(MSG_QOS, sample), 5000L);
                    }

                    // A null feedback leaves sentBytes at 0, so it counts as an idle tick just
                    // like a zero reading. Any positive byte increase resets the count.
                    if (sentBytes <= 0L) {
                        ++this.idleTicks;
                    } else {
                        this.idleTicks = 0;
                    }

                    // 12 samples 5 s apart without sent data: end the live stream
                    if (this.idleTicks >= 12) {
                        LogUtils.error("ScreenRecorderService", "一分钟没qos数据结束直播");
                        // Ends the push in this order: stop queues the release, status 4 shows the
                        // interruption dialog, the disconnect is posted to RxExecutor, and a
                        // synthetic onPushFinished with zeros stops the heartbeat and QoS loops
                        // and notifies the feedback listener.
                        ScreenRecorderService.this.stop();
                        ScreenRecorderService.this.onPushStatus(4, "");
                        RxExecutor.post(2, new Runnable() {
                            @Override
                            public void run() {
                                RTMPDump.getInstance().disconnect();
                            }
                        });
                        ScreenRecorderService.this.onPushFinished(0, null, 0L, 0L, 0L, 0L);
                        return;
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * FeedbackListener receives the push URL and the finish result; StatsListener receives the
     * rejected URL and the stats; ServiceHandler calls both on its thread.
     */
    public interface FeedbackListener {
        void onRecordStats(int code, String message, long audioSize, long videoSize, long audioTime, long videoTime);

        void onRecordSaved(String url);
    }

    public interface StatsListener {
        void onRecordStats(int code, String message, long audioSize, long videoSize, long audioTime, long videoTime);

        void onRecordSaved(String url);
    }

    public class ServiceBinder extends Binder {
        public ServiceBinder() {
        }

        /**
         * Lets a bound client reach the running service instance directly.
         */
        public ScreenRecorderService getService() {
            return ScreenRecorderService.this;
        }
    }
}
