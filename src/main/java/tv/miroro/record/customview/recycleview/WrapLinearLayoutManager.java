/*
 * Measures a vertical list as exactly tall enough to stack every item with a fixed gap between
 * neighbours, and otherwise leaves layout to LinearLayoutManager. Each item is measured during
 * onMeasure, and itemSpacing is counted between items but not after the last one.
 */
package tv.miroro.record.customview.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class WrapLinearLayoutManager extends LinearLayoutManager {

    private int itemSpacing;

    public WrapLinearLayoutManager(Context context) {
        super(context);
        // Auto-measure is turned off so that RecyclerView calls the onMeasure override below. Each
        // constructor does this.
        setAutoMeasureEnabled(false);
    }

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(false);
    }

    public WrapLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setAutoMeasureEnabled(false);
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int count = getItemCount();
        int targetH = 0;
        // 累加每个子元素的高度及间距, 最后去掉多余的一个间距
        for (int i = 0; i < count; ++i) {
            View view = recycler.getViewForPosition(i);
            measureChild(view, 0, 0);
            // Decorated height includes item-decoration insets. Example: three items 40 high with
            // a spacing of 10 add up to 150, and removing the trailing gap leaves 130.
            targetH += getDecoratedMeasuredHeight(view) + itemSpacing;
        }
        // With no items the total stays 0, so no spacing is subtracted.
        if (targetH > 0)
            targetH -= itemSpacing;
        // The width is taken from the spec's size whatever its mode.
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), targetH);
    }

}
