package tv.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tv.miroro.zues.widget.kpswitch.widget.KPSwitchPanelLinearLayout;

/**
 * 软键盘显示、隐藏与状态监听
 */
public class KeyboardUtils {

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static KeyboardStatusListener attach(Activity activity, KPSwitchPanelLinearLayout panel,
                                                OnKeyboardShowingListener listener) {
        return attach(activity, panel, listener, false);
    }

    /**
     * 开始监听；返回的监听器交给 {@link #detach} 注销
     */
    public static KeyboardStatusListener attach(Activity activity, KPSwitchPanelLinearLayout panel,
                                                OnKeyboardShowingListener listener, boolean fullScreen) {
        KeyboardStatusListener statusListener = new KeyboardStatusListener(activity, panel, listener, fullScreen);
        statusListener.getContentView().getViewTreeObserver().addOnGlobalLayoutListener(statusListener);
        return statusListener;
    }

    public static void detach(Activity activity, KeyboardStatusListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        listener.getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
