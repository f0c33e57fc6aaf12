package com.meldavel.drarero.live.widget.autotext;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的打赏文字: 每隔几秒切换到下一条
 */
public class AutoTextLayout extends FrameLayout {

    private static final long INTERVAL = 3000;

    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<RewardText> texts = new ArrayList<>();
    private int index;

    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public AutoTextLayout(Context context) {
        this(context, null);
    }

    public AutoTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(List<RewardText> data) {
        handler.removeCallbacks(nextRunnable);
        texts.clear();
        if (data != null) {
            texts.addAll(data);
        }
        index = -1;
        setVisibility(texts.isEmpty() ? GONE : VISIBLE);
        if (!texts.isEmpty()) {
            showNext();
        }
    }

    private void showNext() {
        if (texts.isEmpty()) {
            return;
        }
        index = (index + 1) % texts.size();
        textView.setText(texts.get(index).text);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(300);
        textView.startAnimation(fadeIn);
        if (texts.size() > 1) {
            handler.postDelayed(nextRunnable, INTERVAL);
        }
    }

    public void release() {
        handler.removeCallbacks(nextRunnable);
        texts.clear();
    }

    public static class RewardText {
        public CharSequence text;
    }
}
