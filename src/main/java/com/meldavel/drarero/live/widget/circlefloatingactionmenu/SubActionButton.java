package com.meldavel.drarero.live.widget.circlefloatingactionmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * An item of the circular menu: an icon with an optional title under it.
 */
public class SubActionButton extends FrameLayout {

    public SubActionButton(Context context, FrameLayout.LayoutParams layoutParams, View contentView,
                           FrameLayout.LayoutParams contentParams, TextView titleView) {
        super(context);
        setLayoutParams(layoutParams);
        setClickable(true);
        if (contentView != null) {
            detachFromParent(contentView);
            addView(contentView, contentParams != null ? contentParams
                    : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        if (titleView != null) {
            detachFromParent(titleView);
            addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    private static void detachFromParent(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static class SubActionButtonBuilder {
        private final Context context;
        private FrameLayout.LayoutParams layoutParams;
        private View contentView;
        private FrameLayout.LayoutParams contentParams;
        private TextView titleView;

        public SubActionButtonBuilder(Context context) {
            this.context = context;
        }

        public SubActionButtonBuilder setLayoutParams(FrameLayout.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        public SubActionButtonBuilder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
            this.contentView = contentView;
            this.contentParams = contentParams;
            return this;
        }

        public SubActionButtonBuilder setTitleView(TextView titleView) {
            this.titleView = titleView;
            return this;
        }

        /**
         * Each button gets its own copy of the layout params, so moving one item does not move
         * the others built from this builder.
         */
        public SubActionButton build() {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutParams);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            return new SubActionButton(context, params, contentView, contentParams, titleView);
        }
    }
}
