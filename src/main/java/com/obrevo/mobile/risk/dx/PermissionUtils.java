/*
 * Checks runtime permissions for the current process using the Context returned by
 * ContextHolder.a().
 */
package com.obrevo.mobile.risk.dx;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 当前应用是否具备某些权限，比如存储设备权限
 *
 */
public final class PermissionUtils {

    public static boolean hasStoragePermission() {
        // True only when both storage permissions are granted.
        return hasPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    public static boolean hasPermissions(String... permissions) {
        try {
            Context context = ContextHolder.a();

            // All listed permissions must be granted; an empty list returns true.
            for (String p : permissions) {
                int result = context.checkPermission(p, android.os.Process.myPid(), android.os.Process.myUid());
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        } catch (Throwable e) {

            // Any failure, such as a null context, is reported as not granted.
            return false;
        }
    }
}
