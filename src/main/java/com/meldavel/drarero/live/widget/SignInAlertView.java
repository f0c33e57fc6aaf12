package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.utils.ActivityNavigator;

/**
 * 首页的签到提醒条: 显示签到信息和提示, 点击打开签到(任务)页并收起
 */
public class SignInAlertView extends LinearLayout implements View.OnClickListener {

    private TextView infoText;
    private TextView tipText;

    public SignInAlertView(Context context) {
        this(context, null);
    }

    public SignInAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_sign_in_alert);
        infoText = new TextView(context);
        infoText.setTextColor(0xFFFFFFFF);
        tipText = new TextView(context);
        tipText.setTextColor(0xFFFFE082);
        addView(infoText);
        addView(tipText);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void updateSignInfo(String signInfo, String signTip) {
        infoText.setText(TextUtils.isEmpty(signInfo) ? getContext().getString(R.string.sign_in_alert_default) : signInfo);
        tipText.setText(signTip);
        tipText.setVisibility(TextUtils.isEmpty(signTip) ? GONE : VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        startAnimation(fadeIn);
    }

    public void dismiss(boolean animate) {
        if (animate) {
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(300);
            startAnimation(fadeOut);
        }
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        dismiss(true);
        ActivityNavigator.openH5(getContext(), HttpManager.getPageUrl(HttpManager.QUEST_PAGE), infoText.getText().toString());
    }
}
