/*
 * Swipe-to-refresh layout that stops intercepting a gesture once it becomes mostly horizontal, so
 * a horizontally scrolling child receives the rest of that gesture; otherwise the default
 * interception decides.
 */
package tv.miroro.zues.widget.adapterview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 类名称：VpSwipeRefreshLayout
 * <p>
 * 横向拖动超过touchSlop时不拦截事件, 交给子View处理
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private float lastY;
    private float lastX;
    private boolean horizontalDrag;
    private final int touchSlop;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    /***
     * Decide whether child onIntercept touch
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down point is the fixed origin, because lastX and lastY are set only here:
                // each move is measured from where the gesture began, not from the previous move.
                lastY = ev.getY();
                lastX = ev.getX();
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture counts as horizontal it stays that way until the next down, up or
                // cancel.
                if (horizontalDrag) {
                    // let child handle drag
                    return false;
                }

                float curY = ev.getY();
                float curX = ev.getX();
                final float dy = Math.abs(curY - lastY);
                final float dx = Math.abs(curX - lastX);
                // Example: with a slop of 16, a move of dx 20 and dy 12 counts as horizontal,
                // while dx 20 and dy 25 does not and falls through to the default interception.
                if (dx > touchSlop && dx > dy) {
                    horizontalDrag = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                horizontalDrag = false;
                break;
        }

        // handle itself
        return super.onInterceptTouchEvent(ev);
    }


}
