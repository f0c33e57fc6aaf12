/*
 * Gallery that moves exactly one item per fling and keeps unselected items fully opaque.
 */
package com.meldavel.drarero.live.widget.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class AdvGallery extends Gallery {

    public AdvGallery(Context context) {
        super(context);

    }

    //因为使用的layout所以第一个参数一定要加AttributeSet，否则会出现inflate异常
    public AdvGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* (non-Javadoc)
     * @see android.widget.Gallery#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Every fling, whatever its speed, becomes one directional key press: a finger moving
        // right brings the previous item, any other fling the next. Since super is not called,
        // Gallery's own momentum scroll does not run.
        int keyCode;
        if (isSwipeRight(e1, e2)) {
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        onKeyDown(keyCode, null);
        return true;
    }

    /**
     * 判断屏幕拖动方向
     */
    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public void setUnselectedAlpha(float alpha) {
        // The argument is ignored, so unselected items always stay at alpha 1.
        super.setUnselectedAlpha(1.0f);
    }
}
