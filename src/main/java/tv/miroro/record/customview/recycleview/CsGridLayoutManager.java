/*
 * Lays out RecyclerView items as a fixed grid of columnCount columns, filling rows left to right
 * and stacking rows top to bottom without scrolling. onMeasure sizes the RecyclerView to hold
 * every item: in equal-cell mode it derives each cell from the available width and
 * cellHeightRatio, otherwise it takes the first item's natural size as every cell's size.
 * onLayoutChildren then measures, attaches and positions every item, starting each row at a shared
 * horizontal offset that centers a single partial row. The setters only change fields, so they
 * take effect on the next measure and layout pass.
 */
package tv.miroro.record.customview.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

public class CsGridLayoutManager extends RecyclerView.LayoutManager {
    /**
     * 列数
     */
    private int columnCount = 3;
    /**
     * 子元素对齐方式
     */
    private int gravity = Gravity.CENTER;
    /**
     * 是否是等分, 等分的话由本类设置子view的宽高
     */
    private boolean equalCells = false;
    /**
     * cell height divide by width
     */
    private float cellHeightRatio = 1.0f;

    /**
     * column is used as a divisor and modulus throughout, so it must be at least 1.
     */
    public CsGridLayoutManager(int column) {
        this.columnCount = column;
    }

    /**
     * 子元素对齐方式
     *
     * @param gravity 对齐方式
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * cell height divide by width
     *
     * @param ratio 高宽比
     */
    public void setCellHeightRatio(float ratio) {
        this.cellHeightRatio = ratio;
    }

    /**
     * 是否是等分, 等分的话由本类设置子view的宽高
     *
     * @param equalCells 是否等分
     */
    public void setEqualCells(boolean equalCells) {
        this.equalCells = equalCells;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        //RecyclerView系统会调用该方法获取LayoutParams对象
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
        );
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // The dimensions set by the superclass are replaced by the setMeasuredDimension call at
        // the end of this method.
        super.onMeasure(recycler, state, widthSpec, heightSpec);

        int width = 0;
        int height = 0;
        int count = getItemCount();
        if (count > 0) {
            if (equalCells) {
                // 只需要计算单个子元素的高宽, 再乘以行数列数,就可得到
                width = View.MeasureSpec.getSize(widthSpec);
                // Example: a width of 300 with 3 columns gives cells 100 wide, and a
                // cellHeightRatio of 1.5 makes them 150 high.
                int singleWidth = (int) (width / (float)columnCount);
                int singleHeight = (int) (singleWidth * cellHeightRatio);
                // Every item's layout params are fixed to the cell size here, so each item is
                // bound once during measuring, in addition to the binding in onLayoutChildren.
                for (int i = 0; i < count; ++i) {
                    View view = recycler.getViewForPosition(i);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    if (lp == null) {
                        lp = generateDefaultLayoutParams();
                    }
                    lp.width = singleWidth;
                    lp.height = singleHeight;
                    view.setLayoutParams(lp);
                }

                // Ceiling division: 7 items in 3 columns give 2 full rows plus 1 partial row, so 3
                // rows.
                int linesNum = (count % columnCount == 0) ? (count / columnCount) : (count / columnCount + 1);

                height = linesNum * singleHeight;
            } else {
                // 以第一个子元素的高宽为准
                View view = recycler.getViewForPosition(0);
                // Only the first item is measured, with no constraints, and all other items are
                // assumed to share its size.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int singleHeight = view.getMeasuredHeight();
                int singleWidth = view.getMeasuredWidth();

                // The width comes from the cell width alone and ignores widthSpec.
                width = columnCount * singleWidth;

                int linesNum = (count % columnCount == 0) ? (count / columnCount) : (count / columnCount + 1);

                height = linesNum * singleHeight;
            }
        }

        // With no items both dimensions stay 0.
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes are skipped, so no separate pre-layout positions are produced for item
        // animations.
        if (getItemCount() == 0 || state.isPreLayout()) {
            return;
        }
        //剥离当前所有子View
        detachAndScrapAttachedViews(recycler);

        //读取所有的子项数
        int itemCount = getItemCount();
        // 居中时每行的起始偏移
        int sc = 0;
        if (gravity == Gravity.CENTER) {
            int count = Math.min(itemCount, columnCount);
            // The offset is nonzero only when there are fewer items than columns. Example: a width
            // of 300, 2 items and 3 columns give (1 - 2/3) * 300 / 2 = 50. With 3 or more items,
            // count equals columnCount and the offset is 0.
            sc = (int) ((1 - (float) count / columnCount) * getWidth() / 2.0f);
        }


        int lineWidth = sc;
        int linesHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            //第0步：取出要显示的View
            View view = recycler.getViewForPosition(i);

            //第1步：测量View
            if (equalCells) {
                // This uses the laid-out width, unlike onMeasure, which uses the size from
                // widthSpec. The two agree only when the measured width is the width that gets
                // applied.
                int w = (int) (getWidth() / (float)columnCount);
                int h = (int) (w * cellHeightRatio);
                view.measure(
                        View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            } else {
                // 还有一个measureChildWithMargins - 它的measureSpec里加上了padding, 也还要考虑decorations, margin等值
                measureChild(view, 0, 0);
            }


            //第2步：添加View
            addView(view);


            //第3步：取得测量后的宽高
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            //第4步：进行布局
            //将当前上下左右值计算出来
            int left = lineWidth;
            int top = linesHeight;
            int right = left + childWidth;
            int bottom = top + childHeight;
            //布局子View
            layoutDecorated(view, left, top, right, bottom);

            // 一行排满后换行
            if ((i + 1) % columnCount == 0) {
                lineWidth = sc;
                linesHeight += childHeight;
            } else {
                lineWidth += childWidth;
            }

        }
    }
}
