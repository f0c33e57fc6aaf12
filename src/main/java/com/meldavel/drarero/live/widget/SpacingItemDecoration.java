package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * 列表项之间的间隔 (dp), 用指定颜色填充; orientation 同 LinearLayoutManager
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int spacing;
    private final Paint paint = new Paint();

    public SpacingItemDecoration(Context context, int orientation, int colorRes, int spacingDp) {
        this.orientation = orientation;
        this.spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, context.getResources().getDisplayMetrics());
        paint.setColor(context.getResources().getColor(colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position <= 0) {
            return;
        }
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.left = spacing;
        } else {
            outRect.top = spacing;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                c.drawRect(child.getLeft() - spacing, child.getTop(), child.getLeft(), child.getBottom(), paint);
            } else {
                c.drawRect(child.getLeft(), child.getTop() - spacing, child.getRight(), child.getTop(), paint);
            }
        }
    }
}
