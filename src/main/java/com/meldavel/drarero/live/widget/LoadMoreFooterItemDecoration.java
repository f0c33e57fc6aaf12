/*
 * Reserves footerHeight pixels of space after the adapter's last position and draws a loading
 * footer over the list under the last laid-out child. The footer is a gray ring, a green arc of
 * progressPercent of the circle, and the loading string. All sizes are fixed private fields that
 * are never reassigned, so the arc always spans 108 degrees starting at twelve o'clock.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldavel.drarero.live.R;

class LoadMoreFooterItemDecoration extends RecyclerView.ItemDecoration
{
    private static final String tag = "LoadMoreFooter";
    
    private int circleRadius = 25;
    private int footerHeight = 100;
    private int progressPercent = 30;
    private int circleOffset = 50;

    private Paint paint;
    private RectF arcRect;

    private Context context;

    public LoadMoreFooterItemDecoration(Context context)
    {
        this.context = context;
        paint = new Paint();
        arcRect = new RectF();
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent)
    {
        // Extra bottom space goes only to the final adapter position, so the footer does not
        // overlap it.
        if (position == parent.getAdapter().getItemCount() - 1)
        {
            outRect.set(0, 0, 0, footerHeight);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDrawOver(c, parent, state);
        drawFooter(c, parent);
    }

    /**
     * 绘制上拉加载
     *
     * @param c
     * @param parent
     */
    public void drawFooter(Canvas c, RecyclerView parent)
    {
        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getPaddingRight();
        int left = paddingLeft;
        int right = parent.getMeasuredWidth() - paddingRight;
        View lastChild = parent.getChildAt(parent.getChildCount() - 1);

        // With no children laid out there is nothing to anchor the footer to, so nothing is drawn.
        if (lastChild == null)
        {
            return;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
        // For example, a child bottom of 900 with a margin of 0 gives a ring center at 900 + 50 =
        // 950.
        int top = lastChild.getBottom() + params.bottomMargin + (footerHeight / 2);

        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(10f);
        paint.setStyle(Paint.Style.STROKE);
        // Half of the content width, counted from 0. The ring is drawn circleOffset (50) pixels to
        // the left of it.
        int footerCenter = (right - left) / 2;
        c.drawCircle(footerCenter - circleOffset, top, circleRadius, paint);

        paint.setColor(Color.GREEN);
        arcRect.set(footerCenter - circleOffset - circleRadius, top - circleRadius, footerCenter - circleOffset
                + circleRadius, top + circleRadius);
        c.drawArc(arcRect, -90f, ((float) progressPercent / 100) * 360f, false, paint);
        // reset clears the stroke style and anti-alias flags that were set for the ring, so the
        // text uses a fill paint with size 40.
        paint.reset();
        paint.setStrokeWidth(3);
        paint.setTextSize(40);
        paint.setColor(Color.BLACK);
        c.drawText(context.getString(R.string.loading), footerCenter, top + 10, paint);
    }
}
