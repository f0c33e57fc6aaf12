package com.meldavel.drarero.live.widget.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 在点击的 View 上方飘起的文字 (如点赞 "+1"), 上浮淡出后自动消失
 */
public class FloatTextPopup extends PopupWindow {

    private static final long DURATION = 800;

    private final TextView textView;

    public FloatTextPopup(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#FFE8473C"));
        textView.setTextSize(16);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(false);
        setFocusable(false);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void showAt(final View anchor) {
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int xOff = (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        final int yOff = -anchor.getHeight() - textView.getMeasuredHeight();
        showAsDropDown(anchor, xOff, yOff);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                textView.setAlpha(1f - f);
                if (isShowing()) {
                    update(anchor, xOff, yOff - (int) (anchor.getHeight() * f), -1, -1);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        animator.start();
    }
}
