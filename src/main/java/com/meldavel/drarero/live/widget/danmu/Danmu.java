package com.meldavel.drarero.live.widget.danmu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.constants.RichMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 直播间弹幕层: 聊天消息从右向左滚过画面, 分几行排布.
 * prepare 后 start 开始出弹幕; pause/resume 暂停与继续; release 清空并停止.
 */
public class Danmu extends FrameLayout {

    private static final int ROWS = 4;
    private static final long DURATION = 6000;
    private static final long ROW_GAP = 1200;
    /**
     * 等待队列超过这个数时视为堵塞, 新消息不再加入
     */
    private static final int MAX_PENDING = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<CharSequence> pending = new LinkedList<>();
    private final List<ObjectAnimator> running = new ArrayList<>();
    private final long[] rowFreeAt = new long[ROWS];
    private float danmuAlpha = 1f;
    private boolean started;
    private boolean paused;

    private final Runnable feeder = new Runnable() {
        @Override
        public void run() {
            feed();
        }
    };

    public Danmu(Context context) {
        super(context);
    }

    public void setDanmuAlpha(float alpha) {
        this.danmuAlpha = alpha;
    }

    /**
     * 清空旧的弹幕, 准备新的一轮
     */
    public void prepare(String tag) {
        clear();
        started = false;
        paused = false;
    }

    public void start() {
        started = true;
        paused = false;
        handler.removeCallbacks(feeder);
        handler.post(feeder);
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(feeder);
        for (ObjectAnimator animator : running) {
            animator.pause();
        }
    }

    public void resume() {
        paused = false;
        for (ObjectAnimator animator : running) {
            animator.resume();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isBlocked() {
        return pending.size() >= MAX_PENDING;
    }

    public void addMessages(List messages) {
        if (messages == null) return;
        for (Object message : messages) {
            CharSequence text = message instanceof RichMessage ? ((RichMessage) message).text : String.valueOf(message);
            if (!TextUtils.isEmpty(text) && pending.size() < MAX_PENDING) {
                pending.add(text);
            }
        }
        if (started && !paused) {
            handler.removeCallbacks(feeder);
            handler.post(feeder);
        }
    }

    /**
     * 自己发送的消息立即插到队首
     */
    public void showLocalMessage(String text) {
        if (TextUtils.isEmpty(text)) return;
        pending.addFirst(text);
        if (started && !paused) {
            handler.removeCallbacks(feeder);
            handler.post(feeder);
        }
    }

    public void clear() {
        handler.removeCallbacks(feeder);
        pending.clear();
        for (ObjectAnimator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
        removeAllViews();
        for (int i = 0; i < ROWS; i++) {
            rowFreeAt[i] = 0;
        }
    }

    public void release() {
        clear();
        started = false;
    }

    private void feed() {
        if (!started || paused) return;
        long now = System.currentTimeMillis();
        while (!pending.isEmpty()) {
            int row = freeRow(now);
            if (row < 0) break;
            launch(pending.removeFirst(), row);
            rowFreeAt[row] = now + ROW_GAP;
        }
        if (!pending.isEmpty()) {
            handler.postDelayed(feeder, ROW_GAP / 2);
        }
    }

    private int freeRow(long now) {
        for (int i = 0; i < ROWS; i++) {
            if (rowFreeAt[i] <= now) return i;
        }
        return -1;
    }

    private void launch(CharSequence text, int row) {
        final TextView item = new TextView(getContext());
        item.setText(text);
        item.setSingleLine(true);
        item.setTextColor(Color.WHITE);
        item.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setAlpha(danmuAlpha);
        item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = row * Math.max(item.getMeasuredHeight(), 1);
        addView(item, params);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        final ObjectAnimator animator = ObjectAnimator.ofFloat(item, View.TRANSLATION_X, width, -item.getMeasuredWidth());
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animator);
                removeView(item);
            }
        });
        running.add(animator);
        animator.start();
    }
}
