package tv.miroro.zues.utils;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 数字、时间显示格式
 */
public class NumberFormatUtils {

    /**
     * 计数显示：1234 -> 1.2K，1234567 -> 1.2M；不是数字的原样返回
     */
    public static String format(String number) {
        if (StringUtils.isBlank(number)) {
            return "0";
        }
        long value;
        try {
            value = Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return number;
        }
        return format(value);
    }

    public static String format(long value) {
        if (Math.abs(value) < 1000) {
            return String.valueOf(value);
        }
        if (Math.abs(value) < 1000000) {
            return trim(value / 1000.0) + "K";
        }
        return trim(value / 1000000.0) + "M";
    }

    private static String trim(double v) {
        String s = String.format(Locale.US, "%.1f", Math.floor(v * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /**
     * 时长：mm:ss，withHour 时 hh:mm:ss；单位毫秒
     */
    public static String formatTime(int millis, boolean withHour) {
        int total = Math.max(0, millis / 1000);
        int h = total / 3600;
        int m = total % 3600 / 60;
        int s = total % 60;
        if (withHour || h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * 时间戳（秒或毫秒）-> yyyy-MM-dd HH:mm
     */
    public static String formatTime(long timestamp) {
        long millis = timestamp < 100000000000L ? timestamp * 1000 : timestamp;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 手机号输入：按 3-4-4 插入空格
     */
    public static void formatInput(CharSequence s, int start, int before, EditText editText) {
        if (s == null) {
            return;
        }
        String digits = s.toString().replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        if (!sb.toString().equals(s.toString())) {
            int index = start + 1;
            if (index < sb.length() && sb.charAt(start) == ' ') {
                index = before == 0 ? index + 1 : index - 1;
            } else if (before == 1) {
                index--;
            }
            editText.setText(sb.toString());
            editText.setSelection(Math.max(0, Math.min(index, sb.length())));
        }
    }
}
