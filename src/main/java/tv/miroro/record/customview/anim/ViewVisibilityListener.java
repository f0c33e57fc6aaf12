package tv.miroro.record.customview.anim;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Animator listener bound to the view it animates (object); subclasses show or hide it at the
 * animation's start or end.
 */
public class ViewVisibilityListener extends AnimatorListenerAdapter {
    protected Object object;

    public ViewVisibilityListener() {
    }

    public ViewVisibilityListener(Object object) {
        this.object = object;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
