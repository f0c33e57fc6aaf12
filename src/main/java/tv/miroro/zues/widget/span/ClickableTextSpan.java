package tv.miroro.zues.widget.span;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 可点击的文字：点击时回调 listener；有颜色时用该颜色，默认无下划线。
 * 需要给 TextView 设 {@link LinkTouchMovementMethod} 才能收到点击。
 */
public class ClickableTextSpan extends ClickableSpan {

    /**
     * 文字、颜色（0 表示不改颜色）和点击回调
     */
    public static class Options {
        final CharSequence text;
        final int color;
        final View.OnClickListener listener;

        public Options(CharSequence text, int color, View.OnClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }

    private final Options options;
    private boolean underline;

    public ClickableTextSpan(Context context, Options options) {
        this.options = options;
    }

    public ClickableTextSpan(View.OnClickListener listener) {
        this.options = new Options(null, 0, listener);
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        if (options.listener != null) {
            options.listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (options.color != 0) {
            ds.setColor(options.color);
        }
        ds.setUnderlineText(underline);
    }
}
