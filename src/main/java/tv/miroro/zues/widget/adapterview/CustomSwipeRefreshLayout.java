/*
 * Swipe-to-refresh layout whose "can the content still scroll up" test, which gates the start of a
 * pull-to-refresh, can come from a pluggable checker instead of the default child check.
 */
package tv.miroro.zues.widget.adapterview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout的Pull to refresh的机制调整 , 提取canChildScrollUp回调
 */

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private ScrollUpChecker scrollUpChecker;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollUpChecker(ScrollUpChecker checker) {
        this.scrollUpChecker = checker;
    }

    @Override
    public boolean canChildScrollUp() {
        // With no checker set, which is the initial state, it falls back to the standard check,
        // and setting null later restores that fallback.
        return scrollUpChecker != null ? scrollUpChecker.canScrollUp() : super.canChildScrollUp();
    }

    public interface ScrollUpChecker {
        boolean canScrollUp();
    }
}
