/*
 * Web view that drops an ACTION_UP arriving within 300 ms of the previous one, so the second tap
 * of a quick double tap is not delivered; all other events pass through.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.meldavel.drarero.live.widget.cswebview.CSWebView;

public class MyWebView extends CSWebView {

    long lastTapTime = 0L;

    public MyWebView(Context ctx)
    {
        super(ctx);
    }

    public MyWebView(Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {//拦截触屏事件
        if(event.getAction()==MotionEvent.ACTION_UP)
        {
            long curretTapTime = System.currentTimeMillis();

            //检测双击
            if ( ( curretTapTime - lastTapTime ) <= 300)
            {
                // The time is updated even for dropped taps. With releases at 0, 250 and 500 ms,
                // both later releases are dropped.
                lastTapTime = curretTapTime;
                return true ;//此次事件拦截下来不做处理
            }
            lastTapTime = curretTapTime;
        }
        return super.dispatchTouchEvent(event);
    }
}
