/*
 * Nested ViewPager that decides, move by move, whether its parent may intercept a horizontal drag.
 * Inside the pages it keeps the gesture. At the first or last page, a drag outward is released to
 * the parent until the user has dragged inward once in that gesture. lastTouchX and the two flags
 * are per-gesture state that ACTION_UP resets.
 */
package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KasChildViewPager extends ViewPager {

    private float lastTouchX;

    /*
     * 在第一页或最后一页继续向外滑动时，事件先交还给父容器；
     * 一旦在这两页上朝内滑动过，就置位，之后本次手势一直由自己处理，直到抬起。
     */
    private boolean pulledPastEnd, pulledPastStart;

    public KasChildViewPager(Context context) {
        this(context, null);
    }

    public KasChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时先不让父容器拦截事件
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouchX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example on page 0: after a down at x=100, a move to 120 lets the parent
                // intercept. A move back to 90 sets pulledPastStart, so later moves to the right
                // stay with this pager. With a single page, only this branch runs.
                if (getCurrentItem() == 0) {
                    // 第一页向右滑时把事件还给父容器
                    if (lastTouchX <= ev.getX() && !pulledPastStart) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        pulledPastStart = true;
                        lastTouchX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (getCurrentItem() == getAdapter().getCount() - 1) {
                    // 最后一页向左滑时把事件还给父容器
                    if (lastTouchX >= ev.getX() && !pulledPastEnd) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {
                        pulledPastEnd = true;
                        lastTouchX = ev.getX();
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                pulledPastEnd = pulledPastStart = false;
                lastTouchX = ev.getX();
                break;
        }

        // The pager's own handling always runs, and true is returned whatever super returns.
        super.dispatchTouchEvent(ev);
        return true;
    }
}
