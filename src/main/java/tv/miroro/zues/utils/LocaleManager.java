package tv.miroro.zues.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * 按所选地区切换应用语言
 */
public class LocaleManager {

    private static final LocaleManager INSTANCE = new LocaleManager();
    private Locale locale;

    public static LocaleManager getInstance() {
        return INSTANCE;
    }

    /**
     * 地区名 -> 语言："Indonesia & Malaysia" 印尼语，"Philippines" 英语
     */
    public void setLocale(String area) {
        if ("Indonesia & Malaysia".equals(area)) {
            locale = new Locale("in", "ID");
        } else if ("Philippines".equals(area)) {
            locale = new Locale("en", "PH");
        } else {
            return;
        }
        Locale.setDefault(locale);
        if (StringUtils.appContext != null) {
            Resources res = StringUtils.appContext.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public Locale getLocale() {
        return locale;
    }

    public void clear() {
        locale = null;
    }
}
