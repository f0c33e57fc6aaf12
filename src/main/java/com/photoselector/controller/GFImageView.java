/*
 * ImageView that forwards its window attach and detach events, temporary detaches, drawable
 * verification and drawing to one pluggable ViewCallback, which the loader uses to drive a Fresco
 * holder. Each forward is skipped while no callback is set, so the view then behaves as a plain
 * ImageView.
 */
package com.photoselector.controller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GFImageView extends ImageView {

    private ViewCallback callback;

    public GFImageView(Context context) {
        super(context);
    }

    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GFImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier callback; only the latest one receives events.
     */
    public void setCallback(ViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (callback != null) {
            callback.onDetach();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (callback != null) {
            callback.onAttach();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Returning true for the callback's drawable makes the view accept invalidations from it,
        // even before it has been set as the view's image.
        if (callback != null) {
            if (callback.isCurrent(who)) {
                return true;
            }
        }
        return super.verifyDrawable(who);
    }

    /**
     * A temporary detach, such as during list recycling, is passed on as a full detach, and its
     * finish as an attach.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        if (callback != null) {
            callback.onDetach();
        }
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (callback != null) {
            callback.onAttach();
        }
    }

    /**
     * The callback runs after normal drawing, so an image it sets there appears on a following
     * draw pass.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (callback != null) {
            callback.onDraw(canvas);
        }
    }

    public interface ViewCallback {
        void onDetach();

        void onAttach();

        boolean isCurrent(Drawable who);

        void onDraw(Canvas canvas);
    }
}
