/*
 * Sets up the app for whichever process it runs in: the file download process only initializes the
 * tracker, while the main process runs a long ordered chain of logging, crash reporting, native
 * libraries, SDKs, image loading, recording and playback QoS reporting, and ends by setting
 * isStartupComplete. Activity lifecycle callbacks keep two counters, publish the current activity
 * to HttpManager and KasConfigManager, and set isBackgrounded through an 800 ms timer after a
 * pause. Static helpers keep a list of BaseActivity instances for finishing them all at once and
 * run a single cache cleanup thread. onLowMemory releases memory only when the startup chain has
 * fully finished.
 */
package com.meldavel.drarero.live;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.obrevo.mobile.safe.DXSafe;
import com.drarero.live.analytics.Analytics;
import com.jalvebex.miroro.KSDeviceFS;
import com.jalvebex.miroro.Tell;
import com.mob.MobSDK;
import com.meldavel.drarero.live.constants.PlayUrl;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.location.SignatureHelper;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.player.PlayUrlDispatcher;
import com.meldavel.drarero.live.player.PlayUrlListener;
import com.meldavel.drarero.live.utils.AnalyzeUtils;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.LogCapture;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.stats.TrackerFactory;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.reactivex.Flowable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jalvebex.core.KSDevice;

import sdk.record.api.config.RecordKeys;
import tv.miroro.record.RecordManager;
import tv.miroro.record.monitor.FailBean;
import tv.miroro.record.monitor.MonitorListener;
import tv.miroro.record.monitor.ProcessBean;
import tv.miroro.record.monitor.StartBean;
import tv.miroro.record.utils.AppUtils;
import tv.miroro.zues.DebugProperties;
import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.StatusInfoManager;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.interceptor.SignerHolder;
import tv.miroro.zues.monitor.CpuWatcher;
import tv.miroro.zues.monitor.ResourceMonitor;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.rxbus.thread.EventThread;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.TimeUtils;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.qos.IQos;
import tv.danmaku.ijk.media.player.qos.PullEndBean;
import tv.danmaku.ijk.media.player.qos.PullFailBean;
import tv.danmaku.ijk.media.player.qos.PullProcessBean;
import tv.danmaku.ijk.media.player.qos.PullStartBean;
import tv.danmaku.ijk.media.player.qos.Qos;
import tv.galleryfinal.FrescoImageLoader;
import tv.galleryfinal.GalleryConfig;
import tv.galleryfinal.GalleryFinal;
import tv.galleryfinal.ThemeConfig;

public class MiroRoTVApp extends MultiDexApplication {
    private static final String TAG = "MiroRoTVApp";
    private static final boolean DEBUG = false;
    private static RefWatcher leakRefWatcher;
    private static final String PACKAGE_NAME = "com.meldavel.drarero.live";

    public static boolean isMainProcess;
    public static boolean isForeground;

    /**
     * Holds strong references to every added activity until removeActivity is called with it; only
     * the three static helpers below touch the list.
     */
    private static ArrayList<BaseActivity> activityStack = new ArrayList<>();
    /**
     * Both built lazily on the first pause and reused for every later pause.
     */
    private io.reactivex.functions.Consumer foregroundConsumer;
    private Flowable delayedTimer;

    /**
     * Counts only non-exempt activities: incremented on resume and decremented on pause, and read
     * by isInBackground.
     */
    private int startedActivityCount = 0;
    /**
     * Counts every activity, exempt or not; the 800 ms pause timer checks it.
     */
    private int resumedActivityCount = 0;
    /**
     * Set to true by the pause timer and set back to false on the next resume.
     */
    private boolean isBackgrounded = false;
    /**
     * Static, so all Application instances share the one cleanup thread.
     */
    private static Thread backgroundThread;

    public static String defaultValue = "";

    /**
     * Becomes true only at the very end of the main-process branch, so an early return or an
     * exception before that leaves it false.
     */
    private boolean isStartupComplete = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // A null name, from an empty process list or an unmatched pid, matches neither branch, and
        // then only super.onCreate runs.
        String targetProcess = getCurrentProcessName();
        if ("com.meldavel.drarero.live:filedownloader".equals(targetProcess)) {
            TrackerFactory.getTracker().init(this);
        } else if (PACKAGE_NAME.equals(targetProcess)) {

            // Must come first, because initCrashReport reads KasConfigManager.application, which
            // initAppContext assigns just before calling it.
            initAppContext();

            LogCapture.getInstance().start();
            if (DebugProperties.OPEN_VALUE.equals(DebugProperties.getProperty(DebugProperties.LOG_KEY))) {
                LogUtils.setEnabled(true);
            }

            LogCapture.logError("TAG", "MobSDK.init() start");
            MobSDK.init(this, getString(R.string.str_mob_appkey), getString(R.string.str_mob_appsecret));

            LogCapture.logError("TAG", "MobSDK.init() ok");

            // Throwable is caught because a failed native load throws an Error; KSDevice.mLoad is
            // set to true only after the load succeeds.
            try {
                System.loadLibrary("device");
                KSDevice.mLoad = true;
            } catch (Throwable e) {
                LogCapture.logError("TAG", "load device Exception");
                CrashReport.postCatchedException(new Throwable("load device Exception"));
            }

            LogCapture.logError("TAG", "VersionService init");
            TrackerFactory.getTracker().init(this);
            LogCapture.logError("TAG", "VersionService ok");

            // The signer is installed only when DXSafe setup reports success; otherwise startup
            // goes on without one.
            if (!DXSafe.setup(this)) {
                LogCapture.logError("TAG", "DXSafe setup error");
            } else {
                LogCapture.logError("TAG", "DXSafe setup ok");
                SignerHolder.getInstance().setSigner(new SignatureHelper());
            }

            // Returning here skips everything below, including isStartupComplete, so in that
            // process onLowMemory never releases memory.
            if (LeakCanary.isInAnalyzerProcess((Context) this)) {
                return;
            }
            LogCapture.logError("TAG", "LeakCanary.install start");
            LeakCanary.install(this);
            LogCapture.logError("TAG", "LeakCanary.install ok");
            // A failure is reported but doesn't stop startup; device_id is then left out of
            // DEVICE_INFO.
            try {
                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure
                        .ANDROID_ID);
                DeviceInfo.DEVICE_INFO.put("device_id", androidId);
            } catch (Exception e) {
                LogCapture.logError("TAG", "Get android id failed");
                CrashReport.postCatchedException(new Throwable("Get android id failed."));
            }
            LogCapture.logError("TAG", "put getLocalMacAddress start");
            DeviceInfo.DEVICE_INFO.put("device_mac", KasUtil.getWifiMac(this));
            LogCapture.logError("TAG", "put getLocalMacAddress ok");
            AppUtils.init(this);
            StringUtils.init(this);

            KasUtil.loadUrlsFromFile();
            LogCapture.logError("TAG", "initServerPath ok");
            //初始化firebase
            com.google.firebase.FirebaseApp.initializeApp(this);
            LogCapture.logError("TAG", "FirebaseApp initializeApp ok");
            // Persistence has to be enabled before any other use of the database instance, so it
            // comes right after the app is initialized.
            com.google.firebase.database.FirebaseDatabase.getInstance().setPersistenceEnabled(true);
            LogCapture.logError("TAG", "IjkMediaPlayer loadLibrariesOnce start");
            IjkMediaPlayer.loadLibrariesOnce(null);
            LogCapture.logError("TAG", "IjkMediaPlayer loadLibrariesOnce ok");
            // The Fresco loader and the gallery loader share HttpManager's plain client; the
            // gallery writes into MIRORO_DIR with thumbnails in ACCOUNT_THUMB_DIR.
            tv.miroro.zues.widget.fresco.ImageLoader.init(this, HttpManager.getInstance().getClient(HttpManager.CLIENT_PLAIN));
            FrescoImageLoader imageLoader = new FrescoImageLoader(this, HttpManager.getInstance().getClient(HttpManager.CLIENT_PLAIN));
            GalleryConfig config = new GalleryConfig.Builder(this, imageLoader, ThemeConfig.DEFAULT)
                    .setEnabled(true)
                    .setRootDir(new File(AppConstants.MIRORO_DIR))
                    .setThumbDir(new File(AppConstants.ACCOUNT_THUMB_DIR))
                    .build();
            GalleryFinal.init(config);

            com.facebook.FacebookSdk.sdkInitialize(this);
            initTwitter();
            Analytics.init(this);
            // One-shot timer on the io scheduler: TimeUtils is set up 5 seconds after startup. The
            // subscription isn't kept, so it can't be cancelled.
            Flowable.timer(5, TimeUnit.SECONDS)
                    .onBackpressureDrop()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            TimeUtils.init(HttpManager.getInstance().getClient(HttpManager.CLIENT_PLAIN));
                        }
                    });
            // Fires once, 10 minutes after startup, to log remote events; like the timer above, it
            // can't be cancelled.
            Flowable.timer(10, TimeUnit.MINUTES)
                    .onBackpressureDrop()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            AnalyzeUtils.logRemoteEvents(MiroRoTVApp.this);
                        }
                    });
            registerActivityCallbacks();


            // init must precede the dispatch calls, which hand the recorder the device, the plain
            // HTTP client and an enabled flag of false.
            RecordManager.getInstance().init(this);
            RecordManager.getInstance().dispatch(
                    RecordKeys.KEY_DEVICE,
                    HttpManager.getInstance().getDevice());

            RecordManager.getInstance().dispatch(
                    RecordKeys.KEY_HTTP_CLIENT,
                    HttpManager.getInstance().getClient(HttpManager.CLIENT_PLAIN));

            RecordManager.getInstance().dispatch(
                    RecordKeys.KEY_ENABLED,
                    false
            );

            CpuWatcher.getInstance().init(this);

            // Each recording monitor event goes to the matching HttpManager report with a null
            // first argument; a process event also triggers a device resource report first.
            RecordManager.getInstance().setRecordState(new MonitorListener() {
                @Override
                public void onStartBean(StartBean startBean) {
                    //发送startbean
                    LogUtils.debug("RecQos", "startbean = " + startBean);
                    HttpManager.getInstance().reportPushStart(null, startBean);

                }

                @Override
                public void onProcessBean(ProcessBean processBean) {

                    ResourceMonitor.reportDeviceInfo(MiroRoTVApp.this);

                    LogUtils.debug("RecQos", "status = " + StatusInfoManager.getInstance());
                    LogUtils.debug("RecQos", "proceesbean = " + processBean);
                    HttpManager.getInstance().reportPushProcess(null, processBean);
                }

                @Override
                public void onFailBean(FailBean failBean) {
                    LogUtils.debug(TAG, "failbean = " + failBean);
                    HttpManager.getInstance().reportPushFail(null, failBean);
                }
            });

            // Each new play URL starts a status session and copies the stream, room, source,
            // bitrate, frame rate and protocol into StatusInfoManager; the user field is set only
            // when someone is logged in.
            PlayUrlDispatcher.getInstance().setListener(new PlayUrlListener() {
                @Override
                public void onPlayUrl(PlayUrl url) {
                    LogUtils.debug("PullQos", "current play url = " + url.toString());
                    StatusInfoManager.getInstance().begin(1);
                    final String host = KasUtil.extractHost(url.streamUrl);
                    StatusInfoManager.getInstance().setStream(url.streamName);
                    StatusInfoManager.getInstance().setRoomId(url.roomId);
                    UserInfo2 userInfo = LoginManager.getInstance().getUser();
                    if (userInfo != null) {
                        StatusInfoManager.getInstance().setUid("" + userInfo.coins);
                    }
                    StatusInfoManager.getInstance().setSourceId(url.sourceId);
                    StatusInfoManager.getInstance().setStreamBitrate("" + url.bitrate);
                    StatusInfoManager.getInstance().setStreamFrame("" + url.frameRate);
                    StatusInfoManager.getInstance().setProtocol(url.protocol);
                    // The host-to-IP lookup is posted through RxExecutor rather than run inline;
                    // only the first address is kept, and the target IP is left unset when the
                    // lookup returns null or nothing.
                    RxExecutor.post(2, new Runnable() {
                        @Override
                        public void run() {
                            String[] ips = StringUtils.getHostIps(host);
                            if (ips != null && ips.length > 0) {
                                StatusInfoManager.getInstance().setTargetIp(ips[0]);
                            }
                        }
                    });
                }
            });

            // Every pull QoS event (start, process, end, fail) is logged and forwarded to the
            // matching HttpManager report.
            Qos.get().setQosProxy(new IQos() {
                @Override
                public void onEnd(PullEndBean pullEndBean) {
                    LogUtils.debug("PullQos", "pull end ==> " + pullEndBean);
                    HttpManager.getInstance().reportPullEnd(null, pullEndBean);
                }

                @Override
                public void onStart(PullStartBean pullStartBean) {
                    LogUtils.debug("PullQos", "pull start ==> " + pullStartBean);
                    HttpManager.getInstance().reportPullStart(null, pullStartBean);
                }

                @Override
                public void onProcess(PullProcessBean pullProcessBean) {
                    LogUtils.debug("PullQos", "status ==> " + StatusInfoManager.getInstance());
                    LogUtils.debug("PullQos", "pull process ==> " + pullProcessBean);
                    HttpManager.getInstance().reportPullProcess(null, pullProcessBean);
                }

                @Override
                public void onFail(PullFailBean pullFailBean) {
                    LogUtils.debug("PullQos", "pull fail ==> " + pullFailBean);
                    HttpManager.getInstance().reportPullFail(null, pullFailBean);
                }
            });

            // The device id is read on the calling thread and captured as a final local for the IO
            // action below.
            final String dId = HttpManager.getInstance().getDevice().getDeviceId();
            RxExecutor.action(null, EventThread.IO, new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    // The result arrives asynchronously: it is stored in DEVICE_INFO under "fs",
                    // and the three values Tell derives from it are attached to crash reports as
                    // user data.
                    KSDeviceFS.getDKAsyn(MiroRoTVApp.this, dId, new KSDeviceFS.Callback() {
                        @Override
                        public void onResult(String s) {
                            LogUtils.debug("TAG_FS", "fs = " + s);
                            DeviceInfo.DEVICE_INFO.put("fs", s);
                            CrashReport.putUserData(MiroRoTVApp.this, "r",
                                    String.valueOf(Tell.getInfo(s, 1)));
                            CrashReport.putUserData(MiroRoTVApp.this, "e",
                                    String.valueOf(Tell.getInfo(s, 2)));
                            CrashReport.putUserData(MiroRoTVApp.this, "h",
                                    String.valueOf(Tell.getInfo(s, 3)));
                        }
                    });

                }
            });
            LogCapture.logError("TAG", "AnalyzeUtils initAanalyze start");
            AnalyzeUtils.initTracking(this);
            LogCapture.logError("TAG", "AnalyzeUtils initAanalyze ok");
            isStartupComplete = true;
        }
    }

    /**
     * Order matters: the static application field must be set before initCrashReport reads it.
     */
    private void initAppContext() {
        KasConfigManager.application = this;
        initCrashReport();
    }

    private void initCrashReport() {
        Application con = KasConfigManager.application;
        final CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(con);
        strategy.setAppChannel(KasUtil.getChannel(con));
        strategy.setAppVersion(ScreenUtils.getVersionName(KasConfigManager.application));
        // Crash reports are delayed by 5000 ms after startup.
        strategy.setAppReportDelay(5000);
        CrashReport.initCrashReport(con, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private void initTwitter() {
        com.twitter.sdk.android.core.Twitter.initialize(new com.twitter.sdk.android.core.TwitterConfig.Builder(this)
                .logger(new com.twitter.sdk.android.core.DefaultLogger(3))
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret)))
                .build());
    }

    /**
     * TargetApi only silences the lint check; the runtime SDK check below is what keeps older
     * devices from registering callbacks.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void registerActivityCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LogUtils.debug(TAG, activity.getClass().getSimpleName() + " created");
                }

                @Override
                public void onActivityStarted(final Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LogUtils.debug(TAG, activity.getClass().getSimpleName() + " resumed");
                    // HttpManager is given each resumed activity and cleared again on pause, so it
                    // holds one only while an activity is in front.
                    HttpManager.getInstance().setCurrentActivity(activity);
                    String activityName = activity.getClass().getSimpleName();
                    // Exempt activities don't move startedActivityCount and post a BusEvent
                    // instead, so while only exempt activities are in front, isInBackground
                    // returns true.
                    if (!isExemptActivity(activityName)) {
                        MiroRoTVApp.this.startedActivityCount++;
                    } else {
                        BusEvent event = new BusEvent(53, activity);
                        EventBus.post(event);
                    }
                    // Stored as a weak reference so the config singleton doesn't keep the activity
                    // alive; onActivityPaused clears it.
                    KasConfigManager.getInstance().currentActivityRef = new WeakReference<Activity>(activity);

                    // Incremented for every activity, so a resume within the 800 ms window brings
                    // the count back above 0 before the timer checks it.
                    MiroRoTVApp.this.resumedActivityCount++;
                    if (MiroRoTVApp.this.isBackgrounded) {
                        MiroRoTVApp.this.isBackgrounded = false;
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogUtils.debug(TAG, activity.getClass().getSimpleName() + " paused");
                    // Clearing on pause means HttpManager and KasConfigManager both hold no
                    // activity between one pause and the next resume.
                    HttpManager.getInstance().clearCurrentActivity();
                    String activityName = activity.getClass().getSimpleName();
                    if (!isExemptActivity(activityName)) {
                        MiroRoTVApp.this.startedActivityCount--;
                    }
                    if (null != KasConfigManager.getInstance().currentActivityRef) {
                        KasConfigManager.getInstance().currentActivityRef.clear();
                        KasConfigManager.getInstance().currentActivityRef = null;
                    }
                    MiroRoTVApp.this.resumedActivityCount--;
                    // A finishing activity whose simple name starts with "MiroRoTV" returns here
                    // and never starts the background timer.
                    if (activityName.startsWith("MiroRoTV") && activity.isFinishing()) {
                        return;
                    }
                    // Marks the app as backgrounded if no activity is resumed within 800 ms.
                    if (null == MiroRoTVApp.this.foregroundConsumer) {
                        MiroRoTVApp.this.foregroundConsumer = new io.reactivex.functions.Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                // Example: one activity pauses and the count drops to 0; if no
                                // resume follows within 800 ms the flag is set, but if one does,
                                // the count is 1 and nothing changes.
                                if (MiroRoTVApp.this.resumedActivityCount <= 0) {
                                    MiroRoTVApp.this.isBackgrounded = true;
                                }
                            }
                        };
                    }
                    if (null == MiroRoTVApp.this.delayedTimer) {
                        MiroRoTVApp.this.delayedTimer = Flowable.timer(800, TimeUnit.MILLISECONDS)
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
                    }
                    // Flowable.timer is cold, so each subscribe starts its own fresh 800 ms
                    // countdown; quick pauses each schedule a separate check that reads the count
                    // at that time.
                    MiroRoTVApp.this.delayedTimer.subscribe(MiroRoTVApp.this.foregroundConsumer);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    LogUtils.debug(TAG, activity.getClass().getSimpleName() + " destroyed");
                }
            });
        } else {
            // Without lifecycle callbacks, the current activity reference is never tracked and
            // stays null.
            KasConfigManager.getInstance().currentActivityRef = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Prefix match on the simple class name, so a name like "PayActivityNew" is exempt too,
     * because it starts with "PayActivity".
     */
    private boolean isExemptActivity(String name) {
        return name.startsWith("MobUIShell") ||
                name.startsWith("VideoUploadActivity") ||
                name.startsWith("EditDynamicActivity") ||
                name.startsWith("RecordLauncherActivity") ||
                name.startsWith("PayActivity") ||
                name.startsWith("WeiboSdkBrowser") ||
                name.startsWith("WXEntryActivity") ||
                name.startsWith("AssistActivity") ||
                name.startsWith("H5PayActivity") ||
                name.startsWith("CropImageActivity") ||
                name.startsWith("AuthActivity") ||
                name.startsWith("ShenzhouPayDlg") ||
                name.startsWith("VideoManagerActivity") ||
                name.startsWith("LocalLaunchActivity") ||
                name.startsWith("PublicRoomActivity") ||
                name.startsWith("PublicRoomSettingActvity") ||
                name.startsWith("LocalRecordActivity") ||
                name.startsWith("OnlineLiveSettingActivity") ||
                name.startsWith("DynamicLaunchActivity") ||
                name.startsWith("ShareToIMActivity") ||
                name.startsWith("GraphicDynamicActivity") ||
                name.startsWith("RegistActivity") ||
                name.startsWith("UserLoginActivity");

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The flag is cleared before releasing, and nothing sets it true again, so releaseMemory
        // runs at most once per process.
        if (isStartupComplete) {
            isStartupComplete = false;
            KasUtil.releaseMemory();
        }
    }

    /**
     * Asks every tracked activity to finish; the list is filled only by addActivity and emptied
     * only by removeActivity.
     */
    public static void finishAllActivities() {
        for (BaseActivity activity : activityStack) {
            activity.finish();
        }
    }

    /**
     * Null arguments are ignored here and in removeActivity.
     */
    public static void addActivity(BaseActivity activity) {
        if (activity != null) {
            activityStack.add(activity);
        }
    }

    public static void removeActivity(BaseActivity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * The thread is created once and shared across calls.
     */
    public void startBackgroundTask() {
        if (backgroundThread == null) {
            backgroundThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    KasUtil.clearCache();
                    KasUtil.trimDiskCache(false);
                }
            });
        }
        if (!backgroundThread.isAlive()) {
            backgroundThread.interrupt();
        }
        // A Thread can start only once, so the cleanup runs on the first call only; after it ends,
        // the state is no longer NEW and later calls don't run it again.
        if (backgroundThread.getState() == Thread.State.NEW) {
            backgroundThread.start();
        }
    }

    /**
     * interrupt only sets the thread's flag; whether the cleanup stops early depends on the
     * KasUtil calls noticing it.
     */
    public void stopBackgroundTask() {
        if (backgroundThread != null && backgroundThread.isAlive()) {
            backgroundThread.interrupt();
        }
    }

    /**
     * Returns true when no non-exempt activity is resumed, counting from startedActivityCount
     * rather than from isBackgrounded.
     */
    public boolean isInBackground() {
        return this.startedActivityCount <= 0;
    }

    public static void ignoreEvent(Object event) {
    }

    /**
     * Finds the running process whose pid matches this one; returns null when the process list is
     * empty or null, or when no entry matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList =
                activityManager.getRunningAppProcesses();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList =
                StringUtils.isEmpty(processInfoList) ? null : processInfoList;
        if (runningAppProcessInfoList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfoList) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

}
