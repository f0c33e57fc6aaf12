/*
 * Shows one of three faces for an online switch: a spinning progress image, an on/off
 * ToggleButton, or an unknown-state label. setState maps an OnlineStatus code to one face. Each
 * show method makes its child visible, hides the other two, and starts or clears the spin so it
 * runs only while loading. The inner toggle ignores taps, so its on/off state changes only through
 * setState, showOn, showOff and resetToggle.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.OnlineStatus;

import tv.miroro.zues.widget.ToggleButton;

/**
 * 可显示加载、开关和未知状态的按钮
 */
public class OnlineToggleButton extends RelativeLayout {
    private static final String TAG = "OnlineToggleButton";

    private ToggleButton toggleButton;
    private ImageView progressImage;
    /**
     * One full turn per 1000 ms about the image centre, linear and repeating without end; started
     * in showLoading and cleared by the other two show methods.
     */
    private RotateAnimation rotateAnimation;
    private TextView unknownText;

    public OnlineToggleButton(Context context) {
        this(context, null);
    }

    public OnlineToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated without attaching, so the single root can be added as this layout's child at
        // the end of initView, after its views are looked up.
        View view = LayoutInflater.from(context).inflate(R.layout.view_online_toggle_btn, this, false);
        toggleButton = (ToggleButton) view.findViewById(R.id.btn_toggle);
        toggleButton.setClickable(false);
        progressImage = (ImageView) view.findViewById(R.id.iv_progress);
        if(rotateAnimation==null){
            rotateAnimation = new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
        }

        unknownText = (TextView) view.findViewById(R.id.tv_unknown);

        addView(view);

    }

    /**
     * Codes are 2 loading, 1 on, 0 off and 3 unknown; any other code leaves the current face as it
     * is. For example, code 1 shows the toggle and switches it on.
     */
    public void setState(OnlineStatus onlineStatus) {
        if(onlineStatus.status==2){
            showLoading();
        }else if(onlineStatus.status==1){
            showToggle();
            toggleButton.setToggleOn();
        }else if(onlineStatus.status==0){
            showToggle();
            toggleButton.setToggleOff();
        }else if (onlineStatus.status ==3){
            showUnknown();
        }
    }

    private void showLoading() {
        progressImage.setVisibility(VISIBLE);
        progressImage.startAnimation(rotateAnimation);
        toggleButton.setVisibility(GONE);
        unknownText.setVisibility(GONE);
    }

    private void showToggle() {
        toggleButton.setVisibility(VISIBLE);
        progressImage.setVisibility(GONE);
        progressImage.clearAnimation();
        unknownText.setVisibility(GONE);
    }

    private void showUnknown() {
        unknownText.setVisibility(VISIBLE);
        toggleButton.setVisibility(GONE);
        progressImage.setVisibility(GONE);
        progressImage.clearAnimation();
    }

    /**
     * Only switches the toggle off and leaves visibility alone, so a loading or unknown face stays
     * on screen.
     */
    public void resetToggle(){
        toggleButton.setToggleOff();
    }

    public void showOn(){
        showToggle();
        toggleButton.setToggleOn();
    }

    public void showOff(){
        showToggle();
        toggleButton.setToggleOff();
    }

}
