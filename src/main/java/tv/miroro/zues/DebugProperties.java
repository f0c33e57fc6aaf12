/*
 * Reads Android system properties through reflection and keeps each non-empty result in a
 * process-wide cache keyed by property name. getProperty checks the cache first, then calls
 * readSystemProperty and, if that yields an empty string, readSystemPropertyNoDefault. The key and
 * value constants are plain strings for callers; nothing in this class reads them.
 */
package tv.miroro.zues;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

public class DebugProperties {

    public static String OPEN_VALUE = "open";

    public static String CLOSE_VALUE = "close";

    public static String SIGN_KEY = "debug.drarero.sign";

    public static String SERVER_KEY = "debug.drarero.server";

    public static String NEW_USER_KEY = "debug.drarero.newuser";

    public static String KOLUID_KEY = "debug.drarero.koluid";

    public static String SIM_COUNTRY_KEY = "debug.drarero.simcountry";

    public static String LOG_KEY = "debug.drarero.log";

    /**
     * Shared across threads and never cleared, so a property that changes after its first
     * non-empty read keeps its old value here for the rest of the process.
     */
    public static ConcurrentHashMap<String, String> propertyCache = new ConcurrentHashMap<>();

    public static String getProperty(String key) {
        if (propertyCache.containsKey(key)) {
            return propertyCache.get(key);
        }
        String value = readSystemProperty(key, "");
        if (TextUtils.isEmpty(value)) {
            value = readSystemPropertyNoDefault(key, "");
        }
        // Empty results are not cached, so an unset property goes through reflection again on
        // every call.
        if (!TextUtils.isEmpty(value)) {
            propertyCache.put(key, value);
        }
        return value;
    }

    /**
     * 反射读取Android系统中的参数
     *
     * @param key          参数key
     * @param defaultValue 默认值
     * @return 返回参数
     */
    private static String readSystemProperty(String key, String defaultValue) {
        String returnString = defaultValue;
        try {
            // Any failure, such as the class or method not being found or invoke throwing, is
            // swallowed and defaultValue is returned unchanged.
            Class<?> enclosingClass = Class.forName("android.os.SystemProperties");
            Method enclosingMethod = enclosingClass.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            returnString = (String) enclosingMethod.invoke(enclosingClass, key, defaultValue);

        } catch (Exception e) {
        }

        return returnString;
    }

    private static String readSystemPropertyNoDefault(String key, String defaultValue) {
        String returnString = defaultValue;
        try {
            Class<?> enclosingClass = Class.forName("android.os.SystemProperties");
            Method enclosingMethod = enclosingClass.getMethod("get", String.class, String.class);
            returnString = (String) enclosingMethod.invoke(enclosingClass, key, defaultValue);

        } catch (Exception e) {
        }

        return returnString;
    }
}
