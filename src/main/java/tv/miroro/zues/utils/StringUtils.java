package tv.miroro.zues.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.miroro.zues.Md5;

/**
 * 字符串及应用上下文工具
 */
public class StringUtils {

    public static Context appContext;
    public static Context context;

    private static final Map<String, String> cachePaths = new ConcurrentHashMap<>();

    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext();
        context = appContext;
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(org.json.JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isEmptyOrZero(String str) {
        return isBlank(str) || parseLong(str) == 0;
    }

    public static int parseInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static long parseLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static <T> T checkNotNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * e.g. "th-TH"
     */
    public static String getLocaleTag() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getLanguageTag() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCachePath(String url) {
        if (isEmpty(url)) {
            return null;
        }
        String path = cachePaths.get(url);
        if (path == null) {
            path = new File(appContext.getCacheDir(), Md5.md5Hex(url)).getAbsolutePath();
            cachePaths.put(url, path);
        }
        return path;
    }

    public static void clearCache() {
        cachePaths.clear();
    }

    public static boolean deleteFile(String path) {
        return !isEmpty(path) && new File(path).delete();
    }

    public static boolean isContextValid(Context ctx) {
        if (ctx == null) {
            return false;
        }
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            return !activity.isFinishing()
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
        }
        return true;
    }

    /**
     * 是否能显示悬浮窗
     */
    public static boolean canDrawOverlays(Context ctx) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(ctx);
    }

    /**
     * host 或 url 解析出的 ip 列表
     */
    public static String[] getHostIps(String host) {
        if (isEmpty(host)) {
            return null;
        }
        String h = host;
        int scheme = h.indexOf("://");
        if (scheme >= 0) {
            h = h.substring(scheme + 3);
        }
        int end = h.length();
        for (char c : new char[]{'/', ':', '?'}) {
            int i = h.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        h = h.substring(0, end);
        if (TextUtils.isEmpty(h)) {
            return null;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(h);
            String[] ips = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                ips[i] = addresses[i].getHostAddress();
            }
            return ips;
        } catch (Exception e) {
            return null;
        }
    }
}
