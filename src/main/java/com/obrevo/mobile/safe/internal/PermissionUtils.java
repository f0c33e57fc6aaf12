package com.obrevo.mobile.safe.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限控制
 */
public final class PermissionUtils {

    /**
     * 检测权限
     *
     * @param permissions 权限集合
     * @return 是否全部权限均已授予
     */
    public static boolean checkPermissions(String... permissions) {
        // If this context is null, the first permission check throws NullPointerException.
        final Context context = AppContext.a();

        // Every listed permission must be granted for this process's pid and uid. An empty list
        // returns true.
        for (String permission : permissions) {
            int checkPermission = context.checkPermission(permission, Process.myPid(), Process.myUid());
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
