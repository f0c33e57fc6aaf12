/*
 * Process-wide singleton that guards against rapid repeated taps. isFastClick compares the
 * wall-clock time with one shared last-accepted timestamp. The disable methods switch a View's
 * clickable or enabled flag off and post a delayed Runnable on a Handler that switches it back on.
 */
package tv.miroro.record.utils;

import android.os.Handler;
import android.view.View;

/**
 * 防止用户狂点控件
 */
public class ClickThrottle {
    private static final int THROTTLE_MS = 1000;
    private static ClickThrottle instance = new ClickThrottle();
    private long lastClickTime = 0;
    /**
     * Created with the no-argument Handler constructor when the class initialises, so it binds to
     * that thread's Looper, and the re-enable Runnables run on that thread.
     */
    private Handler handler = new Handler();

    public static ClickThrottle getInstance() {
        return instance;
    }

    private ClickThrottle() {
        super();
    }

    /**
     * 判断是否发生快速的连续点击
     *
     * @return true表示快速点击，忽略这次点击
     */
    public boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeDelta = time - lastClickTime;
        // A delta of zero or less, from the same millisecond or a clock moved backwards, counts as
        // a new click. For example, clicks at 5000 and 5600 ms give a delta of 600, so the second
        // click is ignored and lastClickTime stays 5000.
        if (0 < timeDelta && timeDelta < THROTTLE_MS) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 短时间内禁止点击某个控件
     *
     * @param v           指定的View
     * @param disableTime 多久不能点击
     */
    public void disableClickTemporarily(final View v, long disableTime) {
        // Returning early when the view is already unclickable means a second call during the
        // window does not post another re-enable.
        if (v == null || !v.isClickable()) {
            return;
        }

        v.setClickable(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, disableTime);
    }

    /**
     * 500毫秒内禁止点击某个控件
     *
     * @param v 指定的View
     */
    public void disableClick(final View v) {
        disableClickTemporarily(v, 500);
    }

    /**
     * 短时间禁用控件
     *
     * @param v           指定的View
     * @param disableTime 特定时间内的控件不可用
     */
    public void disableViewTemporarily(final View v, long disableTime) {
        if (v == null || !v.isEnabled()) {
            return;
        }

        v.setEnabled(false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
            }
        }, disableTime);
    }

    /**
     * 500毫秒内禁用控件
     *
     * @param v 指定的View
     */
    public void disableView(final View v) {
        disableViewTemporarily(v, 500);
    }
}
