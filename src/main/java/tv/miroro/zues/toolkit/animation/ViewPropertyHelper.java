package tv.miroro.zues.toolkit.animation;

import android.view.View;

/**
 * 视图属性的静态设置与移动
 */
public class ViewPropertyHelper {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    public static void setScaleX(View view, float scale) {
        view.setScaleX(scale);
    }

    public static void setScaleY(View view, float scale) {
        view.setScaleY(scale);
    }

    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }

    public static void setTranslationY(View view, float y) {
        view.setTranslationY(y);
    }

    /**
     * 把视图的左边移到屏幕横坐标 x
     */
    public static void moveToX(View view, float x) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        view.setTranslationX(view.getTranslationX() + x - location[0]);
    }
}
