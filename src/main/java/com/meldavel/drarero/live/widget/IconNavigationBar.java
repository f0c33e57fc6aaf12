/*
 * Shows a bar of category tiles in a flow layout, sized to fit five per screen width, and opens a
 * category screen when a tile is tapped. setCategories rebuilds every tile from the list, binding
 * each IconItem and tagging it with its category. onClick reads the tag back to choose between the
 * category list and a category detail screen. Each IconItem shows a dark overlay while a finger is
 * down and hides it again on up, cancel or outside.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.TimeLineCategory;
import com.meldavel.drarero.live.utils.ActivityNavigator;

import java.util.List;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class IconNavigationBar extends LinearLayout implements View.OnClickListener {
    private Context context;
    private FlowLayout flowLayout;

    public IconNavigationBar(Context context) {
        this(context, null, 0);
    }

    public IconNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.widget_icon_navigation_bar, this, true);
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);
    }

    public void setCategories(List<TimeLineCategory> categories) {
        // A null or empty list hides the bar. A later non-empty list makes it visible
        // again.
        if (StringUtils.isEmpty(categories)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Old tiles are removed first, so repeated calls replace the tiles instead of appending to
        // them.
        flowLayout.removeAllViews();
        // The width is the screen width minus 5 dp on each side, split five ways. For example,
        // 1080 px at density 3 gives (1080 - 30) / 5 = 210 px per tile.
        int itemWidth = (ScreenUtils.getScreenSize(context).x - ScreenUtils.dpToPx(context, 5.0F) * 2) / 5;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (TimeLineCategory item : categories) {
            IconItem earningsItem = new IconItem(context);
            earningsItem.bind(item);
            earningsItem.setTag(item);
            earningsItem.setOnClickListener(this);
            flowLayout.addView(earningsItem, params);
        }
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (object instanceof TimeLineCategory) {
            TimeLineCategory item = (TimeLineCategory) object;
            // An id that parses to zero or less opens the full category list instead of a detail
            // page.
            if(StringUtils.parseLong(item.categoryId) <= 0){
                ActivityNavigator.openDynamicsCategoryList(context);
            }else{
                ActivityNavigator.openDynamicsCategoryDetail(context,item.categoryId,item.categoryIcon);
            }


        }
    }

    public static class IconItem extends LinearLayout implements View.OnTouchListener{
        private FrescoThumbnailView imageView;
        private FrescoThumbnailView maskView;

        private TextView titleView;

        public IconItem(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.widget_icon_navigation_bar_item,
                    this, true);
            imageView = (FrescoThumbnailView) findViewById(R.id.iv_image);
            maskView = (FrescoThumbnailView) findViewById(R.id.iv_mask);
            titleView = (TextView) findViewById(R.id.tv_title);
            setOnTouchListener(this);
        }

        public void bind(TimeLineCategory category) {
            imageView.loadFallbackResized(
                    category.categoryName,
                    R.drawable.default_color_bg,
                    ThumbnailSizes.ListSizes.MEDIUM,
                    ThumbnailSizes.ListSizes.MEDIUM);

            titleView.setText(category.categoryIcon);
            // The overlay is loaded here, but whether it is visible is left to onTouch.
            maskView.showResource(R.color.transparent_10_black);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (MotionEventCompat.getActionMasked(event)) {
                case MotionEvent.ACTION_CANCEL:
                    maskView.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_DOWN:
                    maskView.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    maskView.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:
                    maskView.setVisibility(View.GONE);
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener set by
            // setCategories still receives the tap.
            return false;
        }
    }
}
