/*
 * A RadioButton that draws a bar centered along its bottom edge after its normal drawing. The bar
 * uses the current text color while checked and is transparent otherwise. Its thickness comes from
 * one dimension resource, set once on the Paint, and its width comes from another, read on each
 * draw.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RadioButton;

import tv.miroro.record.R;

public class CsRadioButton extends RadioButton {

    private Paint paint = null;

    public CsRadioButton(Context context) {
        super(context);
        initPaint();
    }

    public CsRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CsRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    private void initPaint() {
        paint = new Paint();

        // The stroke width is not used as a stroke here. onDraw reads it back as the bar's height.
        paint.setStrokeWidth(getResources().getDimension(R.dimen.csrec_cs_title_tab_selected_heigh));
        paint.setAntiAlias(true);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getMeasuredHeight();

        // Bar width in pixels, looked up on every draw.
        float defaultWidth = getResources().getDimensionPixelSize(R.dimen.csrec_cs_title_tab_selected_stroke);

        // 选中时绘制底部指示条, 否则用透明色
        if (isChecked()) {
            paint.setColor(getCurrentTextColor());
        } else {
            // Color 0 has zero alpha, so the bar still occupies its space but paints nothing
            // visible.
            paint.setColor(0);
        }

        //float left, float top, float right, float bottom
        canvas.drawRect(
                (getMeasuredWidth() - defaultWidth) / 2.0f,
                height - paint.getStrokeWidth(),
                (getMeasuredWidth() - defaultWidth) / 2.0f + defaultWidth,
                height,
                paint);
    }




}
