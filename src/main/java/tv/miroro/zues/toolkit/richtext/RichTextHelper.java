package tv.miroro.zues.toolkit.richtext;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.widget.span.SpanBuilder;

/**
 * 富文本解析与显示。
 * 富文本串是 JSON 数组，每项 {"type":1|2|4, "text":..., "color":"#RRGGBB", "imageUrl":..., "count":n}；
 * 不是这种数组的串整个当作一段默认颜色的文字。
 */
public class RichTextHelper {

    private static final LruCache<String, ArrayList<RichText>> cache = new LruCache<>(100);

    public static ArrayList<RichText> parse(String content) {
        ArrayList<RichText> result = new ArrayList<>();
        if (content == null || content.length() == 0) {
            return result;
        }
        ArrayList<RichText> cached = cache.get(content);
        if (cached != null) {
            return new ArrayList<>(cached);
        }
        String trimmed = content.trim();
        if (trimmed.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(trimmed);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) {
                        continue;
                    }
                    RichText item = new RichText();
                    item.type = obj.optInt("type", RichText.TYPE_TEXT);
                    item.text = obj.optString("text", "");
                    item.imageUrl = obj.optString("imageUrl", null);
                    item.count = obj.optInt("count", 0);
                    String color = obj.optString("color", "");
                    if (color.length() > 0) {
                        try {
                            item.color = Color.parseColor(color);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    result.add(item);
                }
            } catch (Exception e) {
                result.clear();
            }
        }
        if (result.isEmpty()) {
            RichText plain = new RichText();
            plain.text = content;
            result.add(plain);
        }
        cache.put(content, new ArrayList<>(result));
        return result;
    }

    /**
     * 把各段追加到 builder：文字用自己的颜色（-1 时用 defaultColor），图片按字号大小，连击数显示为 "x n"。
     *
     * @param textSize 字号，单位 dp
     * @return 有内容追加时为 true
     */
    public static boolean appendRichTexts(Context context, SpanBuilder builder, List<RichText> richTexts,
                                          int textSize, int defaultColor, TextView textView) {
        if (richTexts == null || richTexts.isEmpty()) {
            return false;
        }
        int imageSize = (int) (textSize * 1.4f * context.getResources().getDisplayMetrics().density);
        for (RichText item : richTexts) {
            if (item == null) {
                continue;
            }
            int color = item.color != -1 ? item.color : defaultColor;
            if (item.type == RichText.TYPE_IMAGE) {
                if (item.imageUrl != null && item.imageUrl.length() > 0) {
                    builder.appendImage(context, item.imageUrl, 0, imageSize, imageSize);
                }
            } else if (item.type == RichText.TYPE_COUNT) {
                builder.appendWithSpans(" x" + item.count, new ForegroundColorSpan(color),
                        new AbsoluteSizeSpan(textSize, true));
            } else if (item.text != null && item.text.length() > 0) {
                builder.appendWithSpans(item.text, new ForegroundColorSpan(color),
                        new AbsoluteSizeSpan(textSize, true));
            }
        }
        return true;
    }

    /**
     * 解析后追加；解析不出内容时返回 false
     */
    public static boolean parseRichText(Context context, SpanBuilder builder, String richText,
                                        int textSize, int defaultColor, TextView textView) {
        if (richText == null || richText.length() == 0) {
            return false;
        }
        return appendRichTexts(context, builder, parse(richText), textSize, defaultColor, textView);
    }

    public static void clearCache() {
        cache.evictAll();
    }
}
