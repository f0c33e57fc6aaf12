package tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 不因布局中数据变化崩溃的 GridLayoutManager；可限制最大高度（像素，0 表示不限）
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    private final int maxHeight;

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, 0);
    }

    public WrapContentGridLayoutManager(Context context, int spanCount, int maxHeight) {
        super(context, spanCount);
        this.maxHeight = maxHeight;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMeasuredDimension(int widthSize, int heightSize) {
        super.setMeasuredDimension(widthSize, maxHeight > 0 ? Math.min(heightSize, maxHeight) : heightSize);
    }
}
