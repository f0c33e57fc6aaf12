/*
 * Computes each thumbnail's horizontal insets from its adapter position and an item count fixed at
 * construction, so the count has to match what the adapter will hold or the trailing inset lands
 * on the wrong item.
 */
package tv.miroro.record.shortvideo.videoedit.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 为列表首项左侧和末项右侧（元素多于10个时）设置间距
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    // 列表两端的间距
    private int edgeSpacing;
    // 列表元素的个数
    private int totalItems;

    public SpacingItemDecoration(int edgeSpacing, int totalItems) {
        this.edgeSpacing = edgeSpacing;
        this.totalItems = totalItems;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);

        if (position == 0) {
            outRect.left = edgeSpacing;
            outRect.right = 0;
        } else if (totalItems > VideoClipView.DEFAULT_THUMB_COUNT && (totalItems - 1 == position)) {
            outRect.left = 0;
            outRect.right = edgeSpacing;
        } else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }

}
