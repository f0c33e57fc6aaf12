package com.meldavel.drarero.live.widget.circlefloatingactionmenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The main button of the circular menu, floating over the activity content at one of the
 * POSITION_* places.
 */
public class FloatingActionButton extends FrameLayout {

    public static final int POSITION_TOP_CENTER = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_RIGHT_CENTER = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_BOTTOM_CENTER = 5;
    public static final int POSITION_BOTTOM_LEFT = 6;
    public static final int POSITION_LEFT_CENTER = 7;
    public static final int POSITION_TOP_LEFT = 8;

    public FloatingActionButton(Context context, FrameLayout.LayoutParams layoutParams, int position) {
        super(context);
        setPosition(position, layoutParams);
        setClickable(true);
        attach(layoutParams);
    }

    public void setPosition(int position, FrameLayout.LayoutParams layoutParams) {
        int gravity;
        switch (position) {
            case POSITION_TOP_CENTER:
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case POSITION_TOP_RIGHT:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case POSITION_RIGHT_CENTER:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
            case POSITION_BOTTOM_CENTER:
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_LEFT_CENTER:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case POSITION_TOP_LEFT:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case POSITION_BOTTOM_RIGHT:
            default:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        layoutParams.gravity = gravity;
        setLayoutParams(layoutParams);
    }

    /**
     * Replaces the content (icon) of the button.
     */
    public void setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
        removeAllViews();
        if (contentParams == null) {
            contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        contentParams.gravity = Gravity.CENTER;
        addView(contentView, contentParams);
    }

    public void attach(ViewGroup.LayoutParams layoutParams) {
        getActivityContentView().addView(this, layoutParams);
    }

    public void detach() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public ViewGroup getActivityContentView() {
        return (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    public static class FloatingActionButtonBuilder {
        private final Context context;
        private FrameLayout.LayoutParams layoutParams;
        private int position = POSITION_BOTTOM_RIGHT;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;

        public FloatingActionButtonBuilder(Context context) {
            this.context = context;
        }

        public FloatingActionButtonBuilder setLayoutParams(FrameLayout.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        public FloatingActionButtonBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        public FloatingActionButtonBuilder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        /**
         * Fills in what was not set: wrap-content layout params.
         */
        public FloatingActionButtonBuilder prepare() {
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return this;
        }

        public FloatingActionButton build() {
            prepare();
            FloatingActionButton button = new FloatingActionButton(context, layoutParams, position);
            if (contentView != null) {
                button.setContentView(contentView, contentParams);
            }
            return button;
        }
    }
}
