/*
 * Captcha view built on WebView whose measuring, setup, loading, configuration and teardown are
 * native methods from a library loaded when the class is initialised. Construction creates a
 * background HandlerThread, runs native setup, starts the thread and binds a WorkingHandler to its
 * looper. Messages on that handler and on the main-thread mUIHandler are passed straight to native
 * code. Scrolling is pinned at the origin and over-scroll is refused.
 */
package com.obrevo.mobile.captcha;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.obrevo.mobile.annotation.CaptchaNative;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Android UI Module
 */
public class DXCaptchaView extends WebView {
    private DXCaptchaListener mListener;
    private int mWidth = 300;
    private int mLastWidthMode = MeasureSpec.UNSPECIFIED;
    private int mLastHeightMode = MeasureSpec.UNSPECIFIED;

    private static final double ORI_SCALE = 1.5;
    private static final int ORI_MULTIPLE = 100;
    private static final int ORI_WIDTH = 3;
    private static final int ORI_HEIGHT = 2;

    /**
     * 设置GDXCaptchaView所需的appId
     */
    private String mAppId = null;
    /**
     * 设置GDXCaptchaView所需的Language参数
     */
    private String mLanguage = "cn";
    /**
     * 设置GDXCaptchaView所需的key-value配置
     */
    private HashMap<String, Object> mCustomConfig = null;
    /**
     * 设置GDXCaptchaView所需的apiServer
     */
    private String mApiServer = null;
    /**
     * 设置GDXCaptchaView所需的dxServer项目，默认为dx-captcha
     */
    private String mApiProject = "dx-captcha";
    /**
     * 设置GDXCaptchaView所需的tokenConfig
     */
    private HashMap<String, String> mTokenConfig = null;

    private HandlerThread mThread = null;
    private WorkingHandler mWorkingHandler = null;
    private static final String TAG = "DXCaptcha";

    /**
     * 使用时RelayLayout等Layout所需的构造函数
     *
     * @param context
     * @param attrs
     */
    public DXCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The thread is only created here; getLooper below needs it started, since HandlerThread
        // returns no looper for a thread that is not alive.
        this.mThread = new HandlerThread("DXWorkingThread");
        // Runs before the worker thread starts, so mWorkingHandler is still null during this
        // native call.
        this.innerDXCaptchaView();
        mThread.start();
        mWorkingHandler = new WorkingHandler(this.mThread.getLooper());
    }

    @CaptchaNative
    private native void innerDXCaptchaView();

    @Override
    @CaptchaNative
    protected native void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    @CaptchaNative
    private native void innerOnMeasure(int widthMeasureSpec, int heightMeasureSpec);

    /**
     * Runs on the background thread's looper; all message handling is native.
     */
    class WorkingHandler extends Handler {
        WorkingHandler(Looper looper) {
            super(looper);
        }

        @CaptchaNative
        private native void a();

        @CaptchaNative
        private native void b();

        @CaptchaNative
        private native JSONObject a(Map<String, Object> map);

        @Override
        @CaptchaNative
        public native void handleMessage(Message msg);
    }

    /**
     * Public configuration and load entry points; the listener passed to startToLoad is not stored
     * by any Java code in this class.
     */
    @CaptchaNative
    public native void init(String appId);

    @CaptchaNative
    public native void initConfig(HashMap<String, Object> config);

    @CaptchaNative
    public native void initTokenConfig(HashMap<String, String> tokenConfig);

    @CaptchaNative
    public native void startToLoad(DXCaptchaListener l);

    @CaptchaNative
    public native void initDXCaptchaData();

    @CaptchaNative
    private native void destoryCaptcha();


    @Override
    public void scrollTo(int x, int y) {
        // Ignores the requested offsets, keeping the content at (0, 0).
        super.scrollTo(0, 0);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Returning false reports that no over-scroll took place.
        return false;
    }

    @Override
    public void destroy() {
        // Native captcha teardown runs before the WebView itself is destroyed.
        this.destoryCaptcha();
        super.destroy();
    }

    /**
     * Returns the field as is; it may be null.
     */
    public DXCaptchaListener getDXCapthchaListener() {
        return this.mListener;
    }

    static {
        // Loaded at class initialisation, before any instance exists, so every native method here
        // can bind.
        System.loadLibrary("DxCaptcha");
    }

    /**
     * Bound to the main looper, so its native handler runs on the UI thread.
     */
    public Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @CaptchaNative
        private native void a(Message msg);

        @Override
        public void handleMessage(Message msg) {
            a(msg);
        }
    };

}
