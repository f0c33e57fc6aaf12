/*
 * ImageView that plays an AnimationDrawable set as its background, starting it when the view is
 * built or when a new background resource is set. An optional listener gets onAnimationStart, and
 * for one-shot animations it also gets onAnimationEnd after a delay equal to the summed frame
 * durations. onFrameChanged is never called here.
 */
package tv.miroro.zues.widget.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 功能：动画ImageView
 */
public class AnimationImageView extends ImageView {

    private AnimationDrawable animationDrawable;
    private AnimationListener listener;

    public AnimationImageView(Context context) {
        this(context, null, 0);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        startAnimation();
    }

    private void startAnimation() {
        // A non-animation background leaves the earlier animationDrawable field in place.
        if (!(getBackground() instanceof AnimationDrawable)) {
            return;
        }
        animationDrawable = (AnimationDrawable) this.getBackground();

        /** take care about AnimationDrawable start **/
        this.post(new Runnable() {
            @Override
            public void run() {
                if (animationDrawable == null) return;
                animationDrawable.start();
                if (listener != null)
                    listener.onAnimationStart();

                // The end is only estimated with a timer. Looping animations never get an end
                // callback.
                if (animationDrawable.isOneShot()) {
                    AnimationImageView.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onAnimationEnd();
                        }
                    }, getTotalDuration());
                }
            }
        });
    }

    public void setAnimationResource(@DrawableRes int animationResource) {
        // A zero resource id is ignored and leaves the current background and animation unchanged.
        if (animationResource == 0) return;
        this.setBackgroundResource(animationResource);
        startAnimation();
    }

    /**
     * Adds up all frame durations; frames of 100, 100 and 200 give 400, and the result is 0 when
     * no animation was found.
     */
    public int getTotalDuration() {
        int duration = 0;
        if (animationDrawable != null) {
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                duration += animationDrawable.getDuration(i);
            }
        }
        return duration;
    }

    /**
     * A listener set before the posted start runs still receives onAnimationStart.
     */
    public void setAnimationListener(AnimationListener listener) {
        this.listener = listener;
    }
}
