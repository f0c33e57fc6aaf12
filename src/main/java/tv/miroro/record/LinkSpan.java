/*
 * Draws a span of text as an underlined link in a fixed blue color, and keeps the context and
 * target URL given to the constructor.
 */
package tv.miroro.record;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkSpan extends ClickableSpan {

    private String linkUrl;
    private Context context;

    public LinkSpan(Context context, String linkUrl) {
        this.context = context;
        this.linkUrl = linkUrl;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Calling super first applies the default link styling, so the color and underline set
        // next override it.
        super.updateDrawState(ds);
        ds.setColor(Color.parseColor("#3455BA"));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
    }
}
