package com.meldavel.drarero.live.view.adapter.dynamics;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.miroro.zues.utils.NumberFormatUtils;

/**
 * The like button of a timeline row: shows the like count, is selected while liked and pops once
 * when a like succeeds.
 */
public class ThumbUpView extends TextView {
    private static final int COLOR_LIKED = 0xFFE53935;
    private static final int COLOR_NORMAL = 0xFF666666;
    private long count;

    public ThumbUpView(Context context) {
        super(context);
    }

    public ThumbUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbUpView setLiked(boolean liked) {
        setSelected(liked);
        setTextColor(liked ? COLOR_LIKED : COLOR_NORMAL);
        return this;
    }

    public ThumbUpView setLikeCount(long count) {
        this.count = count;
        setText(NumberFormatUtils.format("" + count));
        return this;
    }

    /**
     * Marks the view liked and scales it up and back.
     */
    public void playThumbUpAnimation() {
        setLiked(true);
        setLikeCount(count + 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.3f, 1f));
        set.setDuration(300);
        set.start();
    }
}
