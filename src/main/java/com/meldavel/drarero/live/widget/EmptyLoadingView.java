/*
 * A placeholder panel that switches between a loading animation and a clickable status image, or
 * hides itself. The status image covers states such as no network, error, not logged in and no
 * video. setState records the state and sets the visibility of the panel and its two child views.
 * onClick routes a tap on the status image to the login listener when the state is not logged in,
 * falling back to KasUtil.handleLoginTimeout when that listener is null, and to the empty listener
 * otherwise. Detaching clears the context, the child view references and the empty listener, after
 * which setState returns without effect.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.utils.KasUtil;

import tv.miroro.zues.widget.animation.AnimationImageView;

public class EmptyLoadingView extends RelativeLayout implements
        View.OnClickListener {

    /**
     * loading
     */
    public static final int STATE_LOADING = 1;

    /**
     * hidden
     */
    public static final int STATE_HIDDEN = 2;

    /**
     * no network
     */
    public static final int STATE_NO_NETWORK = 3;

    /**
     * other errors
     */
    public static final int STATE_ERROR = 4;

    /**
     * no login
     */
    public static final int STATE_NOT_LOGGED_IN = 5;

    /**
     * no video
     */
    public static final int STATE_NO_VIDEO = 6;


    private ImageView emptyImageView;

    private AnimationImageView loadingView;

    /**
     * Because the initial value is STATE_ERROR, taps made before any setState call are routed to
     * the empty listener.
     */
    private int state = STATE_ERROR;

    private View.OnClickListener onEmptyClickListener;

    private View.OnClickListener onLoginClickListener;

    private Context context;

    public EmptyLoadingView(Context context) {
        this(context, null);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // attachToRoot is true, so the layout's children become children of this RelativeLayout
        // and the findViewById calls below find them.
        LayoutInflater.from(context.getApplicationContext()).inflate(
                R.layout.empty_loading_view, this, true);
        emptyImageView = (ImageView) findViewById(R.id.iv_empty);
        loadingView = (AnimationImageView) findViewById(R.id.iv_loading);
        emptyImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == emptyImageView) {
            // Every state other than STATE_NOT_LOGGED_IN, including loading and -1, goes to the
            // empty listener. A null listener makes the tap do nothing.
            if (state != STATE_NOT_LOGGED_IN) {
                if (onEmptyClickListener != null) {
                    onEmptyClickListener.onClick(v);
                }
            } else {
                if (onLoginClickListener != null) {
                    onLoginClickListener.onClick(v);
                } else {
                    KasUtil.handleLoginTimeout(context, null);
                }
            }
        }
    }

    public void setOnEmptyClickListener(OnClickListener onEmptyClickListener) {
        this.onEmptyClickListener = onEmptyClickListener;
    }

    public void setOnLoginClickListener(OnClickListener onLoginClickListener) {
        this.onLoginClickListener = onLoginClickListener;
    }

    public void setState(int state) {
        // loadingView becomes null in onDetachedFromWindow, so once the view is detached setState
        // does nothing and never touches the cleared emptyImageView.
        if (loadingView == null) {
            return;
        }
        switch (state) {
            case STATE_LOADING:
                this.state = STATE_LOADING;
                this.setVisibility(View.VISIBLE);
                loadingView.setVisibility(VISIBLE);
                emptyImageView.setVisibility(GONE);
                break;
            case STATE_HIDDEN:
                this.state = STATE_HIDDEN;
                // Hiding the whole panel leaves the children's visibility unchanged. Every visible
                // state below sets all of them again.
                this.setVisibility(GONE);
                break;
            case STATE_NO_NETWORK:
                this.state = STATE_NO_NETWORK;
                this.setVisibility(View.VISIBLE);
                loadingView.setVisibility(GONE);
                emptyImageView.setVisibility(VISIBLE);
                emptyImageView.setImageResource(R.drawable.no_wifi_busy_icon);
                emptyImageView.setClickable(true);
                break;
            case STATE_ERROR:
                this.state = STATE_ERROR;
                this.setVisibility(View.VISIBLE);
                loadingView.setVisibility(GONE);
                emptyImageView.setVisibility(VISIBLE);
                emptyImageView.setImageResource(R.drawable.unknow_icon);
                emptyImageView.setClickable(true);
                break;
            case STATE_NOT_LOGGED_IN:
                this.state = STATE_NOT_LOGGED_IN;
                this.setVisibility(View.VISIBLE);
                loadingView.setVisibility(GONE);
                emptyImageView.setVisibility(VISIBLE);
                emptyImageView.setImageResource(R.drawable.no_login_icon);
                emptyImageView.setClickable(true);
                break;
            case STATE_NO_VIDEO:
                this.state = STATE_NO_VIDEO;
                this.setVisibility(View.VISIBLE);
                loadingView.setVisibility(GONE);
                emptyImageView.setVisibility(VISIBLE);
                emptyImageView.setImageResource(R.drawable.no_video_icon);
                emptyImageView.setClickable(true);
                break;
            default:
                // Any unknown state value is stored as -1 and hides the panel; taps then count as
                // non-login taps.
                this.state = -1;
                this.setVisibility(GONE);
                break;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this, onClick can no longer match the cleared image view, and setState returns
        // early.
        context = null;
        if (emptyImageView != null) {
            emptyImageView.setOnClickListener(null);
            emptyImageView = null;
        }
        loadingView = null;
        onEmptyClickListener = null;
    }

}
