package tv.miroro.zues.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * 汉字转拼音，按字切分成 token
 */
public class PinyinUtils {

    public static class PinyinToken {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String pinyin;
        public String initial;
    }

    private static PinyinUtils instance;
    private Transliterator transliterator;

    public static synchronized PinyinUtils getInstance() {
        if (instance == null) {
            instance = new PinyinUtils();
        }
        return instance;
    }

    private PinyinUtils() {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        } catch (Throwable ignored) {
        }
    }

    public ArrayList<PinyinToken> toTokens(String text) {
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        if (StringUtils.isEmpty(text)) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN && transliterator != null) {
                addLatin(tokens, latin);
                PinyinToken token = new PinyinToken();
                token.type = PinyinToken.PINYIN;
                token.source = String.valueOf(c);
                token.pinyin = transliterator.transliterate(token.source).trim();
                token.initial = token.pinyin.isEmpty() ? "" : token.pinyin.substring(0, 1);
                tokens.add(token);
            } else if (c < 128) {
                latin.append(c);
            } else {
                addLatin(tokens, latin);
                PinyinToken token = new PinyinToken();
                token.type = PinyinToken.UNKNOWN;
                token.source = String.valueOf(c);
                token.pinyin = token.source;
                token.initial = token.source;
                tokens.add(token);
            }
        }
        addLatin(tokens, latin);
        return tokens;
    }

    private static void addLatin(ArrayList<PinyinToken> tokens, StringBuilder latin) {
        if (latin.length() == 0) {
            return;
        }
        PinyinToken token = new PinyinToken();
        token.type = PinyinToken.LATIN;
        token.source = latin.toString();
        token.pinyin = token.source;
        token.initial = token.source.substring(0, 1);
        tokens.add(token);
        latin.setLength(0);
    }
}
