/*
 * Base layout for the gift panels. It holds the selected item and its view, and clears both when
 * the panel leaves the window.
 */
package com.meldavel.drarero.live.widget.gifts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class BaseGiftView extends RelativeLayout {
    /**
     * Typed as Object so subclasses can store their own item type; null means nothing is selected.
     */
    protected Object selectedItem = null;
    protected View   selectedView;


    public BaseGiftView(Context context) {
        super(context);
    }

    public BaseGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        selectedView = null;
        selectedItem = null;
    }
}
