package tv.miroro.zues.widget.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import tv.miroro.zues.widget.dreweetext.DraweeTextView;

/**
 * 单行滚动显示（跑马灯）的文字，可含网络图片
 */
public class MarqueeTextView extends DraweeTextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
