/*
 * Animates a FloatingActionMenu's items outward from, and back toward, an origin point, picking
 * which item list to move from the menu's menuState and subMenuIndex. Opening moves the main items
 * when menuState is 1, or the first or second sub menu when menuState is 2 and subMenuIndex is 1
 * or 2, and fades the center view in only in the main case. Closing always moves the main items
 * and adds a sub menu's items when menuState is 3. It then fades the center view out and resets
 * the menu to menuState 1 and subMenuIndex 0. Each item gets its own staggered ObjectAnimator
 * whose end or cancel is routed to finishItemAnimation.
 */
package com.meldavel.drarero.live.widget.circlefloatingactionmenu.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.meldavel.drarero.live.widget.circlefloatingactionmenu.FloatingActionMenu;

import java.util.List;

/**
 * A menu animation handler which animates the menu in such a way, that the items
 * spread from the center of the menu.
 */
public class SpreadAnimationHandler extends MenuAnimationHandler {
    /**
     * Item animations last 400 ms; the center fade-out on close runs 100 ms longer.
     */
    protected static final int DURATION = 400;
    /**
     * Per-item start offset in ms, multiplied by a reversed index in animateOpen and animateClose.
     */
    protected static final int STAGGER_DELAY = 20;

    /**
     * Holds item 0's animator from the most recent animateOpen or animateClose call; when several
     * lists animate in one pass, only the last list's item 0 gets the StateResetListener.
     */
    private Animator firstAnimator = null;
    /**
     * Backs isAnimating; false after construction and set true at the start of each open or close
     * pass.
     */
    private boolean animating;

    public SpreadAnimationHandler() {
        super ();
        setAnimating(false);
    }

    @Override
    public void animateMenuOpening(Point origin) {
        super .animateMenuOpening(origin);
        setAnimating(true);
        // The checks are independent; with menuState 2 at most one subMenuIndex branch matches,
        // and any other state animates no list.
        if (menu.menuState == 1) {
            animateOpen(menu.getSubActionItems(), origin);
        }

        if (menu.menuState == 2 && menu.subMenuIndex == 1) {
            animateOpen(menu.getFirstSubMenuItems(), origin);
        }

        if (menu.menuState == 2 && menu.subMenuIndex == 2) {
            animateOpen(menu.getSecondSubMenuItems(), origin);
        }

        if (firstAnimator != null) {
            firstAnimator.addListener(new StateResetListener());
        }

        // The center view is made visible and faded in from fully transparent only when the main
        // ring opens, never for a sub menu.
        if (menu.menuState == 1) {
            final View centerView = menu.getCenterView();

            if (centerView != null) {
                centerView.setAlpha(0);
                PropertyValuesHolder animX = PropertyValuesHolder.ofFloat(View.ALPHA, new float[] { 1f });
                centerView.setVisibility(View.VISIBLE);
                ObjectAnimator center = ObjectAnimator.ofPropertyValuesHolder(centerView, animX);
                center.setDuration(DURATION);
                center.start();
            }
        }
    }

    /**
     * Each item starts collapsed (scale 0, alpha 0) and grows to full size and opacity while
     * moving by its offset from origin; for example, x = 100, width = 60 and origin.x = 300 give
     * translationX 100 - 300 + 30 = -170.
     */
    private void animateOpen(List<FloatingActionMenu.MenuItem> menuItems, Point origin) {
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                new float[] { 1f });
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                new float[] { 1f });
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA,
                new float[] { 1f });

        for (int i = 0; i < menuItems.size(); i++) {

            menuItems.get(i).view.setScaleX(0f);
            menuItems.get(i).view.setScaleY(0f);
            menuItems.get(i).view.setAlpha(0f);

            PropertyValuesHolder animX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                    new float[] { (menuItems.get(i).x - origin.x  + menuItems.get(i).width / 2) });
            PropertyValuesHolder animY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                    new float[] { (menuItems.get(i).y - origin.y  + menuItems.get(i).height / 2) });

            ObjectAnimator itemAnimator = ObjectAnimator.ofPropertyValuesHolder(menuItems.get(i).view,
                    animX, animY, scaleX, scaleY, alpha);
            itemAnimator.setDuration(DURATION);
            // An overshoot tension of 1.3 lets items pass their target slightly before settling.
            itemAnimator.setInterpolator(new OvershootInterpolator(1.3f));
            itemAnimator.addListener(new ItemAnimatorListener(menuItems.get(i), ActionType.OPENING));
            if (i == 0) {
                firstAnimator = itemAnimator;
            }
            // Delays run in reverse: with 3 items, item 0 waits 60 ms, item 1 40 ms and item 2 20
            // ms, so the last item moves first.
            itemAnimator.setStartDelay((menuItems.size() - i) * STAGGER_DELAY);
            itemAnimator.start();
        }
    }

    @Override
    public void animateMenuClosing(Point origin) {
        super .animateMenuClosing(origin);
        setAnimating(true);
        // Main items are closed on every call, whatever menuState is.
        animateClose(menu.getSubActionItems(), menu.getSubActionItems().size(), origin);
        if (menu.menuState == 3 && menu.subMenuIndex == 1) {
            // lastIndex counts main plus sub items, so with 3 main and 2 sub items the main delays
            // are 60/40/20 ms and the sub delays 100/80 ms.
            animateClose(menu.getFirstSubMenuItems(), menu.getSubActionItems().size() + menu.getFirstSubMenuItems().size(), origin);
        } else if (menu.menuState == 3 && menu.subMenuIndex == 2) {
            animateClose(menu.getSecondSubMenuItems(), menu.getSubActionItems().size() + menu.getSecondSubMenuItems().size(), origin);
        }

        if (firstAnimator != null) {
            firstAnimator.addListener(new StateResetListener());
        }

        final View centerView = menu.getCenterView();

        if (centerView != null) {
            centerView.setAlpha(1);

            PropertyValuesHolder animX = PropertyValuesHolder.ofFloat(View.ALPHA,
                    new float[] { 0f });
            ObjectAnimator center = ObjectAnimator.ofPropertyValuesHolder(centerView, animX);
            center.setDuration(DURATION + 100);
            center.start();
            center.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the center view only if the menu was not reopened during the 500 ms
                    // fade, so a quick reopen keeps it on screen.
                    if (centerView != null && !menu.isOpen()) {
                        centerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }

        // The reset runs at once, before any item animation finishes, so the next opening pass
        // sees the main-ring state.
        menu.menuState = 1;
        menu.subMenuIndex = 0;
    }

    /**
     * Each item moves by the negated opening offset; lastIndex takes the place of the list size in
     * the delay, so a sub menu's delays can run past the main ring's.
     */
    private void animateClose(List<FloatingActionMenu.MenuItem> menuItems, int lastIndex, Point origin) {
        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                new float[] { 0f });
        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                new float[] { 0f });
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA,
                new float[] { 0f });

        for (int i = 0; i < menuItems.size(); i++) {

            PropertyValuesHolder animX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                    new float[] { -(menuItems.get(i).x - origin.x  + menuItems.get(i).width / 2) });
            PropertyValuesHolder animY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                    new float[] { -(menuItems.get(i).y - origin.y  + menuItems.get(i).height / 2) });

            ObjectAnimator itemAnimator = ObjectAnimator.ofPropertyValuesHolder(menuItems.get(i).view,
                    animX, animY, scaleX, scaleY, alpha);
            itemAnimator.setDuration(DURATION);
            itemAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            itemAnimator.addListener(new ItemAnimatorListener(menuItems.get(i), ActionType.CLOSING));
            if (i == 0) {
                firstAnimator = itemAnimator;
            }
            itemAnimator.setStartDelay((lastIndex - i) * STAGGER_DELAY);
            itemAnimator.start();
        }
    }

    /**
     * Both end and cancel call finishItemAnimation, so an item cut off mid-animation is still
     * finished with its action type.
     */
    protected class ItemAnimatorListener implements Animator.AnimatorListener {

        private FloatingActionMenu.MenuItem item;
        private ActionType actionType;

        public ItemAnimatorListener(FloatingActionMenu.MenuItem item, ActionType actionType) {
            this .item = item;
            this .actionType = actionType;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            finishItemAnimation(item, actionType);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            finishItemAnimation(item, actionType);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

    }

    @Override
    public boolean isAnimating() {
        return animating;
    }

    @Override
    protected void setAnimating(boolean animating) {
        this .animating = animating;
    }

}
