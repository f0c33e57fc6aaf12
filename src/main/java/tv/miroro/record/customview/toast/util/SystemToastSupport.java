package tv.miroro.record.customview.toast.util;

import android.os.Build;
import android.provider.Settings;

import tv.miroro.record.RecordManager;

/**
 * Whether toasts can be drawn as overlay windows, which stay visible over other apps while the
 * anchor broadcasts; without the overlay permission the platform toast is used.
 */
public class SystemToastSupport {

    public static boolean isSupported() {
        if (RecordManager.getInstance().getApplication() == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(RecordManager.getInstance().getApplication());
    }
}
