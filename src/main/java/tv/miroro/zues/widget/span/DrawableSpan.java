/*
 * Image span that centres its drawable vertically on the line, both through the font metrics it
 * reports and by drawing it midway between the line's top and bottom.
 */
package tv.miroro.zues.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class DrawableSpan extends ImageSpan {
    public DrawableSpan(Drawable d) {
        super(d);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = this.getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // The metrics put the drawable's centre a quarter of the font height above the
            // baseline: for a drawable 40 tall and a font height of 48, ascent becomes -32 and
            // descent 8.
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            int centerY = drHeight / 2;
            int halfFontHeight = fontHeight / 4;
            fm.ascent = -(centerY + halfFontHeight);
            fm.top = fm.ascent;
            fm.bottom = centerY - halfFontHeight;
            fm.descent = fm.bottom;
        }

        // The drawable's right bound is the advance width; it equals the width when the bounds
        // start at 0, as SpanBuilder sets them.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = this.getDrawable();
        canvas.save();
        // The offset is half of the spare line height; the integer division happens before the
        // cast to float.
        canvas.translate(x, (float)((bottom - top - drawable.getBounds().bottom) / 2 + top));
        drawable.draw(canvas);
        canvas.restore();
    }
}
