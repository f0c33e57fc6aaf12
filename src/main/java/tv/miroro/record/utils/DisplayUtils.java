/*
 * Gives access to the window manager and display data, taken from RecordManager's application
 * unless a context is passed to getWindowManagerFrom.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import tv.miroro.record.RecordManager;

public class DisplayUtils {

    public static DisplayMetrics getRealDisplayMetrics() {
        DisplayMetrics metric = new DisplayMetrics();

        // getRealMetrics reports the full display size, including areas used by system
        // decorations.
        getWindowManager().getDefaultDisplay().getRealMetrics(metric);
        return metric;
    }

    public static WindowManager getWindowManager(){
        return (WindowManager) RecordManager.getInstance().getApplication().getSystemService(Context.WINDOW_SERVICE);
    }

    public static int getRotation() {
        // Returns one of the Surface.ROTATION_ constants for the default display.
        return DisplayUtils.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static WindowManager getWindowManagerFrom(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
