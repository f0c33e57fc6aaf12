package tv.miroro.zues.utils;

import android.view.View;

/**
 * View 查找
 */
public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }
}
