/*
 * A circular progress ring. It draws a full background circle, then a clockwise arc that starts at
 * 12 o'clock and sweeps in proportion to progress out of maxProgress. The colors come from
 * resources and the radius and stroke from dp sizes, all fixed in the constructor. setProgress
 * skips repeated values and schedules a redraw.
 */
package tv.miroro.record.shortvideo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tv.miroro.record.R;

/**
 * 圆形进度view
 */
public class RoundProgressBar extends View {

    //variables
    private int backgroundColor;
    private int progressColor;
    private float outerRadius;
    private float arcRadius;
    private float strokeWidth;
    private float reservedFloatA;
    private float reservedFloatB;
    //objects
    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint highlightPaint;


    /**
     * Progress is a fraction of this value, so 25 draws a quarter circle.
     */
    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Starts at -1, so the first setProgress call, even with 0, always triggers a redraw.
     */
    private int lastProgress = -1;
    private int centerX;
    private int centerY;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);

        initPaints();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {

        backgroundColor = context.getResources().getColor(R.color.csrec_video_select_shadow);
        progressColor = context.getResources().getColor(R.color.csrec_white);
        outerRadius = DisplayUtils.dpToPx(20);
        strokeWidth = DisplayUtils.dpToPx(3);


        // The ring's centerline lies half a stroke outside outerRadius, so the stroke's inner edge
        // sits on outerRadius; for example, at density 2 that is 40 + 6 / 2 = 43 px.
        arcRadius = outerRadius + strokeWidth / 2;
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        RectF drawF = new RectF();//精确坐标
        drawF.left = centerX - arcRadius;
        drawF.top = centerY - arcRadius;
        // left + 2 * arcRadius, which is centerX + arcRadius; the oval is a square of side 2 *
        // arcRadius, centred in the view.
        drawF.right = centerX - arcRadius + arcRadius * 2;
        drawF.bottom = centerY - arcRadius + arcRadius * 2;
        canvas.drawArc(drawF, 0, 360, false, backgroundPaint);

        if (progress > 0) {
            RectF oval = new RectF();
            oval.left = centerX - arcRadius;
            oval.top = centerY - arcRadius;
            oval.right = centerX - arcRadius + arcRadius * 2;
            oval.bottom = centerY - arcRadius + arcRadius * 2;
            // -90 degrees is 12 o'clock; for example, progress 30 gives 30 / 100 * 360 = 108
            // degrees clockwise.
            canvas.drawArc(oval, -90, ((float) progress / maxProgress) * 360, false, progressPaint);
        }
    }

    public void setProgress(int progress) {
        if (progress == lastProgress) {
            return;
        }
        this.progress = progress;
        // postInvalidate only schedules the redraw, so this can be called off the UI thread.
        postInvalidate();
        lastProgress = progress;
    }
}
