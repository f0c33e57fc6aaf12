package tv.miroro.record.customview.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tv.miroro.record.R;

/**
 * Divider decoration in the shape of the FlexibleDivider library (yqritc): the divider of each row
 * comes from a paint, a drawable or the theme's list divider, and a row can hide its divider.
 * Subclasses place the divider and reserve its space.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected enum DividerType {
        DRAWABLE, PAINT
    }

    protected DividerType dividerType = DividerType.DRAWABLE;
    protected VisibilityProvider visibilityProvider;
    protected DividerProvider paintProvider;
    protected DrawableProvider drawableProvider;
    protected SizeProvider sizeProvider;

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    public interface DividerProvider {
        Paint dividerPaint(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable drawableProvider(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    protected FlexibleDividerDecoration(Builder builder) {
        if (builder.paintProvider != null) {
            dividerType = DividerType.PAINT;
            paintProvider = builder.paintProvider;
        } else {
            dividerType = DividerType.DRAWABLE;
            if (builder.drawableProvider != null) {
                drawableProvider = builder.drawableProvider;
            } else {
                TypedArray a = builder.context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
                final Drawable divider = a.getDrawable(0);
                a.recycle();
                drawableProvider = new DrawableProvider() {
                    @Override
                    public Drawable drawableProvider(int position, RecyclerView parent) {
                        return divider;
                    }
                };
            }
            sizeProvider = builder.sizeProvider;
        }
        visibilityProvider = builder.visibilityProvider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || visibilityProvider.shouldHideDivider(position, parent)) {
                continue;
            }
            Rect bounds = getDividerBound(position, parent, child);
            if (dividerType == DividerType.DRAWABLE) {
                Drawable drawable = drawableProvider.drawableProvider(position, parent);
                if (drawable != null) {
                    drawable.setBounds(bounds);
                    drawable.draw(c);
                }
            } else {
                c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paintProvider.dividerPaint(position, parent));
            }
        }
    }

    @Override
    public void getItemOffsets(Rect rect, View v, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION || visibilityProvider.shouldHideDivider(position, parent)) {
            rect.set(0, 0, 0, 0);
            return;
        }
        setItemOffsets(rect, position, parent);
    }

    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    public static class Builder<T extends Builder> {
        protected Context context;
        protected Resources resources;
        private DividerProvider paintProvider;
        private DrawableProvider drawableProvider;
        private SizeProvider sizeProvider;
        private VisibilityProvider visibilityProvider = new VisibilityProvider() {
            @Override
            public boolean shouldHideDivider(int position, RecyclerView parent) {
                return false;
            }
        };

        public Builder(Context context) {
            this.context = context;
            this.resources = context.getResources();
        }

        public T dividerProvider(DividerProvider provider) {
            this.paintProvider = provider;
            return (T) this;
        }

        public T visibilityProvider(VisibilityProvider provider) {
            this.visibilityProvider = provider;
            return (T) this;
        }

        /**
         * A one-pixel-wide line of this colour.
         */
        public T setColor(final int color) {
            final Paint paint = new Paint();
            paint.setColor(color);
            paint.setStrokeWidth(1);
            return dividerProvider(new DividerProvider() {
                @Override
                public Paint dividerPaint(int position, RecyclerView parent) {
                    return paint;
                }
            });
        }

        /**
         * The module's usual divider: a line of the list-divider colour and height.
         */
        public T withDefaults() {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(resources.getColor(R.color.csrec_division_bg_title));
            paint.setStrokeWidth(resources.getDimension(R.dimen.csrec_divider_height));
            return dividerProvider(new DividerProvider() {
                @Override
                public Paint dividerPaint(int position, RecyclerView parent) {
                    return paint;
                }
            });
        }

        protected void checkBuilderParams() {
            if (paintProvider != null && drawableProvider != null) {
                throw new IllegalArgumentException("Use either a paint or a drawable for the divider");
            }
        }
    }
}
