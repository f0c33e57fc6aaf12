/*
 * Shows one flipper row: a ListItem's name rendered as rich text, or as plain coloured text when
 * the name parses to no rich segments. bind() measures the text, and when it is wider than
 * textMaxWidth it scrolls the text left after a one-second delay. During that scroll the owner's
 * auto-flip is paused through ScrollListener and resumed when the scroll ends. Text that fits
 * resumes flipping after the same delay. bind() cancels any pending or running scroll first, so
 * one row can be rebound many times.
 */
package com.meldavel.drarero.live.widget.flipper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.RelativeLayout;

import com.facebook.drawee.span.SimpleDraweeSpanTextView;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.util.ArrayList;

import tv.miroro.zues.ThrottledClickListener;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.toolkit.animation.ViewPropertyHelper;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.span.SpanBuilder;

public class FlipperItem extends RelativeLayout {

    /**
     * Implemented by the owning flipper to stop and restart its timer around a scroll.
     */
    public interface ScrollListener {

        void pauseAutoFlip();

        void resumeAutoFlip();
    }

    private Context context;
    private SimpleDraweeSpanTextView textView;
    private int textColor;
    private int textMaxWidth;
    private int padding;
    private int scrollDuration;
    private ScrollListener listener;
    private Runnable scrollRunnable;
    private ViewPropertyAnimator scrollAnimator;
    private ListItem item;
    private String fromView;

    public FlipperItem(Context context) {
        super(context);
        init(context);
    }

    public FlipperItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlipperItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.widget_flipper_item, this, true);
        textView = (SimpleDraweeSpanTextView) findViewById(R.id.tv_content);

        textColor = ContextCompat.getColor(context, R.color.first_black);
        Point point = ScreenUtils.getScreenSize(context);
        // Default width before setTextMaxWidth is called. For example, on a 1080px-wide screen
        // where 100dp is 300px, this gives 780px.
        textMaxWidth = point.x - ScreenUtils.dpToPx(context, 100);
        padding = ScreenUtils.dpToPx(context, 25);
        // Time to scroll a distance equal to the whole text width. The actual scroll is a share of
        // it.
        scrollDuration = 6 * 1000;

        textView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Clicks before the first bind do nothing. The hosting context must be a
                // BaseActivity for the cast below.
                if (null != item) {
                    AnalyticsRegistry.getInstance().getEventTracker().track("UI_HEADLINE_CLICK");
                    EventReporter.reportClick("UI_HEADLINE_CLICK");
                    KasUtil.handleListItemClick((BaseActivity) FlipperItem.this.context, item,
                            KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "6"), "9", null);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the scroll and puts the text back at its start, then removes the posted runnable
        // so it cannot fire after detach.
        if (null != scrollAnimator) {
            scrollAnimator.cancel();
            scrollAnimator = null;
            if (null != textView) {
                ViewPropertyHelper.setTranslationX(textView, 0);
            }
        }
        if (null != scrollRunnable && null != textView) {
            textView.removeCallbacks(scrollRunnable);
        }
        super.onDetachedFromWindow();
    }

    public void bind(ListItem item, ScrollListener scrollListener, String fromView) {
        this.fromView = fromView;
        this.item = item;
        this.listener = scrollListener;
        // Clears any offset, pending runnable and animation left from the previous item.
        ViewPropertyHelper.setTranslationX(textView, 0);
        if (null != scrollRunnable) {
            textView.removeCallbacks(scrollRunnable);
        }
        if (null != scrollAnimator) {
            scrollAnimator.cancel();
            scrollAnimator = null;
        }
        SpanBuilder spanBuilder = new SpanBuilder();
        ArrayList<RichText> richTexts = RichTextHelper.parse(item.name);
        // When the parser finds no rich segments, the whole name is appended as plain text in
        // textColor.
        boolean isRich = RichTextHelper.appendRichTexts(context, spanBuilder, richTexts, 14, textColor, textView);
        if (!isRich) {
            spanBuilder.appendWithSpan(item.name, new ForegroundColorSpan(textColor));
        }
        textView.setDraweeSpanStringBuilder(spanBuilder);

        // An unspecified width gives the text's natural width. The height is fixed at 40dp.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPx(context, 40), MeasureSpec.EXACTLY);
        textView.measure(w, h);
        // Text wider than the available space scrolls sideways; the flipper waits until it is done.
        if (textView.getMeasuredWidth() + padding > textMaxWidth) {
            // Example: measured width 900, padding 75 (25dp at 3px per dp) and max 780 give an
            // overflow of 195px.
            final int overflow = textView.getMeasuredWidth() + padding - textMaxWidth;
            scrollRunnable = () -> {
                // Skips the scroll when the row was detached during the delay.
                if (ViewCompat.isAttachedToWindow(textView) && null != textView) {
                    if (null != listener) {
                        listener.pauseAutoFlip();
                    }
                    // The duration scales with the hidden share of the text. For example, 195 /
                    // 900 × 6000 gives about 1300ms.
                    int duration = (int) (overflow * 1.0 / textView.getMeasuredWidth() * scrollDuration);
                    scrollAnimator = textView.animate()
                            .translationX(-overflow)
                            .setDuration(duration);
                    scrollAnimator.setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the scroll ends, flipping is re-armed for the next item.
                            scrollAnimator = null;
                            if (null != listener) {
                                listener.resumeAutoFlip();
                            }
                        }
                    });
                    scrollAnimator.start();
                }
            };
            // Holds the text still for one second before it starts to move.
            textView.postDelayed(scrollRunnable, 1000);
        } else {
            scrollRunnable = () -> {
                if (null != listener) {
                    listener.resumeAutoFlip();
                }
            };
            // Short text only restarts the owner's flip timer, after one second.
            textView.postDelayed(scrollRunnable, 1000);
        }
    }

    /**
     * Applies at the next bind, because overflow is worked out inside bind().
     */
    public void setTextMaxWidth(int maxWidth) {
        textMaxWidth = maxWidth;
    }
}
