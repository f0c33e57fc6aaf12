/*
 * A ViewPager that, while scrollEnabled is false, neither intercepts nor handles touch events, so
 * swipes never turn the page and page changes have to come from code.
 */
package com.meldavel.drarero.live;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
    /**
     * Starts out false, and nothing shown ever sets it, so touches are always ignored.
     */
    private boolean scrollEnabled = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed, so it passes back up to the parent views.
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

}
