/*
 * Callbacks for an animated image's start, frame changes and end.
 */
package tv.miroro.zues.widget.animation;

/**
 * 功能：动画监听
 */
public interface AnimationListener {

    void onAnimationStart();

    void onFrameChanged(int position);

    void onAnimationEnd();

}
