/*
 * Launcher screen that shows a splash or login fragment first and then builds a four-tab home UI,
 * running start-up in steps. A fresh start shows the welcome fragment and runs initAppOnStart
 * through RxExecutor. A restart runs initAppOnStart on an io thread and then calls
 * showPageAfterLogin. A BusEvent of type 6 leads to continueStartup, navigateToPage builds the
 * main UI through setupMainUi and asks for permissions, and showStartupDialogs ends with
 * recommendation or sign-in prompts. Fields such as waitingWelcomeFinished, startupDone,
 * startupRunning and inBackground carry state between these steps, and the static topActivity
 * marks the one instance allowed to run and to release app-wide objects.
 */
package com.meldavel.drarero.live;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import common.util.system.service.ServiceRunningChecker;
import com.drarero.live.analytics.Analytics;
import com.drarero.player.PlayEngineManager;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.IndexHolder;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.event.CountHolder;
import com.meldavel.drarero.live.bean.KolBean;
import com.meldavel.drarero.live.bean.SignBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.MessageInfo;
import com.meldavel.drarero.live.constants.RoomInfo;
import com.meldavel.drarero.live.constants.SystemMessageUnReadBean;
import com.meldavel.drarero.live.constants.UserInfo2;
import com.meldavel.drarero.live.login.AppConfig;
import com.meldavel.drarero.live.login.GoogleLoginManager;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.login.SourceConfig;
import com.meldavel.drarero.live.myhttp.HomeParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.player.loader.PlayUrlLoader;
import com.meldavel.drarero.live.presenter.home.FriendRecommendPresenter;
import com.meldavel.drarero.live.presenter.home.KolPresenter;
import com.meldavel.drarero.live.presenter.home.SignPresenter;
import com.meldavel.drarero.live.toolkit.StringCallback;
import com.meldavel.drarero.live.toolkit.plugin.PluginManager;
import com.meldavel.drarero.live.toolkit.plugin.RecorderMsgReceiver;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.toolkit.update.PlayerListener;
import com.meldavel.drarero.live.toolkit.update.UpdateManager;
import com.meldavel.drarero.live.toolkit.update.VersionInfo;
import com.meldavel.drarero.live.ui.ActivityPermission;
import com.meldavel.drarero.live.ui.ViewWelcome;
import com.meldavel.drarero.live.ui.View_UserLogin;
import com.meldavel.drarero.live.utils.CountryManager;
import com.meldavel.drarero.live.utils.InviteDialogs;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.LocationHelper;
import com.meldavel.drarero.live.utils.LogCapture;
import com.meldavel.drarero.live.utils.PrefsManager;
import com.meldavel.drarero.live.utils.StringCache;
import com.meldavel.drarero.live.view.activity.login.UserLoginActivity;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseDialog;
import com.meldavel.drarero.live.view.dialog.MediaSourceActivityDialog;
import com.meldavel.drarero.live.view.dialog.MediaSourceDialog;
import com.meldavel.drarero.live.view.dialog.RecommendFriendDialog;
import com.meldavel.drarero.live.view.dialog.SignDialog;
import com.meldavel.drarero.live.view.dialog.SignGetDialog;
import com.meldavel.drarero.live.view.fragment.follow.GameFollowMainFragment;
import com.meldavel.drarero.live.view.fragment.game.GameH5Fragment;
import com.meldavel.drarero.live.view.fragment.home.HomeMainFragment;
import com.meldavel.drarero.live.view.fragment.home.HomeMineFragment;
import com.meldavel.drarero.live.view.fragment.im.IMTabFragmment;
import com.meldavel.drarero.live.widget.SignInAlertView;
import com.meldavel.drarero.live.widget.circlefloatingactionmenu.ToolMenuManager;
import com.meldavel.drarero.live.widget.photoview.PhotoViewPager;
import com.meldavel.drarero.stats.Tracker;
import com.meldavel.drarero.stats.TrackerFactory;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.UploadService;
import tv.miroro.record.utils.OSUtils;
import tv.miroro.record.utils.ShareInfoCache;
import tv.miroro.zues.Flags;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.animation.ViewPropertyHelper;
import tv.miroro.zues.toolkit.callback.ObjectCallback;
import tv.miroro.zues.toolkit.permission.PermissionChecker;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.LocaleManager;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.emoji.EmojiManager;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.psts.TabMargins;
import tv.miroro.zues.widget.viewpager.KasViewPager;

/**
 * The pager listener methods keep status bar, analytics keys and badges in step with the selected
 * tab. onResult, the StringCallback method, shows the one-time guide overlay for a given hint
 * type.
 */
public class MiroRoTV extends BaseActivity implements ViewPager.OnPageChangeListener, StringCallback {
    /**
     * Static, so it outlives one instance: onCreate records the accepted instance here, and
     * onDestroy clears it only when it still points at this one. cleanupOnFinish and
     * releaseResources compare against it so only that instance releases shared objects.
     */
    private static Activity topActivity;
    private static final String TAG = "MiroRoTV";
    /**
     * Bundle keys written in onSaveInstanceState; onCreate reads KEY_BACKGROUND back from the
     * restored bundle to pick the restart path.
     */
    private static final String KEY_BACKGROUND = "background";
    private static final String KEY_WAITING_WELCOME = "waitingwelcomfinish";
    /**
     * Page ids used by currentPage, PAGE_IDS maps a pager position to one of them. In the order
     * given, position and id are equal, so position 2 maps to PAGE_MESSAGE; pageIdAt and
     * indexOfPage convert between the two.
     */
    public static final int PAGE_HOME = 0;
    public static final int PAGE_FOLLOW = 1;
    public static final int PAGE_MESSAGE = 2;
    public static final int PAGE_MINE = 3;
    private static final int[] PAGE_IDS = new int[]{PAGE_HOME, PAGE_FOLLOW, PAGE_MESSAGE, PAGE_MINE};
    /**
     * Holds a page id, while selectedIndex holds the pager position; onPageSelected updates both.
     */
    private int currentPage = PAGE_HOME;
    private int selectedIndex = 0;
    /**
     * One badge flag per tab, indexed by pager position. updateTabBadge stores a flag here and
     * then redraws dots from position 1 upward, so the home tab at position 0 never gets a dot
     * from it.
     */
    private boolean[] pageBadges = new boolean[]{false, false, false, false, false};
    private KasViewPager mainPager;
    private PagerSlidingTabStrip tabStrip;
    private HomeMainFragment homeFragment;
    private GameFollowMainFragment followFragment;
    private IMTabFragmment imFragment;
    private GameH5Fragment gameFragment;
    private ViewWelcome welcomeView;
    private View_UserLogin loginView;
    /**
     * Set once by markFirstLaunch and not cleared in this class.
     */
    private boolean homeRefreshed = false;
    private boolean firstResume = true;
    private boolean paused = false;
    /**
     * True after onSaveInstanceState and false again in onResume and onNewIntent. While true,
     * setupMainUi skips executePendingTransactions, refreshStartupState skips starting
     * UploadService, and cleanupOnFinish skips releaseResources.
     */
    private boolean inBackground = false;
    /**
     * Set at the end of initMainViews; continueStartup reads it to choose between refreshing an
     * existing main UI and building it for the first time.
     */
    private boolean startupDone = false;

    /**
     * Both receivers are registered in registerReceivers and unregistered either in onDestroy or
     * in releaseResources; each is set to null after unregistering so the other path does not
     * unregister it twice.
     */
    private BroadcastReceiver networkReceiver;
    private RecorderMsgReceiver recorderReceiver;
    private HomeMineFragment mineFragment;

    /**
     * Holds a colour resource id chosen in getStatusBarHeight; onPageSelected passes it to
     * ContextCompat.getColor for every tab except Mine.
     */
    private int systemBarStyle;
    private SignInAlertView signInAlertView;
    private ImageView smallCircleIcon;

    private ToolMenuManager floatingMenu;
    private View notifyView;
    private int redefineMode;
    private PhotoViewPager photoPager;
    private Tracker statsReporter = null;
    private String lastStatKey = null;
    private String currentStatKey = null;
    /**
     * While true, navigateToPage returns at once, which holds the UI on the splash. The
     * fresh-start path sets it, and setWaitingWelcomeFinished, the restart path and
     * onSaveInstanceState clear it.
     */
    private boolean waitingWelcomeFinished = false;
    /**
     * Guards showStartupDialogs against running twice; only a BusEvent of type 7 clears it.
     */
    private boolean startupRunning = false;
    private FriendRecommendPresenter recommendPresenter;
    /**
     * Wall-clock milliseconds of the last onPause, read by checkRefreshHome; zero means no pause
     * has been recorded yet.
     */
    private long lastPauseTime = 0l;
    private FragmentTransaction fragmentTransaction;
    private RecommendFriendDialog recommendDialog;
    private SignPresenter loginNavigator;
    private KolPresenter syncPresenter;
    /**
     * Stays true in this class, so navigateToPage checks for a stored user id unless the forward
     * type is -3.
     */
    private boolean loginOnStart = true;
    private SignDialog signDialog;
    private SignGetDialog signGetDialog;
    private MediaSourceDialog mediaSourceDialog;

    /**
     * 初始化界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // BaseActivity lets a screen through only once the app is initialised; the launcher
        // initialises it, so it does so before that check.
        KasUtil.initApp();
        super.onCreate(savedInstanceState);
        context = this;
        // Keeps the splash full screen; initMainViews clears this flag when the main UI replaces
        // it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LogCapture.logError("TAG", "onCreate start");
        // Lets start-up run when no instance is recorded, when this is the recorded instance, or
        // when the isPushEnabled flag is set. Any other new instance is finished at once and the
        // case is reported to the crash reporter as a caught exception.
        if (topActivity == null || topActivity.equals(this) || KasConfigManager.getInstance().isPushEnabled) {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryinfo);

            topActivity = this;
            // The "redefine" extra defaults to 0; initMainViews opens UserLoginActivity on top of
            // the main UI when it equals 21.
            redefineMode = getIntent().getIntExtra("redefine", 0);
            // Each presenter is attached to this activity before any start-up step runs, because
            // showStartupDialogs, showRecommendFriendDialog and the media-source dialog all call
            // into them.
            recommendPresenter = new FriendRecommendPresenter(this);
            recommendPresenter.attachView(this);

            loginNavigator = new SignPresenter();
            loginNavigator.attachView(this);

            syncPresenter = new KolPresenter();
            syncPresenter.attachView(this);

            //初始化语言+国家选取
            CountryManager.getInstance(getApplicationContext()).initLanguage();
            // If either the stored country name or the stored country number is empty, both are
            // taken from the system settings; a stored pair is left as it is.
            if (TextUtils.isEmpty(PrefsManager.getInstance()
                    .getCountryName())
                    || TextUtils
                    .isEmpty(PrefsManager.getInstance()
                            .getCountryNumber())) {
                CountryManager.getInstance(
                        getApplicationContext())
                        .initCountryFromSystem();
            }
            //App级初始化１
            LogCapture.logError("TAG", " KasUtil globalInit() start mbInited = " + MiroRoTVApp.isMainProcess);
            KasUtil.initApp();
            GoogleLoginManager.getInstance(this);

            int maxEmotionResolution = ThumbnailSizes.BASE_WIDTH;
            // Only a restored bundle can set inBackground here; a fresh launch keeps the field's
            // default of false.
            if (savedInstanceState != null) {
                inBackground = savedInstanceState.getBoolean(KEY_BACKGROUND, false);
            }
            // Restart path, taken when the activity is rebuilt from saved state or the
            // isPushEnabled flag is set. The splash is skipped, initAppOnStart runs on an io
            // thread, and its single emission returns to the main thread to clear
            // waitingWelcomeFinished and open the page for the current login state. The error
            // consumer is empty, so a failure in initAppOnStart opens no page from here.
            if (inBackground || KasConfigManager.getInstance().isPushEnabled) {
                //重启
                EmojiManager.getInstance().load();
                Flowable.create(new FlowableOnSubscribe<String>() {
                    @Override
                    public void subscribe(FlowableEmitter<String> emitter) throws Exception {
                        initAppOnStart();
                        emitter.onNext("");
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleResult((String) o);
                            }

                            public void handleResult(String result) throws Exception {
                                setWaitingWelcomeFinished(false);
                                showPageAfterLogin(LoginManager.getInstance().getState());
                            }
                        }, new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                handleError((Throwable) o);
                            }

                            public void handleError(Throwable e) throws Exception {
                            }

                    });
            } else {
                // Fresh-start path: navigateToPage stays blocked until waitingWelcomeFinished is
                // cleared through setWaitingWelcomeFinished. Meanwhile the welcome fragment fills
                // the content area and initAppOnStart is handed to RxExecutor.
                setWaitingWelcomeFinished(true);
                welcomeView = ViewWelcome.newInstance();
                // commitAllowingStateLoss avoids the exception a plain commit throws once the
                // state has already been saved.
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                        welcomeView).commitAllowingStateLoss();
                RxExecutor.action(2, new ObjectCallback() {
                    @Override
                    public void invoke(Object... objects) {
                        initAppOnStart();
                    }
                });
                EmojiManager.getInstance().load();

                Analytics.onEvent(context, "App启动_num", null);
            }
            // Registration enables the @Subscribe methods below; onDestroy unregisters, so events
            // posted after that are no longer delivered here.
            EventBus.register(this);
            //APP启动后检测录制服务，如果已在运行则通知录制服务
            if (ServiceRunningChecker.isServiceRunning(this, "tv.miroro.record.ScreenRecorderService")) {
                Intent intentBack = new Intent(this, ScreenRecorderService.class);
                intentBack.putExtra("actions", "com.jalvebex.miroro.ACTION_APP_KILLED_BACK_RECORD");
                startService(intentBack);
            }
            // Launch extras such as those from a notification are copied into a MessageInfo.
            // itemType "1" builds a room uri from itemId, itemType "4" builds a web uri from
            // linkUrl and itemTitle, and any other type yields no uri and nothing is opened.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                MessageInfo messageInfo = new MessageInfo();
                messageInfo.messageId = bundle.getString("messageid");
                messageInfo.itemId = bundle.getString("itemId");
                messageInfo.itemType = bundle.getString("itemType");
                messageInfo.itemTitle = bundle.getString("itemTitle");
                messageInfo.messageContent = bundle.getString("messageContent");
                messageInfo.messageDesc = bundle.getString("messageDesc");
                messageInfo.createDate = bundle.getString("createDate");
                messageInfo.messageIcon = bundle.getString("messageIcon");
                messageInfo.linkUrl = bundle.getString("linkUrl");
                messageInfo.callbackUrl = bundle.getString("callbackUrl");
                messageInfo.messageType = bundle.getString("messageType");
                messageInfo.key = bundle.getString("key");

                Uri uri = null;

                if (TextUtils.equals(messageInfo.itemType, "1"))
                    uri = KasUtil.roomUri(messageInfo.itemId);
                else if (TextUtils.equals(messageInfo.itemType, "4"))
                    uri = KasUtil.h5Uri(messageInfo.linkUrl, messageInfo.itemTitle);

                if (uri != null) {
                    // The MessageInfo travels with the view intent, and FLAG_ACTIVITY_NEW_TASK
                    // starts the target as a new task. The return only ends onCreate early, after
                    // all set-up above has already run.
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                    intent2.putExtra("messageInfo", messageInfo);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                    return;
                }
            }
        } else {
            // finish() is called before reporting, so this duplicate never shows UI; the log line
            // records both instances for comparison.
            finish();
            CrashReport.postCatchedException(new Throwable("MiroRoTV onCreat return"));
            LogCapture.logError("TAG", "onCreate return mActivity = " + topActivity + " this = " + this);
        }
    }

    /**
     * 推荐好友
     */
    public void showRecommendFriendDialog(List<RoomInfo> allRoom, RecommendFriendDialog.RecommendActionListener actionListenner) {
        // A new dialog is built on each call and added under this class's simple name as tag. Any
        // exception on the way is only logged, so a failure here shows nothing and does not
        // propagate.
        try {
            recommendDialog = RecommendFriendDialog.newInstance();
            recommendDialog.setCloseListener(actionListenner);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(recommendDialog, this.getClass().getSimpleName());
            if (recommendDialog != null && fragmentTransaction != null) {
                recommendDialog.setRooms(allRoom);
                // On dismissal the flow branches on the stored source. When it equals
                // SourceConfig.SOURCE_KEY, a pop-up activity for the anchor id is fetched and
                // shown. Otherwise the sign-in check runs next.
                recommendDialog.setOnDismissListener(new BaseDialog.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!TextUtils.isEmpty(SourceConfig.getInstance().getSource())
                                && SourceConfig.getInstance().getSource().equals(SourceConfig.SOURCE_KEY)) {
                            String sourceId = SourceConfig.getInstance().getAnchorId();
                            HttpManager.getInstance().getCpPopAd(new ResultCallback() {
                                @Override
                                public void onSuccess(String url, JSONObject response) {
                                    ApiResponse res = HomeParser.parsePopNav(response);
                                    // Only code 0 with non-null data shows the activity dialog;
                                    // every other answer goes to onFailure, which toasts the
                                    // server message when it is not empty.
                                    if (res.code == 0 && res.data != null) {
                                        MediaSourceActivityDialog mediaSourceActivityDialog = MediaSourceActivityDialog.newInstance();
                                        mediaSourceActivityDialog.setActivityItem((ListItem) res.data);
                                        // Pending transactions are flushed first so
                                        // isShowingOrAdded sees a dialog that was just added; a
                                        // dialog already showing is dismissed instead of shown a
                                        // second time.
                                        getFragmentManager().executePendingTransactions();
                                        if (mediaSourceActivityDialog.isShowingOrAdded()) {
                                            mediaSourceActivityDialog.dismiss();
                                        } else {
                                            if (!isFinishing()) {
                                                mediaSourceActivityDialog.show(getSupportFragmentManager(), "sourceActivity");
                                            }
                                        }
                                    } else {
                                        onFailure(res.code, res.message);
                                    }
                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        ToastUtils.showShort(context, msg);
                                    }
                                }

                                @Override
                                public void onStart() {

                                }
                            }, sourceId);
                        } else {
                            loginNavigator.checkSignIn();
                        }
                    }
                });

                // This listener is of a different type from the one above; a confirmed selection
                // asks the recommend presenter to follow the chosen user ids.
                recommendDialog.setOnDismissListener(new RecommendFriendDialog.RecommendSelectListener() {
                    @Override
                    public void onRecommendConfirmed(List<String> uids) {
                        if (recommendPresenter != null) {
                            recommendPresenter.followUsers(true, uids);
                        }
                    }

                    @Override
                    public void onChangeRequested() {

                    }
                });
            }
            // An already added dialog is only made visible within the transaction; otherwise the
            // transaction carrying the add is committed with state loss allowed.
            if (recommendDialog != null && recommendDialog.isAdded()) {
                fragmentTransaction.show(recommendDialog);
            } else {
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            LogUtils.info("lz", e.getLocalizedMessage());
        }
    }

    /**
     * 推荐关注后的操作提示
     */
    /**
     * Tips from the presenters; 3 means there is no network.
     */
    public void showTip(int code) {
        if (code == 3 && !isFinishing()) {
            Toast.makeText(this, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns early when finishing, so no toast or dismissal then. Success posts BusEvent type 64
     * with true and records the batch-follow click in both trackers. The recommend dialog is
     * closed whether or not following worked.
     */
    public void showSubscribeResult(boolean bSuccess) {
        if (this.isFinishing())
            return;
        if (bSuccess) {
            Toast.makeText(this, R.string.subscribe_success, Toast.LENGTH_SHORT).show();
            EventBus.post(new BusEvent(64, true));
            AnalyticsRegistry.getInstance().getEventTracker().track("BATCH_FOLLOW_CLICK");
            EventReporter.reportClick("BATCH_FOLLOW_CLICK");
        } else {
            Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show();
        }
        if (recommendDialog != null) {
            recommendDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * APP从后台切换到前台 此时Activity的状态可能仍然停留在后台
     */
    @Override
    protected void onResume() {
        // Both flags are reset before checkRefreshHome so the rest of the class treats the screen
        // as in the foreground again.
        super.onResume();
        inBackground = false;
        paused = false;
        checkRefreshHome();
    }

    /**
     * 比3分钟更早则无条件刷新
     */
    private void checkRefreshHome() {
        // Refreshes the home list only when at least 180000 ms (three minutes) passed since the
        // last pause. Example: paused at 1000000 and resumed at 1200000 gives 200000, so
        // refreshLive(false) runs. When no pause was recorded, lastPauseTime is set to now, the
        // difference is 0 and nothing refreshes.
        if (null != homeFragment) {
            if (lastPauseTime == 0l) {
                lastPauseTime = System.currentTimeMillis();
            }
            if ((System.currentTimeMillis() - lastPauseTime) >= 180000L) {
                homeFragment.refreshLive(false);
            }
        }
    }

    /**
     * APP从激活到后台
     */
    @Override
    protected void onPause() {
        // When the activity is finishing, cleanup starts here instead of waiting for onDestroy.
        // The pause time is stored after that for checkRefreshHome.
        super.onPause();
        paused = true;
        if (isFinishing()) {
            cleanupOnFinish();
        }
        lastPauseTime = System.currentTimeMillis();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the analytics page for lastStatKey only when it is non-empty and differs from
        // currentStatKey.
        if (!TextUtils.equals(lastStatKey, currentStatKey) && !StringUtils.isEmpty(lastStatKey)) {
            Analytics.onPageEnd(context, lastStatKey);
        }
        // References to fragments, views and dialogs are dropped so this destroyed activity stops
        // holding them.
        mainPager = null;
        tabStrip = null;
        homeFragment = null;
        followFragment = null;
        imFragment = null;
        mineFragment = null;
        welcomeView = null;
        signInAlertView = null;

        smallCircleIcon = null;
        progressDialog = null;

        notifyView = null;

        photoPager = null;
        // The receivers are unregistered and nulled here, so the releaseResources call reached
        // through cleanupOnFinish skips them. unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (recorderReceiver != null) {
            unregisterReceiver(recorderReceiver);
            recorderReceiver = null;
        }
        EventBus.unregister(this);
        cleanupOnFinish();
        // In test mode the flag is cleared and the whole process is killed, so the cache clearing
        // below does not run in that case.
        if (KasConfigManager.isTestMode) {
            KasConfigManager.isTestMode = false;
            Process.killProcess(Process.myPid());
        }
        StringCache.getInstance().clear();
        ShareInfoCache.getInstance().clearCache();
        LocaleManager.getInstance().clear();
        // Only the recorded instance clears topActivity, so destroying a rejected duplicate leaves
        // the running instance recorded.
        if (topActivity == this) {
            topActivity = null;
        }
    }

    /**
     * 控制关闭app
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent is read directly: setIntent is not called, so getIntent() in setupMainUi
        // still returns the launch intent. An "exitApp" extra equal to "exitApp" reports a caught
        // exception, finishes and kills the process.
        String value = intent.getStringExtra("exitApp");
        if ("exitApp".equals(value)) {
            CrashReport.postCatchedException(new Throwable("miroroTV ....onNewIntent"));
            inBackground = false;
            finish();
            Process.killProcess(Process.myPid());
        }
        // The same invite dialog that setupMainUi shows for the launch intent, here built from the
        // extras of a later intent.
        if (intent.getBooleanExtra("fromCPScheme", false)) {
            String gameId_s = intent.getStringExtra("gameId");
            String gameTitle = intent.getStringExtra("gameTitle");
            String gameDesc = intent.getStringExtra("gameDesc");
            String targetUrl = intent.getStringExtra("cpGameUrl");
            InviteDialogs.showInviteInfoDialog(context, gameId_s, targetUrl, gameTitle, gameDesc);
        }
    }

    /**
     * 标记APP切换到后台
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the screen as backgrounded and clears the splash wait before the values are
        // written. A later onCreate with this bundle therefore takes the restart path, and
        // cleanupOnFinish will not release shared resources.
        inBackground = true;
        waitingWelcomeFinished = false;
        outState.putBoolean(KEY_BACKGROUND, inBackground);
        outState.putBoolean(KEY_WAITING_WELCOME, waitingWelcomeFinished);
        super.onSaveInstanceState(outState);
    }

    /**
     * 处理各页面返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10003 goes to the follow fragment. Code 10008 is the ActivityPermission
        // screen started from onMessageEvent: result 10010 carries the storage and location
        // grants, while 10009 continues with none and offers the app settings. Unmatched codes go
        // to the login fragment if present, else to the follow fragment.
        if (requestCode == 10003 && followFragment != null) {
            followFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 10008 && resultCode == 10010) {
            if (data != null) {
                boolean locationGranted = data.getBooleanExtra("intent_locale", false);
                boolean storageGranted = data.getBooleanExtra("intent_storage", false);
                // continueStartup takes storage first and location second, the reverse of the
                // extras' read order, so the two values must stay in this position.
                continueStartup(storageGranted, locationGranted);
            } else {
                continueStartup(false, false);
            }
        } else if (requestCode == 10008 && resultCode == 10009) {
            continueStartup(false, false);
            new AlertDialog.Builder(context).setMessage(R.string.str_locale_storage_denied)
                    .setCancelable(true)
                    .setNegativeButton(R.string.str_permission_ok, null)
                    .setPositiveButton(R.string.str_configure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(OSUtils.getAppSettingsIntent(context.getPackageName()));
                        }
                    }).setTitle(R.string.str_title_permission_denied).show();

        } else if (requestCode == 10006 && resultCode == 10007) {
            // Code 10006 with result 10007 hands the returned phone number to the login fragment;
            // nothing happens when the data or the login fragment is missing.
            if (data != null && loginView != null) {
                String phoneNum = data.getStringExtra("phonenum");
                loginView.openPhoneLogin(phoneNum);
            }
        } else if (requestCode == 10011) {
            // 10011 is the app settings screen opened from the permission-denied dialog in
            // requestStartupPermissions; the start-up dialogs resume 1000 ms after returning.
            RxExecutor.postDelayed(1, 1000l, new Runnable() {
                @Override
                public void run() {
                    showStartupDialogs();
                }
            });
        } else {
            if (loginView != null) {
                loginView.onActivityResult(requestCode, resultCode, data);
            } else {
                if (followFragment != null) {
                    followFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 获取状态栏的高度
     */
    @Override
    protected int getStatusBarHeight() {
        // A positive status bar height selects the translucent colour, zero or less the normal
        // one. The choice is stored for onPageSelected, and the height is returned unchanged.
        int ret = super.getStatusBarHeight();
        if (ret > 0) {
            systemBarStyle = StatusBarUtils.COLOR_TRANSLUCENT;
        } else {
            systemBarStyle = StatusBarUtils.COLOR_NORMAL;
        }
        return ret;
    }


    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag event) {
        if (this.isFinishing()) return;
        // Keeps the cached follow count of the logged-in user's room in step with a single follow
        // or unfollow; for example 10 becomes 11 on subscribe and 9 on unsubscribe. Without a user
        // or room, only the Mine fragment's count is redrawn.
        if (event.subscribed) {
            //订阅
            if (LoginManager.getInstance().getUser() != null && LoginManager.getInstance().getUser().room != null) {
                LoginManager.getInstance().getUser().room.subscribeCount += 1;
            }
        } else {
            //取消订阅
            if (LoginManager.getInstance().getUser() != null && LoginManager.getInstance().getUser().room != null) {
                LoginManager.getInstance().getUser().room.subscribeCount -= 1;
            }
        }
        if (mineFragment != null) {
            mineFragment.updateFollowCount();
        }
    }

    @Subscribe
    public void onMultiRefreshSubscribeEvent(IndexHolder event) {
        if (this.isFinishing()) return;
        if (LoginManager.getInstance().getUser() != null && LoginManager.getInstance().getUser().room != null) {
            // Adds event.index to the cached count, so an index of 3 raises 10 to 13 and a
            // negative index lowers it.
            LoginManager.getInstance().getUser().room.subscribeCount += (long) event.index;
        }
        if (mineFragment != null) {
            mineFragment.updateFollowCount();
        }
    }


    /**
     * eventBus接收事件的监听回调
     *
     * @param event EventBus的事件
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Subscribe
    public void onMessageEvent(BusEvent event) {
        if (this.isFinishing()) return;
        // Type 6 with a Boolean true payload continues start-up. New users who have a room id
        // first get recommendations loaded. In release builds where permissions were not yet asked
        // for, missing permissions send the user to ActivityPermission, whose result re-enters
        // through onActivityResult.
        if (event.type == 6) {
            if (event.data == null || !(event.data instanceof Boolean) || !((Boolean) event.data)) {
                return;
            }
            if (PrefsManager.getInstance().isNewUser() && !TextUtils.isEmpty(AppConfig.getInstance().getRoomId()) && recommendPresenter != null) {
                recommendPresenter.setNeedRefresh(true);
                recommendPresenter.loadRecommendations(true, null, null);
            }
            //request permissions, and continue startup
            if (Flags.isReleaseBuild && !PrefsManager.getInstance().isPermissionRequest()) {
                boolean storage = PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                boolean fine = PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) && storage;
                // granted is true only when coarse location, fine location and storage are all
                // held; for example storage held but fine location missing gives false and opens
                // the permission screen.
                boolean granted = PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) && fine;
                // Within this branch isPermissionRequest() already returned false, so the screen
                // opens exactly when a permission is missing.
                if (PrefsManager.getInstance().isPermissionRequest() || !granted) {
                    Intent i = new Intent(context, ActivityPermission.class);
                    startActivityForResult(i, 10008);
                    return;
                }
                continueStartup(true, true);
            } else {
                continueStartup(true, true);
            }
        } else if (event.type == 7) {
            // startupRunning is cleared before the payload is checked, so a later
            // showStartupDialogs can run again even when the payload is not true.
            startupRunning = false;
            if (event.data == null || !(event.data instanceof Boolean) || !((Boolean) event.data)) {
                return;
            }
            RxExecutor.post(1, new Runnable() {
                @Override
                public void run() {
                    hideSignInAlert();
                }
            });
        } else if (event.type == 50) {
            // Type 50 moves the small circle icon to the text of tab 3 plus a third of its width;
            // text at x 600 with width 90 gives 630. It returns early before the main UI exists.
            if (tabStrip == null || smallCircleIcon == null) {
                return;
            }
            int[] location = new int[2];
            View view = tabStrip.getTabTextView(3);
            if (view != null) {
                view.getLocationOnScreen(location);
                ViewPropertyHelper.moveToX(smallCircleIcon, location[0] + view.getMeasuredWidth() / 3);
            }
        } else if (event.type == 51) {
            if (smallCircleIcon != null) {
                smallCircleIcon.setVisibility(View.GONE);
            }
        } else if (event.type == 71) {
            // Type 51 hides the circle icon; type 71 reloads the tab fragments through
            // refreshFragments.
            refreshFragments();
        }
    }

    /**
     * Refreshes home, reloads followed rooms and restarts polling in the Mine fragment, each only
     * if that fragment exists. It then deletes the file at ViewWelcome.AD_SCREEN_PATH when
     * present.
     */
    private void refreshFragments() {
        if (homeFragment != null) {
            homeFragment.refreshLive(true);
        }
        if (followFragment != null) {
            followFragment.reloadFollowed();
        }
        if (mineFragment != null) {
            mineFragment.stopPolling();
            mineFragment.restartPolling();
        }
        String imagePath = ViewWelcome.AD_SCREEN_PATH;
        File f = new File(imagePath);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Written by the key handler and by the delayed reset runnable; volatile makes the reset
     * visible whichever thread runs it.
     */
    private volatile boolean exitPending = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checks run in a fixed order and the first match consumes the key. While the splash is
        // active every key is swallowed. Next come the photo viewer and the floating menu, then
        // the guide overlay and finally the double-back exit.
        if (welcomeView != null && welcomeView.isSplashEnabled()) {
            return true;
        } else if (photoPager != null && photoPager.handleBackPressed()) {
            //如果photoPager正在显示,先关闭
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            //系统回退键
            if (floatingMenu != null && floatingMenu.closeMenu()) {
                //先退出浮动toolmenu
                return true;
            }
            // Back on a visible guide overlay hides it and marks each visible hint as seen, so it
            // does not come back.
            if (notifyView != null && notifyView.getVisibility() == View.VISIBLE) {
                if (notifyView.findViewById(R.id.iv_notify_subscribe_list).getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().setNotifySubscribeList(false);
                }
                if (notifyView.findViewById(R.id.iv_notify_home_filter).getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().setNotifyHomeFilter(false);
                }
                if (notifyView.findViewById(R.id.iv_notify_home_tool_bar).getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().setNotifyHomeToolbar(false);
                }
                // The online-icon hint shares the home-filter flag, the same one
                // showNotifyOnlineIcon reads.
                if (notifyView.findViewById(R.id.iv_notify_online_icon).getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().setNotifyHomeFilter(false);
                }
                if (notifyView.findViewById(R.id.iv_notify_setting).getVisibility() == View.VISIBLE) {
                    PrefsManager.getInstance().setPreKeyGuideViewMine(false);
                }
                notifyView.setVisibility(View.GONE);
                return true;
            }
            //双击退出应用
            String backDesc;
            if (UpdateManager.getInstance() != null && UpdateManager.getInstance().isDownloading()) {
                backDesc = getString(R.string.main_double_click_exit_downloading);
            } else {
                backDesc = getString(R.string.main_double_click_exit);
            }
            // First press shows a toast and arms exit for 2000 ms; a second press inside that
            // window closes all activities. Presses at 0 and 1500 ms exit, while presses at 0 and
            // 2500 ms only toast twice.
            if (!exitPending) {
                exitPending = true;
                ToastUtils.showShort(context, backDesc);
                RxExecutor.postDelayed(2, 2000L, new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                });
            } else {
                MiroRoTVApp.finishAllActivities();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * step2 来自于权限的回调
     */
    private void continueStartup(boolean storageGranted, boolean locationGranted) {
        // Once the main UI exists, only account data is refreshed and the start-up dialogs run.
        // Otherwise forward type -3 makes navigateToPage build the main UI whatever the login
        // state, with the grant flags passed in location, storage order.
        if (startupDone) {
            refreshStartupState(true);
        } else {
            navigateToPage(-3, locationGranted, storageGranted);
        }
    }

    /**
     * 反馈消息，签到消息等动画提示
     */
    public void showStartupDialogs() {
        // New users with a room id get the KOL lookup, falling back to friend recommendations on
        // failure. New users without one get recommendations directly, and returning users get the
        // sign-in check. startupRunning stays set until a BusEvent of type 7.
        if (startupRunning)
            return;
        startupRunning = true;
        //对于新用户，授权成功后会有好友推荐
        if (PrefsManager.getInstance().isNewUser()) {
            if (!TextUtils.isEmpty(AppConfig.getInstance().getRoomId())) {
                syncPresenter.fetchKol(AppConfig.getInstance().getRoomId(), new KolPresenter.FailCallback() {
                    @Override
                    public void onFailed() {
                        recommendPresenter.setNeedRefresh(true);
                        recommendPresenter.loadRecommendations(false, null, null);
                    }
                });
            } else if (recommendPresenter != null) {
                recommendPresenter.setNeedRefresh(true);
                recommendPresenter.loadRecommendations(false, null, null);
            }
        } else {
            loginNavigator.checkSignIn();
        }
    }

    public void setWaitingWelcomeFinished(boolean isFinished) {
        waitingWelcomeFinished = isFinished;
    }

    /**
     * Passes the login state through as forward type and asks for both location and storage
     * permissions.
     */
    public void showPageAfterLogin(int type) {
        navigateToPage(type, true, true);
    }

    /**
     * step3 获取权限
     */
    public void requestStartupPermissions(boolean needLocationPermission, boolean needStoragePermission) {
        // Location adds two names and storage one. Both true gives three, while both false skips
        // the request and goes straight to showStartupDialogs.
        final List<Permission> prList = new ArrayList<>();
        final List<String> permissionList = new ArrayList<>();
        if (needLocationPermission) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (needStoragePermission) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionList.size() > 0) {
            String[] permissions = new String[permissionList.size()];
            for (int p = 0; p < permissionList.size(); p++) {
                permissions[p] = permissionList.get(p);
            }
            RxPermissions rxPermissions = new RxPermissions(this);
            // requestEach emits one Permission per requested name. Results are collected until
            // their count matches the request, so with three names the evaluation runs once, on
            // the third emission.
            rxPermissions.requestEach(permissions)
                    .subscribe(new Consumer() {
                        @Override
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        public void accept(Object o) throws Exception {
                            handlePermissionResult((Permission) o);
                        }

                        @RequiresApi(api = Build.VERSION_CODES.M)
                        public void handlePermissionResult(Permission permission) throws Exception {
                            prList.add(permission);
                            if (prList.size() < permissionList.size()) {
                                return;
                            }
                            boolean displayDenyLocation = false;
                            boolean displayDenyStorage = false;

                            for (int p = 0; p < permissionList.size(); p++) {
                                Permission result = prList.get(p);
                                // For fine location and storage, a grant starts LocationHelper or
                                // PluginManager. A denial shows the explanation only when
                                // shouldShowRequestPermissionRationale is true, and that call
                                // returns false once the user chose not to be asked again. The
                                // coarse-location result is not examined.
                                if (result.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    if (result.granted) {
                                        if (context != null) {
                                            new LocationHelper(context);
                                            displayDenyLocation = false;
                                        } else {
                                            displayDenyLocation = true;
                                        }
                                    } else {
                                        displayDenyLocation = MiroRoTV.this.shouldShowRequestPermissionRationale(result.name);
                                    }
                                } else if (result.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    if (result.granted) {
                                        PluginManager.init(KasConfigManager.application);
                                        displayDenyStorage = false;
                                    } else {
                                        displayDenyStorage = MiroRoTV.this.shouldShowRequestPermissionRationale(result.name);
                                    }
                                }

                            }

                            // msg stays 0 when no explanation is due; both denials pick the
                            // combined text, otherwise the storage text wins over the location
                            // one.
                            int msg = 0;
                            if (displayDenyLocation && displayDenyStorage) {
                                msg = R.string.str_locale_storage_denied;
                            } else if (displayDenyStorage) {
                                msg = R.string.str_storage_denied;
                            } else if (displayDenyLocation) {
                                msg = R.string.str_locale_denied;
                            }
                            // OK resumes the start-up dialogs at once. Configure opens the app
                            // settings with request 10011, and onActivityResult resumes them from
                            // there.
                            if (msg > 0 && context != null) {
                                new AlertDialog.Builder(context).setMessage(msg)
                                        .setCancelable(true)
                                        .setNegativeButton(R.string.str_permission_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                showStartupDialogs();
                                            }

                                        })
                                        .setPositiveButton(R.string.str_configure, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivityForResult(
                                                        OSUtils.getAppSettingsIntent(context.getPackageName()),
                                                        10011);
                                            }

                                        }).setTitle(R.string.str_title_permission_denied).show();
                            } else {
                                showStartupDialogs();
                            }
                        }
                    });
        } else {
            showStartupDialogs();
        }
    }

    /**
     * step 1 进入主页或者登录页
     *
     * @param forwardType            进入UI的模式
     * @param needLocationPermission
     * @param needStoragePermission
     */
    public void navigateToPage(int forwardType, final boolean needLocationPermission,
                               final boolean needStoragePermission) {
        // Does nothing while the splash wait is set. Forward type -3, or a stored user id, builds
        // the main UI and asks for permissions. Otherwise the splash fragment is removed and the
        // login fragment takes the content area.
        if (waitingWelcomeFinished) {
            return;
        }
        if (forwardType == -3 || !loginOnStart) {
            setupMainUi();
            requestStartupPermissions(needLocationPermission, needStoragePermission);
        } else {
            if (!TextUtils.isEmpty(PrefsManager.getInstance().getUserId())) {
                setupMainUi();
                requestStartupPermissions(needLocationPermission, needStoragePermission);
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (welcomeView != null && welcomeView.isAdded()) {
                    transaction.remove(welcomeView);
                }
                // The login fragment receives its source as a JSON string of "_fromView" "1" and
                // "_fromPos" "7".
                loginView = View_UserLogin.newInstance(
                        KasUtil.toJsonString(new Object[]{"_fromView", "1", "_fromPos", "7"}), true, null, false);
                transaction.replace(android.R.id.content, loginView).commitAllowingStateLoss();
            }
        }
    }


    private void setupMainUi() {
        // Splash and login fragments are removed first. In the foreground the removal is executed
        // at once so it completes before initMainViews replaces the content view; a backgrounded
        // activity skips that call.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (welcomeView != null && welcomeView.isAdded()) {
            fragmentTransaction.remove(welcomeView);
        }
        if (loginView != null && loginView.isAdded()) {
            fragmentTransaction.remove(loginView);
        }
        fragmentTransaction.commitAllowingStateLoss();
        if (!inBackground) {
            fragmentManager.executePendingTransactions();
        }

        // Clearing these makes onKeyDown stop treating the splash as active and sends activity
        // results past the login branch.
        welcomeView = null;
        loginView = null;

        // initMainViews reads isPushEnabled to open the Mine tab, and markFirstLaunch reads it
        // too, so the flag is reset only after both.
        initMainViews();

        reportPageStats();
        markFirstLaunch();
        refreshStartupState(false);
        onResult("notify_online_icon");

        KasConfigManager.getInstance().isPushEnabled = false;
        // A launch intent marked fromCPScheme shows the game invite dialog once the main UI is up.
        if (getIntent().getBooleanExtra("fromCPScheme", false)) {
            String gameId_s = getIntent().getStringExtra("gameId");
            String gameTitle = getIntent().getStringExtra("gameTitle");
            String gameDesc = getIntent().getStringExtra("gameDesc");
            String targetUrl = getIntent().getStringExtra("cpGameUrl");
            InviteDialogs.showInviteInfoDialog(context, gameId_s, targetUrl, gameTitle, gameDesc);
        }
    }

    @Override
    public void onResult(String type) { //notify_home_toolbar/ notify_home_filter/ notify_subscribe_list/ notify_online_icon
        // Returns only when the activity is both finishing and backgrounded. With no hint enabled,
        // an existing overlay is hidden. Otherwise the overlay is inflated from its ViewStub on
        // first use and shows one hint picked by type.
        if (isFinishing() && inBackground) return;
        if (PrefsManager.getInstance().isAnyNotifyEnabled()) {
            if (notifyView == null) {
                notifyView = findViewById(R.id.vs_notify_home);
                if (notifyView == null) {
                    return;
                } else {
                    notifyView = ((ViewStub) notifyView).inflate();
                }
            }
            notifyView.setVisibility(View.VISIBLE);
            hideAllNotifyIcons(notifyView);
            if (type.equals("notify_home_toolbar")) {
                showNotifyToolbar();
            } else if (type.equals("notify_home_filter")) {
                // The filter and subscribe hints appear only on their own tab; asked for
                // elsewhere, the toolbar hint is shown in their place. Tapping any shown hint
                // clears its flag and hides the overlay.
                if (currentPage == PAGE_HOME) {
                    if (PrefsManager.getInstance().isNotifyHomeFilter()) {
                        notifyView.findViewById(R.id.iv_notify_home_filter).setVisibility(View.VISIBLE);
                        notifyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PrefsManager.getInstance().setNotifyHomeFilter(false);
                                notifyView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        notifyView.setVisibility(View.GONE);
                    }
                } else {
                    showNotifyToolbar();
                }
            } else if (type.equals("notify_subscribe_list")) {
                if (currentPage == PAGE_FOLLOW) {
                    if (PrefsManager.getInstance().isNotifySubscribeList()) {
                        notifyView.findViewById(R.id.iv_notify_subscribe_list).setVisibility(View.VISIBLE);
                        notifyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PrefsManager.getInstance().setNotifySubscribeList(false);
                                notifyView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        notifyView.setVisibility(View.GONE);
                    }
                } else {
                    showNotifyToolbar();
                }
            } else if (type.equals("notify_online_icon")) {
                showNotifyOnlineIcon();
            }
        } else {
            if (notifyView != null) {
                notifyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All five hint images are hidden before one is shown, so the overlay never shows two hints at
     * once.
     */
    private void hideAllNotifyIcons(View notifyView) {
        notifyView.findViewById(R.id.iv_notify_subscribe_list).setVisibility(View.GONE);
        notifyView.findViewById(R.id.iv_notify_home_filter).setVisibility(View.GONE);
        notifyView.findViewById(R.id.iv_notify_home_tool_bar).setVisibility(View.GONE);
        notifyView.findViewById(R.id.iv_notify_online_icon).setVisibility(View.GONE);
        notifyView.findViewById(R.id.iv_notify_setting).setVisibility(View.GONE);
    }

    /**
     * With the toolbar flag off the whole overlay is hidden; a tap clears the flag so the hint is
     * shown once.
     */
    private void showNotifyToolbar() {
        if (PrefsManager.getInstance().isNotifyHomeToolbar()) {
            notifyView.findViewById(R.id.iv_notify_home_tool_bar).setVisibility(View.VISIBLE);
            notifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsManager.getInstance().setNotifyHomeToolbar(false);
                    notifyView.setVisibility(View.GONE);
                }
            });
        } else {
            notifyView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads and clears the home-filter flag, the same one behind the filter hint.
     */
    private void showNotifyOnlineIcon() {
        if (PrefsManager.getInstance().isNotifyHomeFilter()) {
            notifyView.findViewById(R.id.iv_notify_online_icon).setVisibility(View.VISIBLE);
            notifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.info("cs", "showNotifyOnlineIcon ---- onClick");
                    PrefsManager.getInstance().setNotifyHomeFilter(false);
                    notifyView.setVisibility(View.GONE);
                }
            });
        } else {
            notifyView.setVisibility(View.GONE);
        }
    }

    //是不是要显示签到信息?
    private void updateSignInAlert() {
        // Skipped while isPushEnabled is set or before the main UI has found the alert view.
        if (KasConfigManager.getInstance().isPushEnabled) return;
        if (signInAlertView == null) return;
        UserInfo2 userInfo = LoginManager.getInstance().getUser();
        // hasSigned is compared as the string "false". Any other value, or no user, hides a
        // visible alert.
        if (LoginManager.getInstance().hasUser() && userInfo != null && userInfo.hasSigned != null && userInfo.hasSigned.equals(
                "false")) {
            // An alert already showing is left alone; otherwise its texts are set now and it is
            // shown 1500 ms later by scheduleSignAlert.
            if (!signInAlertView.isShown()) {
                signInAlertView.updateSignInfo(userInfo.signDesc, userInfo.signTip);
                scheduleSignAlert();
            }
        } else {
            if (signInAlertView.isShown()) {
                signInAlertView.dismiss(false);
            }
        }
    }

    public void hideSignInAlert() {
        if (signInAlertView != null && signInAlertView.isShown()) {
            signInAlertView.dismiss(false);
        }
    }

    private void scheduleSignAlert() {
        RxExecutor.postDelayed(1, 1500L, new Runnable() {
            @Override
            public void run() {
                // Checked again after the delay because onDestroy may have nulled the view, or
                // another call may have shown it meanwhile.
                if (signInAlertView == null || signInAlertView.isShown()) {
                    return;
                }
                signInAlertView.show();
            }
        });
    }

    /**
     * 展示签到弹窗
     */
    public void showSignDialog(SignBean signBean) {
        // Novice beans use the sign dialog, and a bean with hasSigned returns at once; a null or
        // non-novice bean falls back to the older alert. The dialog is built once and reused, and
        // a second call while it is showing dismisses it.
        if (signBean != null && signBean.isNovice) {
            //新手签到
            if (signBean.hasSigned) return;
            if (signDialog == null) {
                signDialog = new SignDialog();
                signDialog.setOnDismissListener(new SignDialog.OnSignSuccessListener() {
                    @Override
                    public void onSigned(int score) {
                        // The reward dialog is created with the first score seen and reused
                        // afterwards; if already showing it is dismissed instead.
                        if (signGetDialog == null) {
                            signGetDialog = SignGetDialog.newInstance(score);
                        }
                        getFragmentManager().executePendingTransactions();
                        if (signGetDialog.isShowingOrAdded()) {
                            signGetDialog.dismiss();
                        } else {
                            if (!isFinishing()) {
                                signGetDialog.show(getSupportFragmentManager(), "signget");
                            }
                        }
                    }
                });
            }
            getFragmentManager().executePendingTransactions();
            if (signDialog.isShowingOrAdded()) {
                signDialog.dismiss();
            } else {
                if (!isFinishing()) {
                    signDialog.setSignBean(signBean);
                    signDialog.show(getSupportFragmentManager(), "sign");
                }
            }
        } else {
            //老签到
            updateSignInAlert();
        }
    }

    public void showMediaSourceDialog(final KolBean sourceKol) {
        // Built once with the first KolBean; later calls reuse it and toggle it, dismissing when
        // showing and showing otherwise.
        if (mediaSourceDialog == null) {
            mediaSourceDialog = MediaSourceDialog.newInstance(sourceKol);
            mediaSourceDialog.setOnDismissListener(new MediaSourceDialog.MediaSourceListener() {
                @Override
                public void onSeeClick(KolBean sourceKol) {
                    if (sourceKol == null) return;
                    // A sync request is sent first. An online source with a room id then opens
                    // that room as item type "1"; any other case opens the user by uid as item
                    // type "5".
                    HttpManager.getInstance().requestSync(null, sourceKol.roomId, sourceKol.uid, null, ((BaseActivity) context).viewPath + "-19");
                    if (sourceKol.isOnline && !TextUtils.isEmpty(sourceKol.roomId)) {
                        ListItem item = new ListItem();
                        item.type = "1";
                        item.name = sourceKol.nickName;
                        item.targetKey = sourceKol.roomId;
                        KasUtil.handleListItemClick((BaseActivity) context, item, null, "19", "13");
                    } else {
                        ListItem item = new ListItem();
                        item.targetKey = sourceKol.uid;
                        item.type = "5";
                        KasUtil.handleListItemClick((BaseActivity) context, item, null, "19", "12");
                    }
                }

                @Override
                public void onSeeMoreClick() {
                    if (mediaSourceDialog != null) {
                        mediaSourceDialog.dismiss();
                    }
                    // "See more" closes this dialog and loads recommendations for the same source;
                    // closing the recommendation dialog moves on to the sign-in check.
                    recommendPresenter.loadRecommendations(true, sourceKol, new RecommendFriendDialog.RecommendActionListener() {
                        @Override
                        public void onCloseClick(View view) {
                            mediaSourceDialog.dismiss();
                            loginNavigator.checkSignIn();
                        }

                        @Override
                        public void onBackClick(View view) {

                        }
                    });
                }

                @Override
                public void onCloseClick() {
                    loginNavigator.checkSignIn();
                }
            });
        }

        getFragmentManager().executePendingTransactions();
        if (mediaSourceDialog.isShowingOrAdded()) {
            mediaSourceDialog.dismiss();
        } else {
            if (!isFinishing()) {
                mediaSourceDialog.show(getSupportFragmentManager(), "mediaSource");
            }
        }
    }

    /**
     * 更新页面上的消息小红点
     *
     * @param bShow
     * @param pageIndex 1,2,3
     */
    public void updateTabBadge(boolean bShow, int pageIndex) {
        // Nothing is stored before the tab strip exists. Each flagged tab shows a dot unless it is
        // selected, and the flag itself stays. Example: flag 2 while tab 0 is selected shows its
        // dot; selecting tab 2 hides it, and it returns when the user leaves.
        if (this.tabStrip != null) {
            pageBadges[pageIndex] = bShow;
            for (int i = 1; i < pageBadges.length; i++) {
                if (pageBadges[i]) {
                    if (selectedIndex != i) {
                        this.tabStrip.showTabDot(i);
                    } else {
                        tabStrip.hideTabDot(i);
                    }
                } else {
                    tabStrip.hideTabDot(i);
                }
            }
        }
    }

    public void dispatchUnReadMessage(SystemMessageUnReadBean bean) {
        // Forwards the bean to the IM tab with its type; ignored until that fragment exists.
        if (imFragment != null) {
            imFragment.update(bean.type, bean);
        }
    }

    /**
     * 注册广播并准备缓存目录
     */
    private void initAppOnStart() {
        // Runs on an io thread in the restart path, so both steps work without touching views.
        registerReceivers();
        prepareCacheDirs();
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        // Marks the app as running and stops the background task that releaseResources starts
        // again on exit.
        KasConfigManager.getInstance().isExited = false;
        ((MiroRoTVApp) KasConfigManager.application).stopBackgroundTask();

        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean bWifi = false;
                    boolean b3g = false;
                    // The filter also takes locale-change broadcasts, but only the connectivity
                    // action is handled. The Wi-Fi state is stored in isLoginEnabled and the
                    // mobile state in isWifiOnly, and a network that reports no info keeps its
                    // previous value.
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo infoWifi = connectivityManager
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo infoMobile = connectivityManager
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // The previous states are kept so that the CountHolder is posted only on a
                        // change. For example, Wi-Fi dropping while mobile stays connected posts
                        // it.
                        bWifi = KasConfigManager.getInstance().isLoginEnabled;
                        b3g = KasConfigManager.getInstance().isWifiOnly;
                        if (infoWifi != null) {
                            KasConfigManager.getInstance().isLoginEnabled = (infoWifi
                                    .getState() == NetworkInfo.State.CONNECTED);
                        }
                        if (infoMobile != null) {
                            KasConfigManager.getInstance().isWifiOnly = (infoMobile
                                    .getState() == NetworkInfo.State.CONNECTED);
                        }
                        if (bWifi != KasConfigManager.getInstance().isLoginEnabled
                                || b3g != KasConfigManager.getInstance().isWifiOnly) {
                            EventBus.post(new CountHolder(1));
                        }

                        // When either network is connected, LoginManager.hasUser() is called; its
                        // result is not used here.
                        if (KasConfigManager.getInstance().isLoginEnabled || KasConfigManager.getInstance().isWifiOnly) {
                            LoginManager.getInstance().hasUser();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);//语言类型的广播
            registerReceiver(networkReceiver, filter);
        }
        // Listens for broadcasts with the custom "com.meldavel.drarero.live.Recordermsg" action.
        if (recorderReceiver == null) {
            recorderReceiver = new RecorderMsgReceiver();
            IntentFilter filter = new IntentFilter(
                    "com.meldavel.drarero.live.Recordermsg");
            registerReceiver(recorderReceiver, filter);
        }
    }

    /**
     * 准备好各个路径
     */
    private void prepareCacheDirs() {
        File file = new File(AppConstants.ROOT_DIR);
        // A plain file at ROOT_DIR is deleted because mkdirs cannot create directories beneath a
        // file; existing directories are left as they are.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        File accountThumb = new File(AppConstants.ACCOUNT_THUMB_DIR);
        if (!accountThumb.exists()) {
            accountThumb.mkdirs();
        }
        File zipDir = new File(AppConstants.DOWNLOAD_DIR);
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }
    }

    /**
     * 主页各个Fragment的初始化
     */
    private void initMainViews() {
        // Replaces the splash content with the main layout and leaves full screen; dropping the
        // window background stops it from being drawn under the layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chushoutv);
        getWindow().setBackgroundDrawable(null);
        mainPager = (KasViewPager) findViewById(R.id.vp_main);
        mainPager.setInterceptBlocked(true);
        // An offscreen limit equal to the page count keeps all four fragments alive, so the
        // fragment fields used across this class stay attached.
        mainPager.setOffscreenPageLimit(PAGE_IDS.length);
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mainPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setViewPager(mainPager);

        smallCircleIcon = (ImageView) findViewById(R.id.small_cir);
        tabStrip.setSmoothScroll(false);
        tabStrip.setOnPageChangeListener(this);

        floatingMenu = new ToolMenuManager(this);
        photoPager = new PhotoViewPager(this);
        photoPager.setId(R.id.expanded_image);

        ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(photoPager);
        photoPager.setVisibility(View.GONE);

        signInAlertView = (SignInAlertView) findViewById(R.id.alertView);
        currentPage = PAGE_HOME;
        selectedIndex = 0;

        // indexOfPage(PAGE_HOME) gives 0. With isPushEnabled set, the pager opens on position 3,
        // the Mine tab, instead.
        int pageIndex = indexOfPage(currentPage);
        if (KasConfigManager.getInstance().isPushEnabled) {
            mainPager.setCurrentItem(3);
            tabStrip.updateTabSelection(3);
        } else {
            mainPager.setCurrentItem(pageIndex);
            tabStrip.updateTabSelection(pageIndex);
        }
        if (redefineMode == 21) {
            Intent intent = new Intent(context, UserLoginActivity.class);
            startActivity(intent);
        }
        AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_SHOW");
        EventReporter.reportClick("HOMEPAGE_SHOW");
        viewPath = "1";
        // Starts the analytics page for home and records it as last, so the first tab change in
        // onPageSelected ends this page.
        currentStatKey = "首页_g";
        Analytics.onPageStart(context, currentStatKey);
        lastStatKey = "首页_g";

        // The app's own update check: this screen holds the UpdateManager (back key, onDestroy) and
        // offers a newer build.
        UpdateManager.createInstance(this).setListener(new PlayerListener() {
            @Override
            public void onStateChanged(int progress) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onQosEvent(int type, VersionInfo info) {
                // Only an OK status with a market list offers the update; accepting launches the
                // first market entry.
                if (type == UpdateManager.UpdateStatus.STATUS_OK && info.getMarkets() != null && !isFinishing()) {
                    new AlertDialog.Builder(context).setTitle(getString(R.string.str_update_title, info.getVersionName()))
                            .setMessage(info.getChangeLog()).setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.str_update_now, (dialog, which) ->
                                    UpdateManager.getInstance().launchMarket(info.getMarkets().get(0))).show();
                }
            }
        });
        UpdateManager.getInstance().checkUpdate();

        // Set last, after the adapter, views and update check exist; from now on continueStartup
        // only refreshes.
        startupDone = true;
    }

    /**
     * Refreshes money and user info in the Mine fragment. popupShowed also runs the start-up
     * dialogs. UploadService is started only while the activity is not backgrounded.
     */
    private void refreshStartupState(boolean popupShowed) {
        if (mineFragment != null) {
            mineFragment.fetchMoney();
            mineFragment.refreshUserInfo();
        }
        if (popupShowed) {
            showStartupDialogs();
        }
        if (!inBackground) {
            startService(new Intent(this, UploadService.class));
        }
    }

    /**
     * Shows the floating-window permission dialog when such windows cannot be shown and the "no
     * more warning" preference is unset.
     */
    private void checkStoragePermission() {
        if (!PrefsManager.getInstance().isNomoreWarning()) {
            if (!KasUtil.canShowFloatWindow(context)) {
                KasUtil.showOverlayPermissionDialog(context);
            }
        }
    }

    private void reportPageStats() {
        // The tracker is obtained on first use and initialised each time with the screen width as
        // a string.
        if (null == statsReporter) {
            statsReporter = TrackerFactory.getTracker();
        }
        statsReporter.init(this, "" + ScreenUtils.getScreenWidth(context), true);
    }

    private void markFirstLaunch() {
        // Sets homeRefreshed on the first call only, and never while isPushEnabled is set.
        if (KasConfigManager.getInstance().isPushEnabled) {
            return;
        }
        if (homeRefreshed) {
            return;
        }
        homeRefreshed = true;
    }

    /**
     * Can run twice, from onPause when finishing and again from onDestroy. Nulling the menu and
     * the receivers makes the second run skip them.
     */
    private void cleanupOnFinish() {
        if (topActivity == this) {
            UpdateManager.release();
        }
        if (floatingMenu != null) {
            floatingMenu.destroy();
            floatingMenu = null;
        }
        // releaseResources runs only when the state was not saved and this is the recorded
        // top activity.
        if (!inBackground && topActivity == this) {
            releaseResources();
        }
    }

    /**
     * 结束的时候清理的各个监听器，以及存储一些数据
     */
    private void releaseResources() {
        // Settings are saved and the background task started before the login, plugin, player and
        // config singletons are reset.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        if (recorderReceiver != null) {
            unregisterReceiver(recorderReceiver);
            recorderReceiver = null;
        }
        PrefsManager.getInstance().saveSettings();
        ((MiroRoTVApp) KasConfigManager.application).startBackgroundTask();
        LoginManager.release();
        PluginManager.release();

        PlayUrlLoader.reset();
        PlayEngineManager.destroy();
        KasConfigManager.resetInstance();

        EmojiManager.release();

        // The main-process flag is cleared only for the recorded instance, before caches are
        // cleared and a collection is requested.
        if (topActivity == this) {
            MiroRoTVApp.isMainProcess = false;
        }
        StringUtils.clearCache();
        System.gc();
    }

    /**
     * Positions past the end fall back to the home page; position 2 gives PAGE_MESSAGE and
     * position 7 gives PAGE_HOME.
     */
    private int pageIdAt(int index) {
        if (index < PAGE_IDS.length) {
            return PAGE_IDS[index];
        }
        return PAGE_IDS[0];
    }

    /**
     * Linear search over PAGE_IDS; an unknown id returns position 0.
     */
    private int indexOfPage(int pageId) {
        int size = PAGE_IDS.length;
        for (int i = 0; i < size; i++) {
            int v = PAGE_IDS[i];
            if (v == pageId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onPageSelected(int position) {
        // selectedIndex is set before updateTabBadge so the dot on the newly selected tab is
        // hidden. Everything else runs only when the page id changes, so reselecting a tab has no
        // effect.
        selectedIndex = position;
        updateTabBadge(pageBadges[position], position);
        int pageId = pageIdAt(position);
        if (currentPage != pageId) {
            currentPage = pageId;
            //set status bar background
            if (currentPage == PAGE_MESSAGE) {
                viewPath = "3";
                StatusBarUtils.setColor(MiroRoTV.this,
                        ContextCompat.getColor(context, systemBarStyle), 0);
                Analytics.onEvent(MiroRoTV.this, "消息_num", null);
                AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_MESSAGE");
                EventReporter.reportClick("3");
                currentStatKey = "消息_g";
                // Pairs page-end with page-start so one page is open at a time. Going from home to
                // messages ends "首页_g" and starts "消息_g".
                if (!TextUtils.equals(lastStatKey, currentStatKey)) {
                    if (!StringUtils.isEmpty(lastStatKey)) {
                        Analytics.onPageEnd(context, lastStatKey);
                    }
                    Analytics.onPageStart(context, currentStatKey);
                    lastStatKey = "消息_g";
                }
            } else if (currentPage == PAGE_HOME) {
                viewPath = "1";
                // The home-filter hint is shown once: its flag is cleared at once, and the overlay
                // appears only if it was already inflated.
                if (PrefsManager.getInstance().isNotifyHomeFilter()) {
                    PrefsManager.getInstance().setNotifyHomeFilter(false);
                    if (notifyView != null) {
                        notifyView.setVisibility(View.VISIBLE);
                        hideAllNotifyIcons(notifyView);
                        notifyView.findViewById(R.id.iv_notify_home_filter).setVisibility(View.VISIBLE);
                        notifyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (notifyView != null) {
                                    notifyView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    if (notifyView != null) {
                        notifyView.setVisibility(View.GONE);
                    }
                }

                StatusBarUtils.setColor(MiroRoTV.this,
                        ContextCompat.getColor(context, systemBarStyle), 0);
                Analytics.onEvent(MiroRoTV.this, "首页_num", null);

                EventReporter.reportClick("1");

                currentStatKey = "首页_g";
                if (!TextUtils.equals(lastStatKey, currentStatKey)) {
                    if (!StringUtils.isEmpty(lastStatKey)) {
                        Analytics.onPageEnd(context, lastStatKey);
                    }
                    Analytics.onPageStart(context, currentStatKey);
                    lastStatKey = "首页_g";
                }
            } else if (currentPage == PAGE_FOLLOW) {
                viewPath = "2";
                StatusBarUtils.setColor(MiroRoTV.this,
                        ContextCompat.getColor(context, systemBarStyle), 0);
                Analytics.onEvent(MiroRoTV.this, "关注_num", null);
                AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_FOLLOW");
                EventReporter.reportClick("2");
                currentStatKey = "关注_g";
                if (!TextUtils.equals(lastStatKey, currentStatKey)) {
                    if (!StringUtils.isEmpty(lastStatKey)) {
                        Analytics.onPageEnd(context, lastStatKey);
                    }
                    Analytics.onPageStart(context, currentStatKey);
                    lastStatKey = "关注_g";
                }
                // A badge on the follow tab triggers reloadFollowed when that tab is entered.
                if (pageBadges != null && pageBadges.length > 0 && pageBadges[1] && followFragment != null) {
                    followFragment.reloadFollowed();
                }
            } else if (currentPage == PAGE_MINE) {
                viewPath = "4";

                // The Mine tab uses its own fixed status bar colour instead of systemBarStyle.
                StatusBarUtils.setColor(MiroRoTV.this,
                        ContextCompat.getColor(context, R.color.home_mine_state_color_bg), 0);
                Analytics.onEvent(MiroRoTV.this, "我的_num", null);

                AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_MINE");
                EventReporter.reportClick("4");
                currentStatKey = "我的_g";
                if (!TextUtils.equals(lastStatKey, currentStatKey)) {
                    if (!StringUtils.isEmpty(lastStatKey)) {
                        Analytics.onPageEnd(context, lastStatKey);
                    }
                    Analytics.onPageStart(context, currentStatKey);
                    lastStatKey = "我的_g";
                }
                // The settings hint is shown once, its flag cleared before the overlay is inflated
                // from the stub if needed.
                if (PrefsManager.getInstance().isPreKeyGuideViewMine()) {
                    PrefsManager.getInstance().setPreKeyGuideViewMine(false);
                    if (notifyView == null) {
                        notifyView = ((ViewStub) findViewById(R.id.vs_notify_home)).inflate();
                    }
                    notifyView.setVisibility(View.VISIBLE);
                    hideAllNotifyIcons(notifyView);
                    notifyView.findViewById(R.id.iv_notify_setting).setVisibility(View.VISIBLE);
                    notifyView.setOnClickListener((v) -> {
                        if (notifyView != null) {
                            notifyView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }
    }

    private void onMainViewsReady() {
    }

    private void onMainViewsReleased() {
    }

    public void showUnReadMessage(SystemMessageUnReadBean bean) {
    }

    public void clearUnReadMessage(SystemMessageUnReadBean bean) {
    }

    public void onLogout() {
    }

    public void onLogin() {
    }

    // The launcher builds its views itself in onCreate (splash, login or main UI), so the base
    // activity's set-up steps have nothing to do here.
    @Override
    public void initViews() {
    }

    /**
     * Same as initViews: nothing to load here, since onCreate drives the whole start-up.
     */
    @Override
    public void initData() {
    }

    public void applyLocale() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * 主页面ViewPager的适配器，该adapter同时负责图标和底部placeholder的绘制
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.TabItemProvider, PagerSlidingTabStrip.TabWeightProvider {
        /**
         * Adapter for the four tabs. It also tells the tab strip which icons, titles, badge
         * positions, margins and weights to use, all chosen by switching on PAGE_IDS.
         */
        private FragmentManager fragmentManager;

        HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are created once and kept in the activity's fields so the activity can
            // call them directly; a position outside the range returns null.
            if (position >= 0 && position < PAGE_IDS.length) {
                switch (PAGE_IDS[position]) {
                    case PAGE_HOME:
                        if (homeFragment == null) {
                            homeFragment = new HomeMainFragment();
                        }
                        return homeFragment;
                    case PAGE_FOLLOW:
                        if (followFragment == null) {
                            followFragment = new GameFollowMainFragment();
                        }
                        return followFragment;
                    case PAGE_MESSAGE:
                        if (imFragment == null) {
                            imFragment = new IMTabFragmment();
                        }
                        return imFragment;
                    case PAGE_MINE:
                        if (mineFragment == null) {
                            mineFragment = new HomeMineFragment();
                        }
                        return mineFragment;
                }
            }
            return null;
        }

        @Override
        public int getCount() {
            return PAGE_IDS.length;
        }

        @Override
        public int getNormalIcon(int index) {
            // Position outside the range gives 0, meaning no icon; the selected-icon lookup below
            // follows the same rule.
            int result = 0;
            if (index >= 0 && index < PAGE_IDS.length) {
                switch (PAGE_IDS[index]) {
                    case PAGE_HOME:
                        result = R.drawable.btn_home_n;
                        break;
                    case PAGE_FOLLOW:
                        result = R.drawable.btn_follow_n;
                        break;
                    case PAGE_MESSAGE:
                        result = R.drawable.btn_message_n;
                        break;
                    case PAGE_MINE:
                        result = R.drawable.btn_mine_n;
                        break;
                }
            }
            return result;
        }

        @Override
        public int getSelectedIcon(int index) {
            int result = 0;
            if (index >= 0 && index < PAGE_IDS.length) {
                switch (PAGE_IDS[index]) {
                    case PAGE_HOME:
                        result = R.drawable.btn_home_p;
                        break;
                    case PAGE_FOLLOW:
                        result = R.drawable.btn_follow_p;
                        break;
                    case PAGE_MESSAGE:
                        result = R.drawable.btn_message_p;
                        break;
                    case PAGE_MINE:
                        result = R.drawable.btn_mine_p;
                        break;
                }
            }
            return result;
        }

        @Override
        public String getTabTitle(int index) {
            String result = null;
            if (index >= 0 && index < PAGE_IDS.length) {
                switch (PAGE_IDS[index]) {
                    case PAGE_HOME:
                        result = getString(R.string.home_live);
                        break;
                    case PAGE_FOLLOW:
                        result = getString(R.string.str_subscribe_btn);
                        break;
                    case PAGE_MESSAGE:
                        result = getString(R.string.str_tab_msg);
                        break;
                    case PAGE_MINE:
                        result = getString(R.string.str_mine);
                        break;
                }
            }
            return result;
        }

        @Override
        public int getBadgeRule(int index) {
            // Badges sit on the left for the first two tabs and on the right for the last two; a
            // position outside the range gives 0.
            int result = 0;
            if (index >= 0 && index < PAGE_IDS.length) {
                switch (PAGE_IDS[index]) {
                    case PAGE_HOME:
                        result = RelativeLayout.ALIGN_PARENT_LEFT;
                        break;
                    case PAGE_FOLLOW:
                        result = RelativeLayout.ALIGN_PARENT_LEFT;
                        break;
                    case PAGE_MESSAGE:
                        result = RelativeLayout.ALIGN_PARENT_RIGHT;
                        break;
                    case PAGE_MINE:
                        result = RelativeLayout.ALIGN_PARENT_RIGHT;
                        break;
                }
            }
            return result;
        }

        @Override
        public TabMargins getBadgeMargins(int index) {
            TabMargins result = null;
            if (index >= 0 && index < PAGE_IDS.length) {
                switch (PAGE_IDS[index]) {
                    case PAGE_HOME:
                        result = new TabMargins(getResources().getDimensionPixelSize(R.dimen.psts_home_main_dot_left_t), 0, 0, 0);
                        break;
                    case PAGE_FOLLOW:
                        result = new TabMargins(getResources().getDimensionPixelSize(R.dimen.psts_home_follow_dot_left_t), 0, 0, 0);
                        break;
                    case PAGE_MESSAGE:
                        result = new TabMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.psts_home_category_dot_right_t), 0);
                        break;
                    case PAGE_MINE:
                        result = new TabMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.psts_dot_mine_right), 0);
                        break;
                }
            }
            // Any position without its own margins gets all zeros, so this method never returns
            // null.
            if (result == null) {
                result = new TabMargins(0, 0, 0, 0);
            }
            return result;
        }

        @Override
        public float getTabWeight(int pos) {
            // The two outer tabs weigh 0.92 against 1.0 for the two inner ones; outside the range
            // the weight is 0.
            float weight = 0.0f;
            if (pos >= 0 && pos < PAGE_IDS.length) {
                switch (PAGE_IDS[pos]) {
                    case PAGE_HOME:
                        weight = 0.92f;
                        break;
                    case PAGE_FOLLOW:
                        weight = 1.0f;
                        break;
                    case PAGE_MESSAGE:
                        weight = 1.0f;
                        break;
                    case PAGE_MINE:
                        weight = 0.92f;
                        break;
                }
            }
            return weight;
        }

        @Override
        public int[] getTabRules(int index) {
            // Returns an empty rule array for a position outside the range, never null.
            int[] result = new int[]{};
            if (index >= 0 && index < PAGE_IDS.length) {

                switch (PAGE_IDS[index]) {
                    case PAGE_HOME:
                        result = new int[]{RelativeLayout.ALIGN_PARENT_LEFT};
                        break;
                    case PAGE_FOLLOW:
                        result = new int[]{RelativeLayout.ALIGN_PARENT_LEFT};
                        break;
                    case PAGE_MESSAGE:
                        result = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT};
                        break;
                    case PAGE_MINE:
                        result = new int[]{RelativeLayout.ALIGN_PARENT_RIGHT};
                        break;
                }
            }
            return result;
        }

        @Override
        public TabMargins getTabMargins(int index) {
            // Only the home tab (left) and Mine tab (right) get margins; the two middle tabs and
            // positions outside the range return null, unlike getBadgeMargins.
            TabMargins result = null;
            if (index >= 0 && index < PAGE_IDS.length) {

                switch (PAGE_IDS[index]) {
                    case PAGE_HOME:
                        int left = getResources().getDimensionPixelSize(R.dimen.home_bar_icon_margins);
                        result = new TabMargins(left, 0, 0, 0);
                        break;
                    case PAGE_FOLLOW:
                        break;
                    case PAGE_MESSAGE:
                        break;
                    case PAGE_MINE:
                        int right = getResources().getDimensionPixelSize(R.dimen.home_bar_icon_margins);
                        result = new TabMargins(0, 0, right, 0);
                        break;
                }
            }
            return result;
        }
    }
}
