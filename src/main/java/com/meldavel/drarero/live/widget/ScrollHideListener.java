/*
 * Slides a target view up out of sight when the list scrolls down by more than the view's height,
 * and back in when it scrolls up by more than 10 pixels. Scroll deltas add up in scrollOffset.
 * Animation listeners reset that sum and flip two flags. visible is false only while the show
 * animation runs, and hiding is false only while the hide animation runs. onScrolled reads these
 * flags so it can reverse an animation already running instead of starting the same one again.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ScrollHideListener extends RecyclerView.OnScrollListener
{
    private int scrollOffset = 0;
    private boolean visible = true;
    private boolean hiding = true;
    private Context context;
    private Animation showAnimation;
    private Animation hideAnimation;
    private View target;

    public ScrollHideListener(Context context, View target)
    {
        this.context = context;
        this.target = target;
        createAnimations();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
    {
        super.onScrolled(recyclerView, dx, dy);
        // Scrolling down adds positive dy and scrolling up adds negative dy, so the sum tracks the
        // net direction since the last reset.
        scrollOffset = scrollOffset + dy;
        if (scrollOffset < -10)
        {
            // A gone target that is not being shown starts sliding in.
            if (visible && target.getVisibility() == View.GONE)
            {
                target.startAnimation(showAnimation);
            }
            else if (!hiding)
            {
                // A hide is running, so it is reversed into a show.
                hiding = true;
                target.startAnimation(showAnimation);
            }
            else
            {
                // Already visible or already showing: the sum is reset so a later downward scroll
                // starts from 0.
                scrollOffset = 0;
            }
        } else if (scrollOffset > 0 && Math.abs(scrollOffset) > target.getHeight())
        {
            if (hiding && target.getVisibility() == View.VISIBLE)
            {
                target.startAnimation(hideAnimation);
            }
            else if (!visible)
            {
                // A show is running, so it is reversed into a hide.
                visible = true;
                target.startAnimation(hideAnimation);
            }
            else
            {
                scrollOffset = 0;
            }
        }

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    private void createAnimations()
    {
        // Slides from one full height above its own position down to its resting position in 350
        // ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(350);
        showAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                visible = false;
                scrollOffset = 0;
                // Made visible at the start so the target is drawn while it slides in.
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                visible = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });

        // Slides from the resting position up by one full height.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        hideAnimation.setDuration(350);
        hideAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                hiding = false;
                scrollOffset = 0;
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                hiding = true;
                // Set to GONE at the end because a TranslateAnimation does not keep its final
                // offset by default, so without this the view would snap back into place.
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    public void reset()
    {
        // Forces the target visible and clears the flags and the sum, for example after the list
        // content is replaced.
        target.setVisibility(View.VISIBLE);
        visible = true;
        hiding = true;
        scrollOffset = 0;
    }
}
