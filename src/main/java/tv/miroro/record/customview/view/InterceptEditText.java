/*
 * An EditText that, on every touch, asks its parent not to intercept touch events, so the text can
 * scroll inside a scrolling parent. It hands interception back once the vertical scroll reaches
 * the bottom offset computed from sizes cached in onMeasure.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 触摸时禁止父布局拦截事件，文字滚动到底部后再交还给父布局
 */

public class InterceptEditText extends EditText {
    public Layout textLayout;
    public int paddingTop, paddingBottom, viewHeight, layoutHeight;

    public InterceptEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InterceptEditText(Context context) {
        super(context);
        init();
    }

    public InterceptEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Caches the text layout height and total paddings so onScrollChanged can compute the
        // bottom scroll offset without remeasuring.
        textLayout = getLayout();
        layoutHeight = textLayout.getHeight();
        paddingTop = getTotalPaddingTop();
        paddingBottom = getTotalPaddingBottom();
        // getMeasuredHeight() reports the size just measured, so it is valid from the first measure.
        viewHeight = getMeasuredHeight();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        getParent().requestDisallowInterceptTouchEvent(true);
        return result;
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz,int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        // The bottom offset is the layout height plus both paddings minus the view height: 800 +
        // 20 + 20 - 400 = 440. Interception is released only on exact equality.
        if (vert == (layoutHeight + paddingTop + paddingBottom - viewHeight)) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

}
