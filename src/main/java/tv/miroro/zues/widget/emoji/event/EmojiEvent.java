package tv.miroro.zues.widget.emoji.event;

/**
 * 表情面板是否允许翻页（预览大图时为 false）
 */
public class EmojiEvent {
    public final boolean enabled;

    public EmojiEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
