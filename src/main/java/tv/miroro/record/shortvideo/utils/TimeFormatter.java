/*
 * Formats a duration in seconds as m:ss or h:mm:ss, capped at 99:59:59, and formats epoch
 * milliseconds with a caller-supplied date pattern.
 */
package tv.miroro.record.shortvideo.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具
 */
public class TimeFormatter {

    /**
     * 格式化时间
     */
    public static String formatDuration(long seconds) {
        int hour;
        int minute;
        int second;
        String result = "0:00";

        if (seconds <= 0) {
            // keeps "0:00"
        } else if ((minute = (int) seconds / 60) < 10) {
            second = (int) seconds % 60;
            result = intToString(minute) + ":" + padTwoDigits(second);
        } else if (minute < 60) {
            second = (int) seconds % 60;
            result = intToString(minute) + ":" + padTwoDigits(second);
        } else if ((hour = minute / 60) > 99) {
            result = "99:59:59";
        } else {
            minute = minute % 60;
            // For example, 3725 seconds gives minute 62, then hour 1 and minute 2, and second 3725
            // - 3600 - 120 = 5, which is "1:02:05".
            second = (int) (seconds - hour * 3600 - minute * 60);
            result = intToString(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
        }
        return result;
    }

    /**
     * 格式化日期
     */
    public static String formatDate(long millis, String format) {
        // A null or empty pattern returns an empty string instead of a formatted date.
        if (TextUtils.isEmpty(format)) {
            return "";
        }
        Date date = new Date(millis);
        // A new formatter is built per call in the device's default locale, so the output language
        // follows the system setting.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());

        return sdf.format(date);
    }

    private static String intToString(int number) {
        return number + "";
    }

    private static String padTwoDigits(int digits) {
        // Pads only 0 to 9 with a leading zero; other values, negatives included, are printed
        // unchanged.
        return digits >= 0 && digits < 10 ? "0" + Integer.toString(digits) : digits + "";
    }
}
