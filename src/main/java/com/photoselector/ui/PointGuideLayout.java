/*
 * Horizontal, centered row of dot indicators in which one dot shows the selected icon and the rest
 * show the default icon. Icons and dot spacing come from XML attributes, falling back to bundled
 * drawables. Dots removed by setPoints are caught by the hierarchy listener and kept in a queue. A
 * later setPoints call reuses those queued views instead of creating new ones.
 */
package com.photoselector.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedList;

import tv.miroro.record.R;

public class PointGuideLayout extends LinearLayout implements ViewGroup.OnHierarchyChangeListener {
    private Drawable selectDrawable;
    private Drawable defaultDrawable;

    private int pointSpace = 0;
    /**
     * Queue of removed dot views; filled at the tail by onChildViewRemoved and drained from the
     * head by setPoints.
     */
    private LinkedList<ImageView> recycledViews;

    public PointGuideLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public PointGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PointGuideLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // The cast holds because setPoints adds only ImageViews; each removal, including those
        // from removeAllViews, queues the view for reuse.
        recycledViews.add((ImageView) child);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.PointGuideLayout, defStyle, 0);

        defaultDrawable = a.getDrawable(
                R.styleable.PointGuideLayout_defaultIcon);
        selectDrawable = a.getDrawable(
                R.styleable.PointGuideLayout_selectIcon);
        // The default of 5 is in pixels and applies when the attribute is absent; it becomes the
        // left and right padding of each new dot.
        pointSpace = a.getDimensionPixelSize(
                R.styleable.PointGuideLayout_pointSpace, 5);

        if (defaultDrawable == null) {
            defaultDrawable = getResources().getDrawable(R.drawable.csrec_point_guide_n);
        }

        if (selectDrawable == null) {
            selectDrawable = getResources().getDrawable(R.drawable.csrec_point_guide_p);
        }

        recycledViews = new LinkedList<>();

        a.recycle();
        // Registered after recycledViews exists, since the listener adds to it on every removal.
        setOnHierarchyChangeListener(this);

        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Shows three dots, the first selected, in layout previews.
        if (isInEditMode()) {
            setPointCount(3);
        }
    }

    /**
     * 设置小红点的总数
     *
     * @param count
     */
    public void setPointCount(int count) {
        setPoints(count, 0);
    }

    /**
     * 设置小红点的个数和选中的位置
     *
     * @param count         小红点的个数
     * @param selectedPoint 选中的位置
     */
    public void setPoints(int count, int selectedPoint) {
        // Removing first sends every current dot into the recycle queue, so redrawing the same
        // count creates no new views; a count of zero or less just leaves the row empty.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView image = null;
            if (!recycledViews.isEmpty()) {
                image = recycledViews.pop();
            }
            // Only newly created dots get padding; reused ones keep the padding set when they were
            // made.
            if (image == null) {
                image = new ImageView(getContext());
                image.setPadding(pointSpace, 0, pointSpace, 0);
            }
            // Example: setPoints(4, 1) selects the second dot and leaves dots 0, 2 and 3 default;
            // a selectedPoint outside 0 to count-1 leaves every dot default.
            if (selectedPoint == i) {
                image.setImageDrawable(selectDrawable);
            } else {
                image.setImageDrawable(defaultDrawable);
            }
            addView(image);
        }
    }

    /**
     * 设置选中的位置
     *
     * @param selectedPoint 选中的位置
     */
    public void setSelectedPoint(int selectedPoint) {
        // Only restyles the existing dots without changing their number; an out-of-range index
        // leaves every dot default.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView image = (ImageView) getChildAt(i);
            if (selectedPoint == i) {
                image.setImageDrawable(selectDrawable);
            } else {
                image.setImageDrawable(defaultDrawable);
            }
        }
    }
}
