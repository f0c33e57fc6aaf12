package tv.miroro.zues.toolkit.country;

import tv.miroro.zues.utils.PinyinUtils;

/**
 * 汉字转拼音（小写，无声调），其它字符原样保留；空串返回 "#"
 */
public class PinyinHelper {

    private static final PinyinHelper INSTANCE = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    public String getPinyin(String text) {
        if (text == null || text.length() == 0) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        for (PinyinUtils.PinyinToken token : PinyinUtils.getInstance().toTokens(text)) {
            sb.append(token.pinyin);
        }
        return sb.length() == 0 ? "#" : sb.toString().toLowerCase();
    }
}
