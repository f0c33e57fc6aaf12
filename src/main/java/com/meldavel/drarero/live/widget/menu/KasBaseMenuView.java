/*
 * Base for bottom pop-up menus: show() makes the view visible and slides contentView in, while
 * hide() clears the shown flag and slides contentView out with this view as the animation
 * listener, so onAnimationEnd can set the view GONE once the slide-out ends. The shown flag, not
 * real visibility, drives isShown(), click-to-close and the GONE decision. A MenuStateListener
 * hears when showing starts and when the slide-out ends.
 */
package com.meldavel.drarero.live.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.meldavel.drarero.live.R;

/**
 * 弹出菜单的基础类
 */
public class KasBaseMenuView extends RelativeLayout
        implements View.OnClickListener, Animation.AnimationListener {

    protected View contentView; //需要添加动画的内容View
    protected Context context;
    protected boolean shown = false;
    protected View anchorView;
    protected boolean pinned = false;
    private MenuStateListener menuListener;

    public interface MenuStateListener {
        void onMenuShowing();

        void onMenuAnimationEnd();
    }

    public KasBaseMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KasBaseMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KasBaseMenuView(Context context) {
        super(context);
    }

    /**
     * 隐藏底部菜单
     */
    public void hide() {
        // The flag is cleared before the animation starts so onAnimationEnd sees false and hides
        // the view; contentView must be non-null here and in show().
        shown = false;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom_anim);
        anim.setAnimationListener(this);
        contentView.startAnimation(anim);
    }

    /**
     * 显示底部菜单
     */
    public void show() {
        setVisibility(View.VISIBLE);
        shown = true;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom_anim);
        // No listener is attached to the slide-in animation, so onAnimationEnd and
        // onMenuAnimationEnd fire only after hide().
        contentView.startAnimation(anim);
        if (menuListener != null) {
            menuListener.onMenuShowing();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (menuListener != null) {
            menuListener.onMenuAnimationEnd();
        }
        // If show() was called while the slide-out was still running, shown is true again and the
        // view stays visible.
        if (!shown) {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        // A click on any view this is registered on closes the menu, but only while the shown flag
        // is set.
        if (isShown()) {
            hide();
        }
    }

    public void setMenuListener(MenuStateListener listener) {
        menuListener = listener;
    }

    public void reset() {
        context = null;
        shown = false;
        pinned = false;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    public boolean isPinned() {
        return pinned;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        menuListener = null;
        context = null;
        contentView = null;
        anchorView = null;
    }

}
