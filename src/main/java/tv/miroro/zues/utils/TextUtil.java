package tv.miroro.zues.utils;

import java.text.Normalizer;

/**
 * 文本规范化
 */
public class TextUtil {

    /**
     * 去掉变音符号，如 "Ñoño" -> "Nono"
     */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
    }
}
