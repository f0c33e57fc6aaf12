package com.meldavel.drarero.live.widget.circlefloatingactionmenu.animation;

import android.animation.Animator;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.meldavel.drarero.live.widget.circlefloatingactionmenu.FloatingActionMenu;

/**
 * Animates the opening and closing of a {@link FloatingActionMenu}. Items are in the content
 * view, centred on the origin, when an opening starts; finishItemAnimation moves them to their
 * final place (opening) or removes them (closing).
 */
public abstract class MenuAnimationHandler {

    protected enum ActionType {OPENING, CLOSING}

    protected FloatingActionMenu menu;

    public void setMenu(FloatingActionMenu menu) {
        this.menu = menu;
    }

    public void animateMenuOpening(Point origin) {
        if (menu == null) {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }
    }

    public void animateMenuClosing(Point origin) {
        if (menu == null) {
            throw new NullPointerException("MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        }
    }

    /**
     * Resets the transformations of the item. An opened item is then placed at its x, y; a closed
     * one is taken out of the content view.
     */
    protected void finishItemAnimation(FloatingActionMenu.MenuItem item, ActionType actionType) {
        item.view.setTranslationX(0);
        item.view.setTranslationY(0);
        item.view.setScaleX(1);
        item.view.setScaleY(1);
        item.view.setAlpha(1);
        if (actionType == ActionType.OPENING) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) item.view.getLayoutParams();
            params.setMargins(item.x, item.y, 0, 0);
            item.view.setLayoutParams(params);
        } else if (item.view.getParent() != null) {
            ((ViewGroup) item.view.getParent()).removeView(item.view);
        }
    }

    public abstract boolean isAnimating();

    protected abstract void setAnimating(boolean animating);

    /**
     * Put on the animator that ends last; clears the animating state.
     */
    public class StateResetListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
            setAnimating(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setAnimating(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setAnimating(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            setAnimating(true);
        }
    }
}
