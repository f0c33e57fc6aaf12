package tv.miroro.zues.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;

import tv.miroro.zues.utils.systemBar.StatusBarUtils;

/**
 * 屏幕、网络与系统环境工具
 */
public class ScreenUtils {

    /**
     * 未初始化时用此 context 初始化
     */
    public static void init(Context context) {
        if (StringUtils.appContext == null) {
            StringUtils.init(context);
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork() {
        if (StringUtils.appContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) StringUtils.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static Point getRealScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context) + 0.5f);
    }

    public static float applyDimension(int unit, float value, Context context) {
        return TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
    }

    public static int getStatusBarHeight(Context context) {
        return StatusBarUtils.getStatusBarHeight(context);
    }

    /**
     * 按名字查资源 id：先 drawable，再 string；找不到返回 0
     */
    public static int resolveString(Context context, String name) {
        if (StringUtils.isEmpty(name)) {
            return 0;
        }
        String pkg = context.getPackageName();
        int id = context.getResources().getIdentifier(name.trim(), "drawable", pkg);
        if (id == 0) {
            id = context.getResources().getIdentifier(name.trim(), "string", pkg);
        }
        return id;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return intent != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isDebugBuild() {
        return StringUtils.appContext != null
                && (StringUtils.appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean readLoginEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("login_enabled", false);
    }

    public static boolean readWifiOnly(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wifi_only", false);
    }

    /**
     * 透明状态栏
     */
    public static void setupActivity(Activity activity) {
        StatusBarUtils.applyStatusBarStyle(activity);
    }

    public static void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * 打开文件（安装包）或网址
     */
    public static void openUrl(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            intent.setData(Uri.parse(path));
        } else {
            // from Android 7 a file:// link may not leave the app: the installer gets a content link it may read
            Uri file = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.meldavel.drarero.live.fileprovider", new File(path)) : Uri.fromFile(new File(path));
            intent.setDataAndType(file, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }
}
