/*
 * A TextView that renders text with emoji images through EmojiManager.buildSpannable at a given
 * pixel text size. The default size comes from android:textSize or 12sp. Two custom attributes set
 * whether drawables are shown at all and whether GIFs animate. When GIFs are on, a
 * Drawable.Callback forwards invalidation and scheduling to this view, so animated drawables
 * redraw it.
 */
package tv.miroro.zues.widget.emoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.emoji.EmojiManager;

public class EmojiTextView extends TextView {

    /**
     * A one-entry array, so index 0 of the TypedArray read below is android:textSize.
     */
    private static final int[] TEXT_SIZE_ATTRS = new int[]{
            android.R.attr.textSize,
    };
    private static final int DEFAULT_TEXT_SIZE_SP = 12;
    private int textSize;
    private boolean showDrawable = true;
    private boolean showGif = false;
    private Drawable.Callback callback;
    private Context context;

    public EmojiTextView(Context context) {
        this(context, null);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, context.getResources().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_SIZE_ATTRS);
        // Without android:textSize the size stays 12sp converted to pixels.
        textSize = a.getDimensionPixelSize(0, textSize);
        a.recycle();
        a = context.obtainStyledAttributes(attrs, R.styleable.EmojiTextView);
        showDrawable = a.getBoolean(R.styleable.EmojiTextView_emoji_show_drawable, true);
        showGif = a.getBoolean(R.styleable.EmojiTextView_emoji_show_gif, false);
        a.recycle();
    }

    public void setShowDrawable(boolean showDrawable) {
        this.showDrawable = showDrawable;
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    /**
     * This overload and the next pass showGif false, which overwrites a true value set by
     * setShowGif or the XML attribute. For example, calling setShowGif(true) and then
     * setEmojiText("hi") renders without a callback.
     */
    public void setEmojiText(String text) {
        setEmojiText(text, textSize, false);
    }

    public void setEmojiText(String text, int textSize) {
        setEmojiText(text, textSize, false);
    }

    public void setEmojiText(String text, int textSize, boolean showGif) {
        // Null or empty text returns at once and leaves the previous text on screen.
        if (text == null || text.length() == 0) {
            return;
        }
        if (!showDrawable) {
            // With drawables off the raw text is shown and showGif is left unchanged.
            super.setText(text);
            return;
        }
        this.showGif = showGif;
        if (this.showGif) {
            // The callback is created once and reused by later calls while GIFs stay on.
            if (callback == null) {
                callback = new Drawable.Callback() {
                    @Override
                    public void invalidateDrawable(Drawable who) {
                        EmojiTextView.this.invalidate();
                    }

                    @Override
                    public void scheduleDrawable(Drawable who, Runnable what, long when) {
                        EmojiTextView.this.postDelayed(what, when);
                    }

                    @Override
                    public void unscheduleDrawable(Drawable who, Runnable what) {
                        EmojiTextView.this.removeCallbacks(what);
                    }
                };
            }
        } else {
            // Dropping the callback makes buildSpannable get null, so its drawables have nothing
            // to redraw this view.
            callback = null;
        }
        super.setText(EmojiManager.getInstance().buildSpannable(context, text, textSize, callback));
    }
}
