package tv.miroro.zues.utils;

import android.util.Log;

import tv.miroro.zues.Flags;

/**
 * 日志，{@link Flags#isLogging} 打开时才输出（错误日志总是输出）
 */
public class LogUtils {

    public static void setEnabled(boolean enabled) {
        Flags.isLogging = enabled;
    }

    public static void verbose(String tag, String msg) {
        if (Flags.isLogging) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (Flags.isLogging) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debugFormat(String tag, String format, Object... args) {
        if (Flags.isLogging) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void info(String tag, String msg) {
        if (Flags.isLogging) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (Flags.isLogging) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
