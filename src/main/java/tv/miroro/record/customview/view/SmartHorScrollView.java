package tv.miroro.record.customview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll: the scroll offsets, whether an end was reached
 * and whether the move went right.
 */
public class SmartHorScrollView extends HorizontalScrollView {
    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScrolled(int dx, int dy, boolean isScrolled, boolean isRight);
    }

    public SmartHorScrollView(Context context) {
        super(context);
    }

    public SmartHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            boolean atEnd = !canScrollHorizontally(-1) || !canScrollHorizontally(1);
            onScrollListener.onScrolled(l, t, atEnd, l > oldl);
        }
    }
}
