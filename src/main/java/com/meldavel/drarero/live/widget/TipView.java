package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 提示条: 有数据时显示醒目的提示, 无数据时显示灰色提示
 */
public class TipView extends RelativeLayout {

    private final TextView tipText;

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tipText.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(tipText, params);
    }

    public void showTip(boolean hasData, String text) {
        tipText.setText(text);
        tipText.setTextColor(hasData ? 0xFFE8473C : 0xFF999999);
    }
}
