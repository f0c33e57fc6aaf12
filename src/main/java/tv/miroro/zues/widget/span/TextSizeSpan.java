/*
 * Replacement span that draws its text at a fixed size given in sp, converted with the display's
 * scaled density. It centres that text vertically in the line rather than on the shared baseline.
 */
package tv.miroro.zues.widget.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

public class TextSizeSpan extends ReplacementSpan {
    private Context context;
    private int textSizeSp;

    public TextSizeSpan(Context context, int textSizeSp) {
        this.context = context;
        this.textSizeSp = textSizeSp;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        text = text.subSequence(start, end);
        // The width is measured with the resized paint, so the layout reserves the space the new
        // size needs.
        TextPaint textPaint = this.createPaint(paint);
        return (int)textPaint.measureText(text.toString());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        text = text.subSequence(start, end);
        TextPaint textPaint = this.createPaint(paint);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // The shift is the gap between the resized text's centre, (y+ascent + y+descent)/2, and
        // the line's centre. Example: y 40, ascent -20, descent 5, top 0 and bottom 50 give 32 -
        // 25 = 7, so the text is drawn at baseline 33.
        int offsetY = (fmi.descent + y + y + fmi.ascent) / 2 - (bottom + top) / 2;
        canvas.drawText(text.toString(), x, (float)(y - offsetY), textPaint);
    }

    private TextPaint createPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize((float)spToPx(this.context, (float)this.textSizeSp));
        return textPaint;
    }

    public static int spToPx(Context context, float sp) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 13 sp at a density of 1.5
        // gives 19.5 + 0.5, which is 20.
        return (int)(sp * fontScale + 0.5F);
    }
}
