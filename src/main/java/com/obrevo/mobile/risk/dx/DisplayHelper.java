/*
 * Wraps a Display and calls two Display methods through reflection, looked up once when the class
 * loads. getDisplayName always returns "nil", whether or not getName exists. getRealMetrics fills
 * the given metrics through the reflective call when it was found, and otherwise falls back to
 * getMetrics.
 */
package com.obrevo.mobile.risk.dx;

import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * DisplayHelper
 *
 */
public final class DisplayHelper {

    private static Method getRealMetricsMethod;
    private static Method getNameMethod;

    static {
        try {
            getRealMetricsMethod = Display.class.getDeclaredMethod("getRealMetrics", DisplayMetrics.class);
            // Only reached if the first lookup succeeds; if getRealMetrics is missing,
            // getNameMethod also stays null.
            getNameMethod = Display.class.getDeclaredMethod("getName");
        } catch (NoSuchMethodException e1) {
            // do nothing
        }
    }

    private Display display;

    /**
     * 用于获取display相关信息
     *
     * @param display
     */
    public DisplayHelper(Display display) {
        this.display = display;
    }

    // getName is invoked, but its result is not returned
    public String getDisplayName() {
        if (getNameMethod != null) {
            try {

                getNameMethod.invoke(display);
            } catch (Exception e) {
            }
            return "nil";
        } else {

            return "nil";
        }
    }

    public void getRealMetrics(DisplayMetrics metrics) {
        if (getRealMetricsMethod != null) {
            try {

                // An invocation failure is swallowed, leaving metrics unchanged and skipping the
                // getMetrics fallback.
                getRealMetricsMethod.invoke(display, metrics);
            } catch (Exception e) {
            }
        } else {

            display.getMetrics(metrics);
        }
    }

}
