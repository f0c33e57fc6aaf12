/*
 * Runs the splash screen and, on creation, retries login when a user id is stored. setUpSplash
 * reads a cached ad description from disk on an io thread and picks the cached image path or a
 * fallback drawable. It also fires a request whose callback downloads the image and overwrites the
 * cache for the next launch. On the main thread showAd starts a per-second countdown that drives
 * the skip button. Countdown completion or a skip tap calls jumpToMain, which hands control to the
 * host activity. Tapping the ad opens a web page and sets returnedFromAd, so onResume goes to main
 * on return.
 */
package com.meldavel.drarero.live.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.MiroRoTV;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.AdInfo;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HomeParser;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.utils.PrefsManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.toolkit.rx.rxbus.thread.EventThread;
import tv.miroro.zues.utils.IoUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * 闪屏界面 Fragment.
 */
public class ViewWelcome extends Fragment
{
    private static final String TAG = "ViewWelcome";
    /**
     * File holding the raw JSON text of the last successful ad response; adInfoCallback writes it
     * and loadCachedAdInfo parses it, so each launch shows the ad fetched on an earlier launch.
     */
    public static final String AD_SCREEN_PATH = AppConstants.BASE_DIR + "adscreen";//启动列表的保存路径.
    private Context context = null;
    private View rootView = null; //根视图
    private FrescoThumbnailView flashView = null; //放置启动广告的view.
    /**
     * Only read through isSplashEnabled; setUpSplash resets it to true and setSplashEnabled
     * overrides it.
     */
    private boolean splashEnabled = true; //是否启用闪屏
    private AdInfo adInfo = null; //广告数据信息
    /**
     * Fallback duration in milliseconds, used by getSplashDuration only while adInfo is null.
     */
    private long splashDuration = 3000l; //闪屏停留时长.
    private LinearLayout skipLayout; //跳过按钮的lulayout布局
    private TextView skipText; //跳过按钮TextView
    private ImageView skipImage;
    /**
     * True when the duration exceeds 3000 ms, which switches the skip button from digit images to
     * a text number.
     */
    private boolean longCountdown = false; //是否使用数字倒计时
    /**
     * Set when the ad is tapped and cleared by onResume once it has jumped to main.
     */
    private boolean returnedFromAd = false; //是否从广告界面返回
    private boolean adLoaded = false;
    /**
     * Kept so a skip tap can dispose the countdown before its completion action runs.
     */
    private Disposable countdownSubscription = null; //倒计时订阅

    public static ViewWelcome newInstance()
    {
        ViewWelcome fragment = new ViewWelcome();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host activity; jumpToMain later casts it to MiroRoTV and onDestroy clears it.
        context = getActivity();
        String parameters = KasUtil.toJsonString("_fromView", "1", "_fromPos", "7");
        //存在用户已经登录的情况下, 重新尝试一次登录.
        if (!TextUtils.isEmpty(PrefsManager.getInstance().getUserId()))
        {
            LoginManager.getInstance().login(true, context, parameters);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.welcomview, container, false);
        return rootView;
    }

    /**
     * Splash setup runs here rather than in onCreate because setUpSplash looks views up in
     * rootView, which only exists after onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        //设置闪屏
        setUpSplash();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // True only after the user tapped the ad and came back from the opened page; the jump is
        // posted through RxExecutor on the main thread and the flag is reset afterwards.
        if (returnedFromAd)
        {
            RxExecutor.post(null, EventThread.MAIN_THREAD, new Runnable()
            {
                @Override
                public void run()
                {
                    jumpToMain();
                    returnedFromAd = false;
                }
            });
        }
    }

    /**
     * 设置闪屏广告
     */
    private void setUpSplash()
    {
        Point point = ScreenUtils.getScreenSize(context);
        int screenWidth = point.x;
        int screenHeight = point.y;
        // The image box takes the longer screen side as its height, so portrait 1080x1920 gives
        // 1080x1920 and landscape 1920x1080 gives 1920x1920.
        int imageHeight = screenWidth > screenHeight ? screenWidth : screenHeight;

        // Defaults are reset on every setup, so an earlier setSplashEnabled(false) does not
        // survive a new setup.
        splashEnabled = true;
        splashDuration = 3000l;

        flashView = (FrescoThumbnailView) rootView.findViewById(R.id.iv_flash);
        //计算缩略图的长度和高度
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) flashView.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = imageHeight;
        flashView.setLayoutParams(layoutParams);
        flashView.setTapToRetry(true);
        flashView.setVisibility(View.VISIBLE);


        skipLayout = (LinearLayout) rootView.findViewById(R.id.rl_skip);
        skipText = (TextView) rootView.findViewById(R.id.tv_skip);
        skipImage = (ImageView) rootView.findViewById(R.id.iv_skip);
        // The skip button stays hidden until showAd decides whether the ad allows skipping.
        skipLayout.setVisibility(View.GONE);

        // The flatMap body does file reads and starts network work, so it runs on the io
        // scheduler; the result is delivered on the main thread because showAd touches views.
        Observable.just((Object) "").flatMap(new Function<Object, Observable<Object>>()
        {
            @Override
            public Observable<Object> apply(Object o) throws Exception
            {
                Object model = null;

                //读取本地数据.
                loadCachedAdInfo();
                // Three outcomes: no usable ad leaves model null, an ad whose image is already
                // cached gives its path, and an ad whose image is not cached yet gives a drawable
                // id.
                if (adInfo != null && adInfo.imageUrl != null && adInfo.imageUrl.length() > 0)
                {
                    model = StringUtils.getCachePath(adInfo.imageUrl);
                    File adImage = new File((String) model);
                    // The download is started so a later launch finds the file; this launch falls
                    // back to a drawable resource id, an Integer rather than a path.
                    if (!adImage.exists())
                    {
                        KasUtil.downloadFile(adInfo.imageUrl, StringUtils.getCachePath(adInfo.imageUrl)); //更新图片
                        //使用默认图片.
                        model = com.meldavel.drarero.live.R.drawable.welcome;
                    }
                }
                //请求后台数据.
                requestAdInfo();

                // When model is null, RxJava 2 rejects null in just with a NullPointerException,
                // which reaches the error consumer and calls showAd(null).
                return Observable.just(model);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>()
                {
                    @Override
                    public void accept(Object o) throws Exception
                    {
                        showAd(o);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable o) throws Exception
                    {
                        // Any failure in the io step, including the null model above, ends in
                        // showAd(null) and so jumps straight to main.
                        showAd(null);
                    }
                });


    }

    /**
     * 设置闪屏是否有效.
     */
    public void setSplashEnabled(boolean enabled)
    {
        splashEnabled = enabled;
    }


    /**
     * 显示广告相关
     *
     * @param object 缩略图路径
     */
    private void showAd(final Object object)
    {
        // A null object means there is no ad to show.
        if (object == null)
        {
            jumpToMain();
            return;
        }

        // skipLayout is null after releaseViews, meaning the fragment was destroyed before the io
        // step finished.
        if (skipLayout == null)
        {
            return;
        }

        final long duration = getSplashDuration();
        // The skip button is shown only when an ad exists and is not marked unskippable.
        final boolean show = adInfo != null ? !adInfo.unskippable : false; //  显示跳过按钮

        skipLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // Duration is rounded to the nearest second and one extra tick is added for the zero step:
        // 3000 ms gives 4 ticks, 5000 ms gives 6, and a 0 s ad duration gives one tick that
        // completes at once.
        final int time = (int) ((duration + 500) / 1000) + 1;
        longCountdown = false;//启动页面按钮显示状态
        if (duration > 3000)
        {
            longCountdown = true;
        }

        // Emits time values one second apart starting immediately, then completes; observeOn moves
        // each tick to the main thread for view updates.
        countdownSubscription = Observable.intervalRange(0L, time, 0L, 1L,
                TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>()
                {
                    @Override
                    public void accept(Long tick) throws Exception
                    {
                        // Counts down to zero on the last tick, for example with time 4 the ticks
                        // 0 to 3 give 3, 2, 1, 0; Math.max keeps the value from going negative.
                        int seconds = Math.max(0, (int) (time - tick - 1));
                        if (show)
                        {
                            // Durations up to 3000 ms give at most 4 ticks, so the short branch
                            // never sees more than 3 seconds and its three images cover every
                            // value.
                            if (longCountdown)
                            {
                                if (seconds > 0)
                                {
                                    skipImage.setVisibility(View.GONE);
                                    skipText.setVisibility(View.VISIBLE);
                                    skipText.setText(String.valueOf(seconds));
                                } else
                                {
                                    skipLayout.setVisibility(View.GONE);
                                }
                            } else
                            {
                                skipImage.setVisibility(View.VISIBLE);
                                skipText.setVisibility(View.GONE);
                                if (seconds == 3)
                                {
                                    skipImage.setImageResource(R.drawable.welcome_skip_3);
                                } else if (seconds == 2)
                                {
                                    skipImage.setImageResource(R.drawable.welcome_skip_2);
                                } else if (seconds == 1)
                                {
                                    skipImage.setImageResource(R.drawable.welcome_skip_1);
                                } else if (seconds == 0)
                                {
                                    skipLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // nothing to do
                    }
                }, new Action()
                {
                    @Override
                    public void run() throws Exception
                    {
                        // The null check covers completion after releaseViews.
                        if (skipLayout != null)
                        {
                            skipLayout.setVisibility(View.GONE);
                        }
                        jumpToMain();
                    }
                });

        // Skipping stops the countdown, so its completion does not jump a second time.
        skipLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (countdownSubscription != null)
                {
                    countdownSubscription.dispose();
                }
                jumpToMain();
            }
        });

        // Only a String (the cached image path) is loaded as a URL; the Integer drawable id falls
        // to the start_bg resource.
        if (object != null && object instanceof String)
        {
            //展示图片
            flashView.loadUrl((String) object, 0);
        } else
        {
            flashView.showResource(R.drawable.start_bg);
        }
        // The ad is clickable only when it carries a non-empty click URL.
        if (adInfo != null && !TextUtils.isEmpty(adInfo.clickUrl))
        {

            flashView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Set before the page opens so that onResume, after the user returns, sends
                    // the user on to main.
                    returnedFromAd = true;
                    // The tracking parameter is added with "&" or "?" depending on whether the URL
                    // already has a query string, to the opened URL only, so it is added once per tap.
                    String targetUrl = adInfo.clickUrl;
                    if (targetUrl.contains("?"))
                    {
                        targetUrl += "&_fromPos=1";
                    } else
                    {
                        targetUrl += "?_fromPos=1";
                    }
                    EventReporter.reportClick("21");
                    //跳转到Html界面
                    ActivityNavigator.openH5(context, targetUrl, getString(R.string.app_name));
                }
            });
        }

    }

    /**
     * 获取闪屏的时长
     */
    private long getSplashDuration()
    {
        // The ad's duration is in seconds and converted to milliseconds, for example 5 becomes
        // 5000; without an ad the 3000 ms default applies.
        return (adInfo != null ? adInfo.duration * 1000 : splashDuration);
    }

    /**
     * 跳转到主界面
     */
    private void jumpToMain()
    {
        if (context != null)
        {
            // Requires that the host activity is a MiroRoTV; after releaseViews the null context
            // turns this into a no-op.
            MiroRoTV homeActivity = (MiroRoTV) context;
            homeActivity.setWaitingWelcomeFinished(false);
            homeActivity.showPageAfterLogin(LoginManager.getInstance().getState());
        }
    }

    /**
     * Also clears adInfo, so code still holding this fragment sees no ad.
     */
    private void releaseViews()
    {
        flashView = null;

        skipImage = null;
        context = null;
        rootView = null;

        skipLayout = null;
        skipText = null;
        adInfo = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Views are released first, then the fragment is unregistered from app events.
        releaseViews();
        MiroRoTVApp.ignoreEvent(this);
    }

    public boolean isSplashEnabled()
    {
        return splashEnabled;
    }


    /**
     * 请求启动页的信息
     */
    private void requestAdInfo()
    {
        // Sends the screen size in pixels as strings; the answer arrives in adInfoCallback.
        Point point = ScreenUtils.getScreenSize(context);
        HttpManager.getInstance().getOpeningScreen(adInfoCallback, String.valueOf(point.x), String.valueOf(point.y));
    }

    /**
     * 启动页服务器数据回调.
     */
    protected ResultCallback adInfoCallback = new ResultCallback()
    {

        @Override
        public void onStart()
        {

        }

        // code is the raw response text and json its parsed form; the parsed AdInfo is a local
        // that shadows the field, so the splash already on screen is unaffected and only the image
        // download and cache file change.
        @Override
        public void onSuccess(String code, JSONObject json)
        {
            if (json != null)
            {
                ApiResponse response = HomeParser.parseSplash(json);
                if (response.code == 0 && response.data != null)
                {
                    AdInfo adInfo = (AdInfo) response.data;
                    KasUtil.downloadFile(adInfo.imageUrl, StringUtils.getCachePath(adInfo.imageUrl));
                    // 保存启动页面数据
                    if (!StringUtils.isEmpty(code))
                    {
                        // The old file is deleted before writing, so the cache always holds
                        // exactly the latest accepted response.
                        File file = new File(AD_SCREEN_PATH);
                        if (file.exists())
                        {
                            file.delete();
                        }
                        IoUtils.writeString(code, "UTF-8", file);
                    }
                }
            }
        }

        // Failures are ignored, leaving the previous cache file in place.
        @Override
        public void onFailure(int statusCode, String error_msg)
        {

        }
    };

    //本地文件读取
    private void loadCachedAdInfo()
    {
        // Without a cache file adInfo stays null and this launch shows no ad.
        File file = new File(AD_SCREEN_PATH);
        if (!file.exists())
        {
            return;
        }
        FileInputStream fileInputStream = null;
        try
        {
            fileInputStream = new FileInputStream(file);
            // Reads the whole file in 1 KB chunks into memory and decodes it as UTF-8 text.
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int len = 0;
            while ((len = fileInputStream.read(bytes)) != -1)
            {
                outputStream.write(bytes, 0, len);
            }
            String readString = new String(outputStream.toByteArray(), "UTF-8");
            // An empty file leaves adInfo null.
            if (TextUtils.isEmpty(readString))
            {
                return;
            }
            JSONObject jsonObject = new JSONObject(readString);

            // Uses the same parser as the network callback; only a response with code 0 and data
            // sets adInfo.
            ApiResponse response = HomeParser.parseSplash(jsonObject);
            if (response.code == 0 && response.data != null)
            {
                adInfo = (AdInfo) response.data;
            }

        } catch (Exception e)
        {
            // Any read or JSON error is printed and leaves adInfo as it was.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } finally
        {
            if (fileInputStream != null)
            {
                try
                {
                    // Closed in finally so the stream is released on both success and error.
                    fileInputStream.close();
                } catch (IOException e)
                {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }

    }
}
