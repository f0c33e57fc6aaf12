/*
 * Fills a FlowLayout with tappable chips for a timeline's category and, optionally, its labels. A
 * category counts as present only when it is non-null with a non-empty id other than "-1", and
 * with nothing to show the whole bar is hidden. Each chip keeps its model object as the view tag,
 * and onClick dispatches on the tag's type: a category opens the category detail screen, a label
 * with an iconUrl opens a video list. Both show methods clear the flow layout before adding chips,
 * so either can be called repeatedly.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLineCategory;
import com.meldavel.drarero.live.constants.TimelineLabel;
import com.meldavel.drarero.live.utils.ActivityNavigator;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class TimelineCategoryBar extends LinearLayout implements View.OnClickListener {

    private Context context;

    private FlowLayout flowLayout;


    public TimelineCategoryBar(Context context) {
        this(context, null);
    }

    public TimelineCategoryBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TimelineCategoryBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.widget_timeline_category_bar, this, true);

        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
    }

    public void showCategory(TimeLineCategory category) {

        // Null, an empty id and the id "-1" all hide the bar.
        if (category == null || StringUtils.isEmpty(category.categoryId) || "-1".equals(category.categoryId)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();

            View view = LayoutInflater.from(context).inflate(R.layout.widget_timeline_category_bar_item, flowLayout, false);
            FrescoThumbnailView icon = (FrescoThumbnailView) view.findViewById(R.id.iv_category_image);
            // The fixed category drawable is shown only when categoryName is non-empty; the chip's
            // text itself comes from categoryIcon below.
            if (StringUtils.isEmpty(category.categoryName)) {
                icon.setVisibility(GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.showResource(R.drawable.timeline_category_icon);
            }
            TextView name = (TextView) view.findViewById(R.id.tv_category_name);
            name.setText(category.categoryIcon);

            view.setOnClickListener(this);
            view.setTag(category);

            flowLayout.addView(view);
        }


    }

    public void showCategoriesAndLabels(TimeLineCategory category, List<TimelineLabel> labels) {

        // Same presence rule as showCategory, so both methods agree on when a category chip
        // appears.
        boolean hasCategory = category != null && !StringUtils.isEmpty(category.categoryId) && !"-1".equals(category.categoryId);
        boolean hasLabels = !StringUtils.isEmpty(labels);

        // Either part alone is enough to show the bar; the category chip, when present, is always
        // added before any label chip.
        if (!hasCategory && !hasLabels) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            flowLayout.removeAllViews();

            if (hasCategory) {
                View view = LayoutInflater.from(context).inflate(R.layout.widget_timeline_category_bar_item, flowLayout, false);
                FrescoThumbnailView icon = (FrescoThumbnailView) view.findViewById(R.id.iv_category_image);
                if (StringUtils.isEmpty(category.categoryName)) {
                    icon.setVisibility(GONE);
                } else {
                    icon.setVisibility(View.VISIBLE);
                    icon.showResource(R.drawable.timeline_category_icon);
                }
                TextView name = (TextView) view.findViewById(R.id.tv_category_name);
                name.setText(category.categoryIcon);

                view.setOnClickListener(this);
                view.setTag(category);

                flowLayout.addView(view);
            }

            // A category alone may come with a null label list.
            if (!hasLabels) {
                return;
            }
            for (TimelineLabel label : labels) {
                // Unnamed labels are skipped, so a list of only unnamed labels with no category
                // leaves the bar visible but empty.
                if (StringUtils.isEmpty(label.name)) {
                    continue;
                }
                View view = LayoutInflater.from(context).inflate(R.layout.widget_timeline_category_bar_item, flowLayout, false);
                FrescoThumbnailView icon = (FrescoThumbnailView) view.findViewById(R.id.iv_category_image);
                icon.setVisibility(View.GONE); // 标签不显示图标。
                TextView name = (TextView) view.findViewById(R.id.tv_category_name);
                name.setText(label.name);

                // onClick tells label chips from the category chip by this tag's type.
                view.setTag(label);
                view.setOnClickListener(this);

                flowLayout.addView(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof TimeLineCategory) {
            TimeLineCategory category = (TimeLineCategory) tag;
            // categoryIcon is passed as the second argument, the same field shown as the chip's
            // text.
            ActivityNavigator.openDynamicsCategoryDetail(context, category.categoryId, category.categoryIcon);
        } else if (tag instanceof TimelineLabel) {
            TimelineLabel label = (TimelineLabel) tag;
            // A label without an iconUrl does nothing when tapped; otherwise its iconUrl and name
            // open the video list.
            if (!StringUtils.isEmpty(label.iconUrl)) {
                ActivityNavigator.openVideoList(context, label.iconUrl, label.name, null);
            }
        }
    }
}
