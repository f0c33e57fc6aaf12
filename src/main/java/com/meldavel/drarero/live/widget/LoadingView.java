/*
 * Compound view that inflates the loading_view layout into itself when created from code or XML.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.meldavel.drarero.live.R;

public class LoadingView extends LinearLayout {

    public LoadingView(Context context)
    {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        inflate(getContext(), R.layout.loading_view, this);
    }
}
