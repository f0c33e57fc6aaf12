/*
 * Outer ViewPager whose interception of child touch drags can be switched off by a flag.
 */
package tv.miroro.zues.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class KasViewPager extends ViewPager {

    /**
     * While true, super.onInterceptTouchEvent is not called at all, so the superclass sees none of
     * these events.
     */
    private boolean interceptBlocked = false;

    public KasViewPager(Context context) {
        this(context, null);
    }

    public KasViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Never intercepts while blocked; exceptions thrown by the superclass are swallowed
     * and treated as "not intercepted".
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        try {
            if (!interceptBlocked && super.onInterceptTouchEvent(ev)) {
                intercepted = true;
            }

        } catch (Exception e) {
            return false;
        }

        return intercepted;
    }

    /**
     * The argument becomes the blocked flag directly: true stops interception and false restores
     * it.
     */
    public void setInterceptBlocked(boolean intercepted) {
        interceptBlocked = intercepted;
    }

}
