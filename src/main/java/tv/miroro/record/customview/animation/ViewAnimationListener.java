package tv.miroro.record.customview.animation;

import android.view.animation.Animation;

/**
 * Animation listener bound to the view it animates (target); subclasses act on it when the
 * animation ends.
 */
public class ViewAnimationListener implements Animation.AnimationListener {
    protected Object target;

    public ViewAnimationListener(Object target) {
        this.target = target;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
