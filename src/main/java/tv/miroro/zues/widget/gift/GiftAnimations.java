/*
 * Static factories for the property animators used by the gift banner, plus two helpers that wrap
 * animators in an AnimatorSet and start it at once. The factories only build and configure
 * animators; nothing runs until a play helper or the caller starts them.
 */
package tv.miroro.zues.widget.gift;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class GiftAnimations {

  public static ObjectAnimator slideInWithFade(final View view, float from, float to, long duration) {
    ObjectAnimator alphaTransAnim = ObjectAnimator.ofPropertyValuesHolder(view,
        PropertyValuesHolder.ofFloat("translationX", from, to),
        PropertyValuesHolder.ofFloat("alpha", 0, 1));
    alphaTransAnim.setDuration(duration);
    return alphaTransAnim;
  }

  public static ObjectAnimator translateX(final View view, float from, float to, long duration) {
    ObjectAnimator alphaTransAnim = ObjectAnimator.ofFloat(view, "translationX", from, to);
    alphaTransAnim.setDuration(duration);
    return alphaTransAnim;
  }

  public static ObjectAnimator translateY(final View view, int from, int to, long duration) {
    ObjectAnimator alphaTransAnim = ObjectAnimator.ofFloat(view, "translationY", from, to);
    alphaTransAnim.setDuration(duration);
    return alphaTransAnim;
  }

  /**
   * Moves the view along Y while fading it out, with alpha going from 1 to 0, starting after delay
   * milliseconds.
   */
  public static ObjectAnimator slideYWithFade(final View view, int from, int to, long duration, int delay) {
    ObjectAnimator alphaTransAnim = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat("translationY", from, to),
            PropertyValuesHolder.ofFloat("alpha", 1, 0));
    alphaTransAnim.setStartDelay(delay);
    alphaTransAnim.setDuration(duration);
    return alphaTransAnim;
  }

  /**
   * Starts right away and returns the set so callers can attach listeners; next begins when first
   * ends.
   */
  public static AnimatorSet playInSequence(ObjectAnimator first, ObjectAnimator next) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(first).before(next);
    animatorSet.start();
    return animatorSet;
  }

  /**
   * Same as playInSequence but for a single animator.
   */
  public static AnimatorSet playAndStart(ObjectAnimator animator) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.play(animator);
    animatorSet.start();
    return animatorSet;
  }
}
