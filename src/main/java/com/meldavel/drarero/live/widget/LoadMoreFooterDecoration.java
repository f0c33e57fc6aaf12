/*
 * Reserves footerHeight pixels of space below the adapter's last item and draws over the list a
 * loading footer under the last laid-out child. The footer is a gray ring, a green arc and a
 * loading string. Every size is a fixed private field that is never reassigned, so the arc always
 * covers 30 percent of the ring, which is 108 degrees.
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

class LoadMoreFooterDecoration extends RecyclerView.ItemDecoration
{
    private static final String tag = "LoadMoreFooter";
    
    private int circleRadius = 25;
    private int footerHeight = 100;
    private int progressPercent = 30;
    private int circleOffset = 50;

    private Paint paint;
    private RectF arcRect;

    private Context context;

    public LoadMoreFooterDecoration(Context context)
    {
        this.context = context;
        paint = new Paint();
        arcRect = new RectF();
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent)
    {
        // Only the last adapter position gets the 100-pixel bottom offset that makes room for the
        // footer.
        if (position == parent.getAdapter().getItemCount() - 1)
        {
            outRect.set(0, 0, 0, footerHeight);
        }
    }

    /**
     * Empty on purpose: all drawing happens in onDrawOver, so the footer is drawn above the items.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent)
    {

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
        // The last laid-out child need not be the adapter's last item; the footer is drawn under
        // it either way.
        View lastChild = parent.getChildAt(parent.getChildCount() - 1);

        if (lastChild != null)
        {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastChild.getLayoutParams();
            // top is the footer's vertical center: the child's bottom plus its margin plus 50.
            int top = lastChild.getBottom() + params.bottomMargin + (footerHeight / 2);

            paint.setAntiAlias(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(10f);
            paint.setStyle(Paint.Style.STROKE);
            // The center is measured from 0, not from the left padding. For example, width 1080
            // with padding 20 on each side gives 1040/2 = 520.
            int footerCenter = (right - left) / 2;
            c.drawCircle(footerCenter - circleOffset, top, circleRadius, paint);

            paint.setColor(Color.GREEN);
            arcRect.set(footerCenter - circleOffset - circleRadius, top - circleRadius, footerCenter - circleOffset
                    + circleRadius, top + circleRadius);
            // A start angle of -90 is twelve o'clock, and the sweep is 30/100*360 = 108 degrees
            // clockwise.
            c.drawArc(arcRect, -90f, ((float) progressPercent / 100) * 360f, false, paint);
            // reset drops the stroke style so the text is filled. With default left alignment the
            // text starts at the center, to the right of the ring, which sits 50 pixels left of
            // it.
            paint.reset();
            paint.setStrokeWidth(3);
            paint.setTextSize(40);
            paint.setColor(Color.BLACK);
            c.drawText(context.getString(R.string.loading), footerCenter, top + 10, paint);
        }
    }
}
