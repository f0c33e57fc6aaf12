/*
 * Hides a toolbar with a slide-out animation once a RecyclerView has scrolled down by more than
 * the toolbar's height, and slides it back in after more than 10 pixels of upward scrolling. An
 * optional bottom view is shown or hidden opposite to the toolbar. Scroll deltas add up in
 * scrolledDistance, and the start of each animation sets it back to zero. While an animation runs,
 * its matching showEnabled or hideEnabled flag is false, so the same animation is not started
 * again, but the else-if branches let the opposite direction cut in. scrollEnabled pauses
 * tracking, and reset() restores the toolbar's visibility and all the flags.
 */
package tv.miroro.zues.widget.adapterview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import tv.miroro.zues.R;

/**
 * <p>类名称：ToolbarScrollListener</p>
 */
public class ToolbarScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Sum of the vertical scroll deltas since it was last zeroed; a positive value means the list
     * has moved toward its end.
     */
    public int scrolledDistance = 0;
    private View toolbar;
    private View bottomView;
    private Context context;

    private boolean showEnabled = true;
    private boolean hideEnabled = true;

    private Animation slideInAnim;
    private Animation slideOutAnim;

    private boolean scrollEnabled = true;

    public ToolbarScrollListener(Context context, View toolbar, View bottomView) {
        this.context = context;
        this.toolbar = toolbar;
        this.bottomView = bottomView;
        initAnimations();
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * Shows the toolbar at once with no animation, and leaves bottomView's visibility as it is.
     */
    public void reset() {
        toolbar.setVisibility(View.VISIBLE);
        showEnabled = true;
        hideEnabled = true;
        scrollEnabled = true;
        scrolledDistance = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!scrollEnabled) {
            return;
        }
        scrolledDistance += dy;
        // Example: deltas of -4 and then -8 add up to -12, which passes the -10 threshold.
        if (scrolledDistance < -10) {// 向上滚动
            if (showEnabled && toolbar.getVisibility() == View.GONE) {
                toolbar.startAnimation(slideInAnim);
            } else if (!hideEnabled) {
                hideEnabled = true;
                toolbar.startAnimation(slideInAnim);
            } else {
                // The toolbar is already shown and no slide-out is running to cut into, so the
                // stale upward distance is dropped and cannot trigger later.
                scrolledDistance = 0;
            }
        } else if (scrolledDistance > 0 && Math.abs(scrolledDistance) > toolbar.getHeight()) {// 向下滚动
            if (hideEnabled && toolbar.getVisibility() == View.VISIBLE) {
                toolbar.startAnimation(slideOutAnim);
            } else if (!showEnabled) {
                showEnabled = true;
                toolbar.startAnimation(slideOutAnim);
            } else {
                scrolledDistance = 0;
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    private void initAnimations() {
        slideInAnim = AnimationUtils.loadAnimation(context, R.anim.zues_filter_slide_in_top_anim);
        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cleared during the slide-in so that show() and the scroll handler do not start
                // it again. The distance is zeroed so the next change of direction is counted from
                // here, and the toolbar is made visible first so the animation can be seen.
                showEnabled = false;
                scrolledDistance = 0;
                toolbar.setVisibility(View.VISIBLE);
                if (bottomView != null) {
                    bottomView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showEnabled = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.zues_filter_slide_out_top_anim);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                hideEnabled = false;
                scrolledDistance = 0;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideEnabled = true;
                // Visibility changes to GONE only when the slide-out ends, so the toolbar stays on
                // screen while it slides away.
                toolbar.setVisibility(View.GONE);
                if (bottomView != null) {
                    bottomView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Uses the same conditions as the upward scroll branch but leaves scrolledDistance alone; it
     * does nothing if the toolbar is already visible and no slide-out is running.
     */
    public void show() {
        if (showEnabled && toolbar.getVisibility() == View.GONE) {
            toolbar.startAnimation(slideInAnim);
        } else if (!hideEnabled) {
            hideEnabled = true;
            toolbar.startAnimation(slideInAnim);
        }
    }
}
