/*
 * Gathers static helpers used across the recording screens: formatting durations, file sizes and
 * counts for display, showing toasts and the soft keyboard, reading small files, and checking
 * network and service state. A larger part decides whether the app may draw overlay windows.
 * canShowFloatWindow combines manufacturer checks read from the system build.prop and app-op
 * checks with the platform overlay permission, and showPermissionDialog sends the user to the
 * settings screen that those same checks point to. Overlay window types come from
 * getOverlayWindowType by API level. The only shared mutable state is the cached Toast reused by
 * showAppToast.
 */
package tv.miroro.record.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import com.jalvebex.miroro.record.ProcessHelper;
import tv.miroro.record.network.ApiPaths;
import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.customview.toast.AdaptiveToast;
import tv.miroro.record.customview.view.BitmapIconDrawable;
import tv.miroro.record.event.ContextHolder;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

public class RecordHelper {
    private static final int BUFFER_SIZE = 2 * 1024;
    public static String pagesUnused;
    private static final int PAGE_SIZE = 4096;
    private static final String ROM_DIFFERENT_VERSION_PROP = "ro.rom.different.version";
    private static final String OPPO_VERSION_PROP = "ro.oppo.version";
    private static final String OPPO_THEME_VERSION_PROP = "ro.oppo.theme.version";
    public static final int TOAST_LONG = 1;
    public static final int INPUT_SHOW_FORCED = 2;
    /**
     * One Toast reused by showAppToast, so repeated messages replace the visible text instead of
     * queueing new toasts.
     */
    private static Toast sToast;

    /**
     * The argument is split as whole seconds, hours first. Example: 3725 gives hours 1, minutes 2
     * and seconds 5, so "01:02:05"; 125 gives "00:02:05", and the leading "00" hour field is then
     * dropped, leaving "02:05". Zero returns "00:00" directly.
     */
    public static String formatShortDuration(long millis) {
        if (millis == 0) {
            return "00:00";
        }
        String duration = "";
        long hours = millis / 3600;
        duration = duration + (hours < 10 ? "0" + hours : String.valueOf(hours)) + ":";

        millis %= 3600;
        long minutes = millis / 60;
        duration = duration + (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":";

        long seconds = millis % 60;
        duration = duration + (seconds < 10 ? "0" + seconds : String.valueOf(seconds));
        // The string was built with exactly two separators, so the split yields three fields; only
        // an hour field of "00" is removed, so ten hours or more stay as three fields.
        String[] firstStr = duration.split(":");
        if (firstStr[0].equals("00")) {
            duration = firstStr[1] + ":" + firstStr[2];
        }
        return duration;
    }

    /**
     * Same split as formatShortDuration, but the hour is not padded or dropped: 3725 gives
     * "1:02:05" and 36000 gives "10:00:00".
     */
    public static String formatLongDuration(long millis) {
        if (millis == 0) {
            return "0:00:00";
        }
        String duration = "";
        long hours = millis / 3600;
        duration += String.valueOf(hours) + ":";

        millis %= 3600;
        long minutes = millis / 60;
        duration += (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":";

        long seconds = millis % 60;
        duration += (seconds < 10 ? "0" + seconds : String.valueOf(seconds));

        return duration;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates: 10 dp at density
     * 1.5 gives 15, while 3 dp at 1.5 gives 4.5, which becomes 4.
     */
    public static int dpToPx(float dp, Resources res) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }

    /**
     * Creates a new long Toast on each call, unlike showAppToast, which reuses one.
     */
    public static final void showToast(Context context, String strMessage) {
        Toast.makeText(context, strMessage, Toast.LENGTH_LONG).show();
    }

    public static final void showAppToast(String strMessage) {
        final Application application = RecordManager.getInstance().getApplication();
        // Returns without showing anything while RecordManager has no Application.
        if (application == null) {
            return;
        }
        // The first call creates the cached Toast with the application context; later calls only
        // swap its text and show it again.
        if (sToast == null) {
            sToast = Toast.makeText(application, strMessage, Toast.LENGTH_LONG);
        } else {
            sToast.setText(strMessage);
        }
        sToast.show();
    }

    public static void hideSoftInput(View focusView) {
        if (focusView == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) focusView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips the hide when the input method manager reports no active input.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example through
        // hideSoftInput.
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Sizes the buffer from available() and fills it with one read, then decodes the bytes with
     * the platform default charset. A null path or a missing file returns null.
     */
    public static String readFileToString(String filePath) {
        byte[] buffer = null;
        if (filePath != null) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    if (in != null) {
                        buffer = new byte[in.available()];
                        in.read(buffer);
                        in.close();
                    }
                } catch (Exception e) {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e1);
                        }
                    }
                }
            }
        }
        return buffer != null ? new String(buffer) : null;
    }

    /**
     * True as soon as any network reported by getAllNetworkInfo is in the CONNECTED state; a
     * missing service or an empty list gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos != null) {
                for (int i = 0; i < networkInfos.length; ++i) {
                    if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies the Uri's content into getWallpaperFile(), overwriting what was there. Any exception,
     * such as an unreadable Uri, is dropped, so callers get no signal that the copy failed.
     */
    public static void saveUriToWallpaperFile(Context context, Uri uri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(uri);
            File wallpaperFile = getWallpaperFile();
            if (!wallpaperFile.exists()) {
                wallpaperFile.createNewFile();
            }
            OutputStream os = new FileOutputStream(wallpaperFile);

            byte[] buffer = new byte[1024];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
            is.close();
            os.close();
        } catch (Exception e) {

        }
    }

    /**
     * One file per room id under THUMBNAIL_DIR: a room id of 42 gives wallpaper_42.jpg inside the
     * thumbnail folder. File joins the name under the parent even though it starts with a slash.
     */
    public static File getWallpaperFile() {
        String name = String.format(Locale.getDefault(), "/wallpaper_%d.jpg",
                AppPreferences.getInstance().getRoomId());
        return new File(RecordFileUtils.THUMBNAIL_DIR, name);

    }

    public static Uri getWallpaperUri() {
        Uri result;
        // From API 24 a content Uri from FileProvider is returned, since file Uris shared with
        // other apps are rejected there; the authority string must match a provider declared in
        // the manifest.
        if (Build.VERSION.SDK_INT >= 24) {
            result = FileProvider
                    .getUriForFile(StringUtils.appContext, "com.meldavel.drarero.live.fileprovider",
                            getWallpaperFile());
        } else {
            result = Uri.fromFile(getWallpaperFile());
        }
        return result;
    }

    public static SpannableStringBuilder buildImageSpanText(String text, Bitmap bmp) {
        SpannableStringBuilder span = new SpannableStringBuilder();
        span.append(text);

        // The trailing space is the placeholder the ImageSpan covers: for "Hi" the builder holds
        // "Hi " and the span sits on index 2 to 3, so the text itself keeps no image.
        span.append(" ");
        int giftSize;

        Drawable bitmapDrawable = new BitmapIconDrawable(bmp);

        giftSize = RecordManager.getInstance().getDimensionPixelSize(R.dimen.csrec_gift_w_h, 30);

        // Square bounds give the icon the same pixel size, read for R.dimen.csrec_gift_w_h, in
        // both directions.
        bitmapDrawable.setBounds(0, 0, giftSize, giftSize);
        ImageSpan imageSpan = new ImageSpan(bitmapDrawable);
        span.setSpan(imageSpan, span.length() - 1, span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static String getVersionName(Context context) {
        String version = "";
        // An empty string is returned for a null context or when the package lookup throws.
        if (context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                version = info.versionName;

            } catch (Exception e) {
            }
        }
        return version;
    }

    /**
     * 检测某个服务是否在运行中
     *
     * @param className 完整类名（用于判断服务）
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList =
                activityManager.getRunningServices(Integer.MAX_VALUE);
        // Compares full class names of running services; a null className matches nothing.
        for (int i = 0; i < serviceList.size(); i++) {
            if (className != null && className.equals(serviceList.get(i).service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        // From API 21 the list match alone decides; on API 19 and 20,
        // ProcessHelper.getInstance().isRecordingRunning() must also be true; below API 19 the
        // result is false even for a match.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return isRunning;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return isRunning && ProcessHelper.getInstance().isRecordingRunning();
        } else {
            return false;
        }
    }

    /**
     * Sizes are shown in megabytes below 1000 and in gigabytes from there, keeping the first three
     * characters of the float text. Examples: 1572864 bytes is 1.5, so "1.5M"; 12.34 MB becomes
     * "12." and the dot is removed for "12M"; 123.4 MB gives "123M"; 2048 MB is 2.0 in gigabytes,
     * giving "2.0G".
     */
    public static String formatFileSize(long fileSize) {
        float fSFloat = fileSize / 1024f / 1024f;
        if (fSFloat < 1000) {
            String fSStr = String.valueOf(fSFloat).substring(0, 3);
            if (fSStr.endsWith(".")) {
                fSStr = fSStr.replace(".", "") + "M";
            } else {
                fSStr = fSStr + "M";
            }
            return fSStr;
        } else {
            String fSStr = String.valueOf(fSFloat / 1024f).substring(0, 3);
            if (fSStr.endsWith(".")) {
                fSStr = fSStr.replace(".", "") + "G";
            } else {
                fSStr = fSStr + "G";
            }
            return fSStr;
        }
    }

    /**
     * Also treats the literal text "null" as empty, the text String.valueOf gives for a null
     * object.
     */
    public static boolean isEmptyOrNull(String str) {
        return TextUtils.isEmpty(str) || str.equals("null");
    }

    public static String formatCount(String originCount) {
        return formatCountWithUnit(originCount, 1);
    }

    /**
     * Text that does not parse as a long is returned unchanged. Type 1 appends
     * R.string.csrec_str_wan from 10000 and R.string.csrec_str_yi from 100000000; type 2 uses
     * R.string.csrec_str_bai_wan from 1000000 instead of the first. Any other type, or a smaller
     * number, returns the original text. Example: "123456" with type 1 is 12.3456, which formats
     * to "12.3" plus the csrec_str_wan text.
     */
    public static String formatCountWithUnit(String originCount, int unitType) {
        long num;
        try {
            num = Long.parseLong(originCount);
        } catch (NumberFormatException e) {
            return originCount;
        }

        // "#.#" keeps at most one decimal and drops a trailing zero, so 20000 with type 1 shows
        // "2" plus the suffix.
        DecimalFormat df = new DecimalFormat("#.#");
        switch (unitType) {
            case 1:
                if (num >= 1.0e8f) {
                    return df.format(num / 1.0e8f) + RecordManager.getInstance()
                            .getString(R.string.csrec_str_yi);
                } else if (num >= 10000.0f) {
                    return df.format(num / 10000.0f) + RecordManager.getInstance()
                            .getString(R.string.csrec_str_wan);
                } else {
                    return originCount;
                }
            case 2:
                if (num >= 1.0e8f) {
                    return df.format(num / 1.0e8f) + RecordManager.getInstance()
                            .getString(R.string.csrec_str_yi);
                } else if (num >= 1.0e6f) {
                    return df.format(num / 1.0e6f) + RecordManager.getInstance()
                            .getString(R.string.csrec_str_bai_wan);
                } else {
                    return originCount;
                }
            default:
                return originCount;
        }
    }

    /**
     * Every status shows msg as a long toast; only 401 also posts a ContextHolder wrapping the
     * activity to the EventBus.
     */
    public static void handleHttpError(Activity activity, int status, String msg) {
        if (status == 401) {
            showToast(activity, msg);
            EventBus.post(new ContextHolder(activity));
        } else if (status == 403) {
            showToast(activity, msg);
        } else if (status == 404) {
            showToast(activity, msg);
        } else if (status == 500) {
            showToast(activity, msg);
        } else {
            showToast(activity, msg);
        }
    }

    /**
     * 处理页面切换动画
     *
     * @param activity     需要切换动画的Activity
     * @param isOpenAction true为打开操作，false为关闭操作
     * @param type         类型
     */
    public static void overridePageTransition(Activity activity, boolean isOpenAction, int type) {
        if (null == activity) {
            return;
        }

        // Only Gravity.RIGHT and Gravity.BOTTOM pick animations; any other type leaves the default
        // transition. overridePendingTransition takes effect only when called right after
        // startActivity or finish.
        if (Gravity.RIGHT == type) {
            if (isOpenAction) {
                activity.overridePendingTransition(R.anim.csrec_activity_enter_right,
                        android.R.anim.fade_out);
            } else {
                activity.overridePendingTransition(android.R.anim.fade_in,
                        R.anim.csrec_activity_exit_right);
            }
        } else if (Gravity.BOTTOM == type) {
            if (isOpenAction) {
                activity.overridePendingTransition(R.anim.csrec_activity_enter_bottom,
                        android.R.anim.fade_out);
            } else {
                activity.overridePendingTransition(android.R.anim.fade_in,
                        R.anim.csrec_activity_exit_bottom);
            }
        }
    }

    /**
     * 判断Intent能否被处理
     *
     * @param context 上下文环境
     * @param intent  Intent
     * @return true-能被处理；false-不能被处理
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, which an
        // implicit startActivity requires, so a true result means such a start has a target.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    public static int getOverlayWindowType() {
        int type;
        int sdkVersion = Build.VERSION.SDK_INT;
        // API 19 to 23 use TYPE_TOAST and API 26 and up use 2038; API 24 and 25, and anything
        // below 19, fall through to TYPE_SYSTEM_ALERT.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion < Build.VERSION_CODES.N) {
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = 2038;
        } else {
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        return type;
    }

    public static void setOverlayWindowType(WindowManager.LayoutParams params) {
        if (params == null) {
            return;
        }
        int type = getOverlayWindowType();
        // Only the type field is changed, and a null params is ignored.
        params.type = type;
    }

    /**
     * Plain substring match anywhere in the url, so a listed fragment inside a path or query
     * string also counts. Pages on the configured api and h5 hosts count too.
     */
    public static boolean isMiroroUrl(String url) {
        // An empty or null url is not a match.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("livesite.example") || url.contains("videosite.example")
                    || url.contains("203.0.113.10") || url.contains("192.168")
                    || url.contains("brandapp") || url.contains("studiohost")
                    || url.startsWith(ApiPaths.apiBaseUrl) || url.startsWith(ApiPaths.siteUrl)) {
                return true;
            }
        }

        return false;
    }

    public static void showCustomToast(Context context, String text) {
        AdaptiveToast.makeToast(context, text, Toast.LENGTH_LONG).show();
    }

    public static void clearForegroundSpans(SpannableStringBuilder spannableStringBuilder) {
        if (spannableStringBuilder == null) {
            return;
        }
        // Removes only ForegroundColorSpan instances across the whole text; other spans, such as
        // an ImageSpan, stay in place.
        int spanLength = spannableStringBuilder.length();
        ForegroundColorSpan[] oFSpans =
                spannableStringBuilder.getSpans(0, spanLength, ForegroundColorSpan.class);
        if (oFSpans != null) {
            for (ForegroundColorSpan fs : oFSpans) {
                spannableStringBuilder.removeSpan(fs);
            }
        }
    }

    /**
     * Checks run in order and the first one that fails decides. The first is the V8 version check
     * with the overlay app-op denied. The second is the security-center package named below being
     * installed with the op denied. From API 23 the platform overlay setting alone decides. Below
     * API 19 the V5 check also reads an application flag; any other case returns true.
     */
    public static boolean canShowFloatWindow(Context context) {
        // miui 是否开启了悬浮窗权限
        if (isMiuiV8() && !checkAppOpsAllowed(context)) {
            return false;
        }

        // oppo
        if (ScreenUtils.isAppInstalled(context, "com.coloros.safecenter") && !checkAppOpsAllowed(context)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }

        // 4.4以下的MIUI V5需要开启显示悬浮窗的权限，否则无法使用正常的悬浮窗
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && isMiuiV5()) {
            ApplicationInfo appInfo = context.getApplicationInfo();
            return (appInfo.flags & 0x8000000) != 0;
        }

        return true;
    }

    /**
     * Reads build.prop from the system root only when the manufacturer string matches, and is true
     * only if the version-name property equals "V8", ignoring case. A failed load leaves the
     * properties empty, which gives false.
     */
    public static boolean isMiuiV8() {
        boolean ret = false;

        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            Properties prop = new Properties();
            try {
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            if (prop.get("ro.miui.ui.version.name") != null
                    && prop.get("ro.miui.ui.version.name").toString().equalsIgnoreCase("V8")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Calls checkOp(int, int, String) on the app-ops service by reflection, passing the op code
     * given below, the calling uid and this package name. Any exception, such as a missing method
     * or a null result being unboxed, gives false, as does any mode other than MODE_ALLOWED.
     */
    public static boolean checkAppOpsAllowed(Context context) {
        try {
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            if (object == null) {
                return false;
            }
            Class appOpsClass = object.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return false;
            }
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24);  //AppOpsManager.OP_SYSTEM_ALERT_WINDOW
            args[1] = Integer.valueOf(Binder.getCallingUid());
            args[2] = context.getPackageName();
            int mode = (Integer) method.invoke(object, args);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Same build.prop read as the V8 check above, but matching "V5"; a failed load or another
     * manufacturer gives false.
     */
    public static boolean isMiuiV5() {
        boolean ret = false;

        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            Properties prop = new Properties();
            try {
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
            if (prop.get("ro.miui.ui.version.name") != null
                    && prop.get("ro.miui.ui.version.name").toString().equalsIgnoreCase("V5")) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    public static void showPermissionDialog(final Context context) {
        // Reuses the R.layout.csrec_new_update_dlg_layout layout: the update title and the
        // changelog view are hidden, and the checkbox becomes the option not to warn again.
        final Dialog dialog = new Dialog(context, R.style.csrec_Theme_Dialog_Alert);
        final View pauseLayout =
                LayoutInflater.from(context).inflate(R.layout.csrec_new_update_dlg_layout, null);
        if (pauseLayout == null) {
            return;
        }
        TextView tvDlgTitle = (TextView) pauseLayout.findViewById(R.id.tv_dlg_title);

        tvDlgTitle.setText(R.string.csrec_dlg_float_warning);
        tvDlgTitle.setPadding(0, 0, 0, (int) ScreenUtils
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context));

        TextView updateTitle = (TextView) pauseLayout.findViewById(R.id.text_update_title);
        updateTitle.setVisibility(View.GONE);

        pauseLayout.findViewById(R.id.sv_changelog).setVisibility(View.GONE);
        final CheckBox checkBox = (CheckBox) pauseLayout.findViewById(R.id.cb_update);
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) checkBox.getLayoutParams();
        params.bottomMargin = ScreenUtils.dpToPx(context, 10);

        checkBox.setText(R.string.csrec_str_nomore_warning);
        checkBox.setVisibility(View.VISIBLE);
        final Button btnLeft = (Button) pauseLayout.findViewById(R.id.btn_left);
        final Button btnRight = (Button) pauseLayout.findViewById(R.id.btn_right);
        btnRight.setText(R.string.csrec_alert_dialog_cancel);

        // The right button only dismisses the dialog; either button stores setNomoreWarning(true)
        // if the checkbox was ticked first.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null && checkBox.isChecked()) {
                    AppPreferences.getInstance().setNomoreWarning(true);
                }
                dialog.dismiss();
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox != null && checkBox.isChecked()) {
                    AppPreferences.getInstance().setNomoreWarning(true);
                }
                // Picks a settings screen from the same checks as canShowFloatWindow, in order. A
                // V8 match with the op denied opens openPermissionSettings. From API 23 without
                // overlay permission, a display-id match opens the private security-center helper
                // below; otherwise this package's platform overlay page opens, or a toast appears
                // when nothing handles it. Next comes the installed security-center package case,
                // and any other case also falls back to openPermissionSettings.
                if (isMiuiV8() && !checkAppOpsAllowed(context)) {
                    openPermissionSettings(context);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !Settings.canDrawOverlays(context)) {
                    if (isFlyme()) {
                        openMeizuSecurityCenter(context);
                    } else {
                        final Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                Uri.parse("package:" + context.getPackageName()));
                        if (ScreenUtils.canResolveIntent(context, intent)) {
                            context.startActivity(intent);
                        } else {
                            ToastUtils.showShort(context, R.string.csrec_str_open_setting_fail);
                        }
                    }
                } else if (ScreenUtils.isAppInstalled(context, "com.coloros.safecenter") && !checkAppOpsAllowed(context)) {
                    openColorOsFloatWindowSettings(context);
                } else {
                    openPermissionSettings(context);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.csrec_powindow_circle_bg);
        // The width is 80% of the screen width, e.g. 864 px on a 1080 px screen, and -2 is
        // ViewGroup.LayoutParams.WRAP_CONTENT for the height.
        int width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        dialog.setContentView(pauseLayout, new ViewGroup.LayoutParams(width, -2));
        dialog.setCanceledOnTouchOutside(false);
        // The context is cast to Activity here, so callers must pass an Activity; a finishing
        // activity gets no dialog.
        if (context != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * A version number of 5 opens the platform app details page. Any other value, including -1,
     * tries two permission editor activities in order and shows
     * R.string.csrec_str_open_setting_fail when neither resolves.
     */
    public static void openPermissionSettings(Context context) {
        String pkg = context.getPackageName();
        // MIUI Settings
        if (getMiuiVersion() == 5) {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", pkg, null));
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that is not an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ScreenUtils.canResolveIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                ToastUtils.showShort(context, R.string.csrec_str_open_setting_fail);
            }
        } else {
            final Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", pkg);

            final Intent intent2 = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent2.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent2.putExtra("extra_pkgname", pkg);

            if (ScreenUtils.canResolveIntent(context, intent)) {
                context.startActivity(intent);
            } else if (ScreenUtils.canResolveIntent(context, intent2)) {
                context.startActivity(intent2);
            } else {
                ToastUtils.showShort(context, R.string.csrec_str_open_setting_fail);
            }
        }
    }

    /**
     * Reads the version-name property and parses what follows its first character: "V8" gives 8
     * and "V12" gives 12. A missing property, a failed load or a value that does not parse gives
     * -1.
     */
    public static int getMiuiVersion() {
        Object line;
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        line = prop.get("ro.miui.ui.version.name");

        if (line != null) {
            try {
                return Integer.parseInt(line.toString().substring(1));
            } catch (Exception e) {
                return -1;
            }
        }

        return -1;
    }

    public static boolean isFlyme() {
        Object line;
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        line = prop.get("ro.build.display.id");
        String displayId = null;
        if (line != null) {
            try {
                displayId = line.toString();
            } catch (Exception e) {
                displayId = null;
            }
        }

        // True when the ro.build.display.id value, lowercased, contains the marker tested here; a
        // missing property or a failed load gives false.
        return !StringUtils.isEmpty(displayId) && displayId.toLowerCase().contains("flyme");
    }

    /**
     * Does nothing when no activity handles the intent, and drops any exception from starting it,
     * so the user may see no feedback.
     */
    private static void openMeizuSecurityCenter(Context context) {
        try {
            Intent i = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.putExtra("packageName", context.getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ScreenUtils.canResolveIntent(context, i)) {
                context.startActivity(i);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The packageName extra is a fixed string, not the context's package. Any failure, such as a
     * missing component, goes to ThrowableExtension.printStackTrace instead of the caller.
     */
    public static void openColorOsFloatWindowSettings(Context context) {
        try {
            Intent localIntent = new Intent();

            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            localIntent.putExtra("packageName", "com.meldavel.drarero.live");
            localIntent.setComponent(new ComponentName("com.coloros.safecenter",
                    "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
            context.startActivity(localIntent);
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }
}
