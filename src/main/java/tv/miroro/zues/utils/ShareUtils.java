package tv.miroro.zues.utils;

import android.content.Context;

/**
 * 分享文案
 */
public class ShareUtils {

    private static String customTitle;

    /**
     * 下一次分享文案使用的标题（未指定标题时）
     */
    public static void setCustomTitle(String title) {
        customTitle = title;
    }

    /**
     * 标题 + 换行 + 链接；未给标题时用自定义标题，再没有用应用名
     */
    public static String buildShareText(Context context, String url, String type, String title) {
        String head = title;
        if (StringUtils.isEmpty(head)) {
            head = customTitle;
        }
        if (StringUtils.isEmpty(head) && context != null) {
            head = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(head)) {
            sb.append(head);
        }
        if (!StringUtils.isEmpty(url)) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(url);
        }
        return sb.toString();
    }
}
