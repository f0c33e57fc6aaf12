/*
 * Fluent builder over Fresco's drawee span builder. It appends text and attaches spans to just the
 * appended range, inserts local drawables or remote images inline, and spans every occurrence of a
 * substring. Spans applied through applySpan use spanFlags, which starts as exclusive-exclusive,
 * so setSpanFlags affects only spans applied after the call. The static createSpannable helpers
 * instead use a fixed flag value.
 */
package tv.miroro.zues.widget.span;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.span.DraweeSpanStringBuilder;
import com.facebook.drawee.view.DraweeHolder;

import java.util.ArrayList;

public class SpanBuilder extends DraweeSpanStringBuilder {
    private int spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

    public SpanBuilder() {
        super("");
    }

    public SpanBuilder(CharSequence seq) {
        super(seq);
    }

    public SpanBuilder(CharSequence seq, Object span) {
        super(seq);
        // The single span covers the whole starting text.
        this.applySpan(span, 0, seq.length());
    }

    public SpanBuilder(CharSequence seq, Object... spans) {
        super(seq);
        for (Object span : spans) {
            // Each span covers the whole text, because length() still equals seq.length() at this
            // point.
            this.applySpan(span, 0, this.length());
        }

    }

    public SpanBuilder appendWithSpans(CharSequence text, Object... spans) {
        this.append(text);
        for (Object span : spans) {
            // The start is the length minus the text's length, which is exactly the range just
            // appended: appending "bc" to "a" spans 1 to 3.
            this.applySpan(span, this.length() - text.length(), this.length());
        }

        return this;
    }

    public SpanBuilder appendWithSpans(CharSequence text, ArrayList<Object> spans) {
        this.append(text);
        for (Object span : spans) {
            this.applySpan(span, this.length() - text.length(), this.length());
        }

        return this;
    }

    public SpanBuilder appendWithSpan(CharSequence text, Object span) {
        this.append(text);
        this.applySpan(span, this.length() - text.length(), this.length());
        return this;
    }

    public SpanBuilder appendWithImage(CharSequence text, ImageSpan span) {
        // A dot is added in front as the character the image span replaces on screen, and the rest
        // of the text stays plain. Example: builder "ab" plus text "x" gives "ab.x" with the span
        // on 2 to 3.
        text = "." + text;
        this.append(text);
        this.applySpan(span, this.length() - text.length(), this.length() - text.length() + 1);
        return this;
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    @Deprecated
    public SpanBuilder appendText(CharSequence text) {
        this.append(text);
        return this;
    }

    public SpanBuilder appendDrawableDimen(Context context, @DrawableRes int id, @DimenRes int width, @DimenRes int height) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        // A null drawable is skipped, and nothing is appended.
        if (drawable != null) {
            Resources resources = context.getResources();
            // The dimension resources are turned into whole pixels for the bounds, which
            // DrawableSpan then uses for its width and its centring.
            drawable.setBounds(0, 0, resources.getDimensionPixelSize(width), resources.getDimensionPixelSize(height));
            // The text is empty, so only the dot placeholder is appended, under the image span.
            this.appendWithImage("", new DrawableSpan(drawable));
        }

        return this;
    }

    public SpanBuilder appendDrawableSized(Context context, @DrawableRes int id, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            this.appendWithImage("", new DrawableSpan(drawable));
        }

        return this;
    }

    public SpanBuilder appendDrawable(Context context, @DrawableRes int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            this.appendWithImage("", new DrawableSpan(drawable));
        }

        return this;
    }

    public SpanBuilder appendImage(Context context, String url, int placeHolder, int width, int height) {
        // Each call makes a new holder with the given placeholder resource and a controller that
        // loads the URL.
        DraweeHolder draweeHolder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(context.getResources()).setPlaceholderImage(placeHolder).build(), context);
        draweeHolder.setController(Fresco.newDraweeControllerBuilder().setUri(url).build());
        int index = this.length();
        // The appended space is the character that carries the image, and its position is passed
        // as both start and end.
        this.append(" ");
        this.setImageSpan(draweeHolder, index, index, width, height, true, 2);
        return this;
    }

    public void setSpanFlags(int flags) {
        this.spanFlags = flags;
    }

    private void applySpan(Object span, int start, int end) {
        // Every span applied by the instance methods goes through here and picks up the current
        // spanFlags.
        this.setSpan(span, start, end, this.spanFlags);
    }

    public SpanBuilder applySpanToMatches(CharSequence seq, SpanBuilder.SpanFactory factory) {
        int index = 0;
        // The search starts again after each match, so matches never overlap: spanning "aa" in
        // "aaa" marks only 0 to 2.
        while (index != -1) {
            index = this.toString().indexOf(seq.toString(), index);
            if (index != -1) {
                // A fresh span is made for each match, because setting the same span object again
                // would move it rather than add a second copy.
                Object span = factory.create();
                this.applySpan(span, index, index + seq.length());
                index += seq.length();
            }
        }

        return this;
    }

    public static SpannableString createSpannable(CharSequence seq, Object... what) {
        SpannableString spannableString = new SpannableString(seq);
        for (Object o : what) {
            // A fixed flag value is used here rather than spanFlags, since these static helpers
            // have no builder instance.
            spannableString.setSpan(o, 0, seq.length(), 33);
        }

        return spannableString;
    }

    public static SpannableString createSpannable(CharSequence seq, Object what) {
        SpannableString spannableString = new SpannableString(seq);
        spannableString.setSpan(what, 0, seq.length(), 33);
        return spannableString;
    }

    /**
     * Supplies a new span for each match in applySpanToMatches.
     */
    public interface SpanFactory {
        Object create();
    }
}
