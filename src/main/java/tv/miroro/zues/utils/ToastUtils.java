package tv.miroro.zues.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Toast 工具，可在任意线程调用
 */
public class ToastUtils {

    private static final long NO_REPEAT_INTERVAL = 2000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast toast;
    private static CharSequence lastText;
    private static long lastTime;

    public static void showShort(Context context, int resId) {
        showShort(context, context.getString(resId));
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        showLong(context, context.getString(resId));
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    /**
     * 同样的文字在间隔内只显示一次
     */
    public static void showNoRepeat(Context context, int resId) {
        showNoRepeat(context, context.getString(resId));
    }

    public static void showNoRepeat(Context context, CharSequence text) {
        long now = SystemClock.elapsedRealtime();
        if (text != null && text.equals(lastText) && now - lastTime < NO_REPEAT_INTERVAL) {
            return;
        }
        showShort(context, text);
    }

    public static void cancel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }

    private static void show(Context context, final CharSequence text, final int duration) {
        if (context == null || StringUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        lastText = text;
        lastTime = SystemClock.elapsedRealtime();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(appContext, text, duration);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
