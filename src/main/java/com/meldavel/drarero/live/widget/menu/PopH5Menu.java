/*
 * Full-size pop-up that hosts a RefreshableH5Fragment in activity_h5_container, adding a fresh
 * fragment on each show() and sliding itself in and out with animations the caller supplies. The
 * opened flag becomes true only when the show animation ends and false as soon as hide() starts,
 * and hide(), onKeyDown and isOpened all depend on it. A PopMenuListener is told when showing
 * starts and when hiding starts. show() must run before hide() can act, since show() stores the
 * hide animation.
 */
package com.meldavel.drarero.live.widget.menu;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.view.fragment.h5.H5Options;
import com.meldavel.drarero.live.view.fragment.h5.RefreshableH5Fragment;
import com.meldavel.drarero.live.widget.cswebview.CallHandler;

import tv.miroro.zues.toolkit.listener.AnimationListenerAdapter;

public class PopH5Menu extends FrameLayout implements View.OnClickListener {

    private ImageView closeButton;
    private RefreshableH5Fragment fragment;

    private Context context;
    private Animation hideAnimation;
    private PopMenuListener menuListener;
    /**
     * True from the end of the show animation until hide() begins, and false while the show
     * animation itself runs.
     */
    private boolean opened = false;

    public PopH5Menu(@NonNull Context context) {
        this(context, null);
    }

    public PopH5Menu(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopH5Menu(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_activity_h5, this, true);
        closeButton = (ImageView) findViewById(R.id.iv_activity_h5_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_activity_h5_close) {
            hide();
        }
    }

    public void show(final FragmentManager mgr, H5Options param, final Animation showAnimation, final Animation hideAnimation) {
        this.hideAnimation = hideAnimation;

        // Any earlier fragment is removed so the container holds only the one built from the new
        // options.
        if (null != this.fragment) {
            if (fragment.isAdded()) {
                mgr.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            fragment = null;
        }

        if (param.showCloseButton) {
            closeButton.setVisibility(VISIBLE);
        } else {
            closeButton.setVisibility(GONE);
        }

        // 关闭回调，创建后未被注册
        new CallHandler() {
            @Override
            public void onCall(Object data) {
                //判断自己是否在最顶层
                if (ViewCompat.isAttachedToWindow(PopH5Menu.this)) {
                    PopH5Menu.this.hide();
                }
            }

            @Override
            public void onCall(String data) {

            }
        };

        fragment = RefreshableH5Fragment.newInstance(param);

        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // though such a transaction may not be restored.
        mgr.beginTransaction().add(R.id.activity_h5_container, fragment).commitAllowingStateLoss();
        setVisibility(VISIBLE);
        // When the menu is already open, only the page content is swapped. The listener and
        // animation run for any menu not yet open, including one still mid-animation, so a second
        // show() before the first animation ends fires onMenuShow again.
        if (!opened) {
            if (null != menuListener) {
                menuListener.onMenuShow();
            }
            showAnimation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    opened = true;
                }
            });
            startAnimation(showAnimation);
        }
    }

    public boolean hide() {
        // Returns false when not open, including while the show animation still runs, so callers
        // can tell whether the close was handled.
        if (!opened) {
            return false;
        }
        opened = false;
        if (null != menuListener) {
            menuListener.onMenuHide();
        }
        // The view is set GONE only after the slide-out finishes so the animation stays visible.
        hideAnimation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
        startAnimation(hideAnimation);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!opened) {
            return false;
        }
        // Once open, every key is consumed: the fragment gets it first, and any key the fragment
        // does not handle closes the menu instead.
        boolean result = false;
        if (null != fragment) {
            result = fragment.onKeyDown(keyCode, event);
        }
        if (result) {
            return true;
        } else {
            hide();
            return true;
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public void setMenuListener(PopMenuListener listener) {
        this.menuListener = listener;
    }

}
