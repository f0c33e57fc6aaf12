/*
 * Pixel and status bar helpers for the recording screens. Screen size and density come from
 * getRealDisplayMetrics on the record module's own DisplayUtils class.
 */
package tv.miroro.record.shortvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import tv.miroro.zues.utils.systemBar.StatusBarUtils;

/**
 * 录制模块显示工具
 */
public class DisplayUtils {
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = tv.miroro.record.utils
                .DisplayUtils.getRealDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 2.75 gives 8.25 + 0.5, which truncates to 8.
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    public static int getScreenWidth() {
        return tv.miroro.record.utils.DisplayUtils.getRealDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return tv.miroro.record.utils.DisplayUtils.getRealDisplayMetrics().heightPixels;
    }

    /**
     * view is used only below Lollipop, where the status bar becomes translucent and the content
     * is pushed down. Its top padding becomes the status bar height, and its left, right and
     * bottom padding become 0. A colored view of that height is then added to the decor view to
     * tint the bar.
     */
    public static void applyStatusBarColor(Activity activity, View view, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusHeight = StatusBarUtils.getStatusBarHeight((Context) activity);
            view.setPadding(0, statusHeight, 0, 0);
            ViewGroup group = (ViewGroup) activity.getWindow().getDecorView();
            View tintView = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, statusHeight);
            tintView.setBackgroundColor(color);
            group.addView(tintView, layoutParams);
        }
    }
}
