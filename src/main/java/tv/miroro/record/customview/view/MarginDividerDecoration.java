package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 子视图带有margin的分隔线
 */
public class MarginDividerDecoration extends FlexibleDividerDecoration {

    /**
     * 用于提供分隔线的左右间距
     */
    public interface MarginProvider {
        /**
         * 分隔线左间距
         */
        int getLeftMargin(int position, RecyclerView parent);
        /**
         * 分隔线右间距
         */
        int getRightMargin(int position, RecyclerView parent);
    }

    /**
     * Draws each divider under a child, inset by left and right margins that can vary by position.
     */
    protected MarginDividerDecoration(Builder builder) {
        super(builder);
        margins = builder.marginProvider;
    }

    private MarginProvider margins;

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        int translationX = (int) ViewCompat.getTranslationX(child);
        int translationY = (int) ViewCompat.getTranslationY(child);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        bounds.left = parent.getPaddingLeft() + margins.getLeftMargin(position,
                parent) + translationX;
        bounds.right = parent.getWidth() - parent.getPaddingRight() - margins.getRightMargin(position,
                parent) + translationX;

        int size = getDividerSize(position, parent);
        // For DRAWABLE, the rect spans size pixels from the child's bottom. Otherwise it is a
        // zero-height line at the middle of that band, for a centred stroke.
        if (dividerType == DividerType.DRAWABLE){
            bounds.top = child.getBottom() + params.topMargin + translationY;
            bounds.bottom = bounds.top + size;
        } else {
            bounds.top = child.getBottom() + params.topMargin + size / 2 + translationY;
            bounds.bottom = bounds.top;
        }
        return bounds;
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        // Reserves space only below each item, equal to the divider size.
        int size = getDividerSize(position, parent);
        outRect.set(0, 0, 0, size);
    }

    private int getDividerSize(int position, RecyclerView parent){
        // The size comes from the first non-null of the paint, size and drawable providers, in that
        // order. Having none of them set is an error.
        if (paintProvider != null){
            return (int) paintProvider.dividerPaint(position, parent).getStrokeWidth();
        } else if (sizeProvider != null){
            return sizeProvider.dividerSize(position, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.drawableProvider(position, parent).getIntrinsicHeight();
        }else {
            throw new RuntimeException("failed to get size");
        }
    }



    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        /**
         * By default, the divider spans the full width between the parent's paddings.
         */
        private MarginProvider marginProvider = new MarginProvider() {
            @Override
            public int getLeftMargin(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getRightMargin(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        /**
         * Sets left and right margins.
         *
         * @param leftMargin  left margin of divider
         * @param rightMargin right margin of divider
         * @return this
         */
        public Builder setMargins(final int leftMargin, final int rightMargin) {
            // The same fixed margins apply to every position.
            return setMarginProvider(new MarginProvider() {
                @Override
                public int getLeftMargin(int position, RecyclerView parent) {
                    return leftMargin;
                }

                @Override
                public int getRightMargin(int position, RecyclerView parent) {
                    return rightMargin;
                }
            });
        }

        /**
         * Sets left and right margins.
         *
         * @param margin left and right margin of divider
         * @return this
         */
        public Builder setMarginAll(int margin) {
            return setMargins(margin, margin);
        }

        /**
         * Sets left and right margin resources.
         *
         * @param leftMarginRes  resources of left margin of divider
         * @param rightMarginRes resources of right margin of divider
         * @return this
         */
        public Builder setMarginRes(@DimenRes int leftMarginRes, @DimenRes int rightMarginRes) {
            // Dimensions are resolved to pixels once, when this is called, not on each draw.
            return setMargins(resources.getDimensionPixelSize(leftMarginRes),
                    resources.getDimensionPixelSize(rightMarginRes));
        }

        /**
         * Sets left and right margin resources.
         *
         * @param marginRes resources of left and right margin of divider
         * @return this
         */
        public Builder setMarginResAll(@DimenRes int marginRes) {
            return setMarginRes(marginRes, marginRes);
        }

        /**
         * Sets {@link MarginProvider} to decide margins.
         *
         * @param marginProvider {@link MarginProvider} to decide margins.
         * @return this
         */
        public Builder setMarginProvider(MarginProvider marginProvider) {
            this.marginProvider = marginProvider;
            return this;
        }

        /**
         * build Divider
         *
         * @return {@link MarginDividerDecoration}
         */
        public MarginDividerDecoration build() {
            // The constructor copies marginProvider, so margin setters called after build() do not
            // affect the returned decoration.
            checkBuilderParams();
            return new MarginDividerDecoration(this);
        }
    }
}
