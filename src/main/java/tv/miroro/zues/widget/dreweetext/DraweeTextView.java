/*
 * TextView that shows Fresco DraweeSpan images inside its text and ties their loading to the
 * view's window attachment. setText records whether the new text holds such spans, and it detaches
 * the old spans before their flag is cleared. The attach, detach and temporary-detach callbacks
 * call onAttach or onDetach, which walk the current spans. These calls hook each drawable's
 * callback to this view or unschedule it. invalidateDrawable and verifyDrawable let updates from
 * span drawables redraw the view.
 */
package tv.miroro.zues.widget.dreweetext;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.drawable.ForwardingDrawable;
import com.facebook.drawee.span.DraweeSpan;

/**
 * 功能：支持动态表情展示的TextView
 */
public class DraweeTextView extends TextView {

    private final String TAG = "DraweeTextView";
    /**
     * True when the current text holds at least one DraweeSpan; getImages, invalidateDrawable and
     * verifyDrawable all depend on it.
     */
    private boolean mHasDraweeInText;
    /**
     * Set only by setText(text, boolean); when true, every later text change attaches its spans at
     * once, even if the view is not in a window.
     */
    private boolean mAttach;
    private Object mTag;

    public DraweeTextView(final Context context) {
        super(context);
    }

    public DraweeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeTextView(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public DraweeTextView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // Detaching must come before the flag is cleared, because getImages returns nothing once
        // the flag is false.
        if (mHasDraweeInText) {
            onDetach();
            mHasDraweeInText = false;
        }
        if (text instanceof Spanned) {
            final Spanned spanned = (Spanned) text;
            mHasDraweeInText = spanned.getSpans(0, text.length(), DraweeSpan.class).length > 0;
        }
        super.setText(text, type);
        if (mAttach) {
            onAttach();
        }
    }

    /**
     * This overload and the next go through TextView.setText(CharSequence), which reaches the
     * overridden setText above, so span detection still happens.
     */
    public void setText(final CharSequence text, final Object image) {
        mTag = image;
        super.setText(text);
    }

    public void setText(final CharSequence text, final boolean attach) {
        // The flag is stored before the text is set so that the overridden setText already
        // attaches this text's spans.
        mAttach = attach;
        super.setText(text);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        onAttach();
    }

    @Override
    public void invalidateDrawable(final Drawable drawable) {
        // Any change in a span drawable redraws the whole text view, since spans are not view
        // drawables.
        if (mHasDraweeInText) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected boolean verifyDrawable(final Drawable who) {
        // Besides the standard drawables, this accepts a forwarding drawable whose current drawable is
        // animatable, but
        // only while the text has drawee spans.
        return super.verifyDrawable(who) ||
                (mHasDraweeInText && who instanceof ForwardingDrawable &&
                        ((ForwardingDrawable) who).getCurrent() instanceof Animatable);
    }

    final void onAttach() {
        // Attaching a span starts or resumes its image; the callback below routes its redraws into
        // invalidateDrawable.
        for (DraweeSpan span : getImages()) {
            span.onAttach();
            // Image loads of the span redraw this view (see invalidateDrawable).
            if (span.getDrawable() != null) {
                span.getDrawable().setCallback(this);
            }
        }
    }

    private DraweeSpan[] getImages() {
        DraweeSpan[] result;
        // Returns an empty array when no spans were flagged, when the text is empty, or when the
        // current text is not Spanned.
        if (mHasDraweeInText && length() > 0) {
            try {
                result = ((Spanned) getText()).getSpans(
                        0,
                        length(),
                        DraweeSpan.class);
            } catch (ClassCastException e) {
                result = new DraweeSpan[0];
            }
        } else {
            result = new DraweeSpan[0];
        }
        return result;
    }

    final void onDetach() {
        for (DraweeSpan span : getImages()) {
            final Drawable drawable = span.getDrawable();
            if (drawable != null) {
                // Pending animation frames are unscheduled before the span is detached, so that no
                // scheduled frame runs for a detached image.
                unscheduleDrawable(drawable);
            }
            span.onDetach();
        }
    }

}
