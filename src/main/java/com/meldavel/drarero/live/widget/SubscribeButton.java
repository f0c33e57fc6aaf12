package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.meldavel.drarero.live.R;

/**
 * 关注按钮: 0 未关注 ("+ 关注"), 其他值 (1 刚关注, 2 / -1 已关注) 显示已关注
 */
public class SubscribeButton extends TextView {

    private int state;

    public SubscribeButton(Context context) {
        this(context, null);
    }

    public SubscribeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_subscribe_button);
        setState(0);
    }

    public void setState(int state) {
        this.state = state;
        boolean followed = state != 0;
        setSelected(followed);
        setText(followed ? R.string.subscribe_btn_followed : R.string.subscribe_btn_follow);
        setTextColor(getResources().getColor(followed ? R.color.subscribe_btn_followed_text : R.color.subscribe_btn_follow_text));
    }

    public int getState() {
        return state;
    }
}
