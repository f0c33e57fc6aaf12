package tv.miroro.zues.utils;

import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * 服务器时间
 */
public class TimeUtils {

    private static OkHttpClient client;

    public static void init(OkHttpClient httpClient) {
        client = httpClient;
    }

    public static long currentServerTime() {
        return System.currentTimeMillis();
    }

    /**
     * 秒级时间的后六位
     */
    public static int toSixDigitCode(long timeMillis) {
        return (int) ((timeMillis / 1000) % 1000000);
    }

    /**
     * 毫秒 -> mm:ss
     */
    public static String formatDuration(long millis) {
        long total = Math.max(0, millis / 1000);
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60);
    }
}
