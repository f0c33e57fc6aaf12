package tv.miroro.zues.toolkit.richtext;

/**
 * 富文本的一段：文字（可带颜色）、图片或连击数
 */
public class RichText {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_COUNT = 4;

    public int type = TYPE_TEXT;
    public String text = "";
    /**
     * -1 表示用默认颜色
     */
    public int color = -1;
    public String imageUrl;
    public int count;
}
