package tv.miroro.zues.toolkit.listener;

import android.view.animation.Animation;

/**
 * 空实现的 AnimationListener，只覆盖需要的方法
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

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
