package com.meldavel.drarero.live.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavel.drarero.live.R;

/**
 * 泡泡(鱼)玩法的引导气泡: init 后 show 显示在页面中央, 点击关闭
 */
public class PaoGuideView {

    private PopupWindow popupWindow;
    private TextView guideText;
    private Context context;

    public boolean isInitialized() {
        return popupWindow != null;
    }

    public void init(Context context, int width, String roomTitle) {
        this.context = context;
        guideText = new TextView(context);
        guideText.setText(context.getString(R.string.pao_guide_text, roomTitle == null ? "" : roomTitle));
        guideText.setTextColor(Color.WHITE);
        guideText.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        guideText.setPadding(pad, pad, pad, pad);
        guideText.setBackgroundResource(R.drawable.bg_pao_guide);
        popupWindow = new PopupWindow(guideText, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        guideText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void reset() {
        if (guideText != null) {
            guideText.clearAnimation();
        }
    }

    public void show() {
        if (popupWindow == null || popupWindow.isShowing() || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWindowToken() == null) {
            return;
        }
        popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
    }

    public void play() {
        if (guideText == null) {
            return;
        }
        AlphaAnimation blink = new AlphaAnimation(0.3f, 1f);
        blink.setDuration(500);
        blink.setRepeatCount(3);
        guideText.startAnimation(blink);
    }

    public void release() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        guideText = null;
        context = null;
    }
}
