/*
 * Adapter for the banner gallery that makes a finite list look endless. It reports
 * Integer.MAX_VALUE items and maps every position back onto the list with a modulo. Each view
 * shows the item's cover and, when present, a corner icon, sized to the screen width. PostView
 * creates it with its own items list, so that list must hold ListItem objects.
 */
package com.meldavel.drarero.live.widget.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;

import java.util.ArrayList;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * 支持左右无限滑动
 */
public class PostGalleryAdapter extends BaseAdapter {
    Context context = null;
    public ArrayList<Object> items = null;
    Gallery gallery = null;
    private int selectedIndex = 0;

    public PostGalleryAdapter(Context context, ArrayList<Object> items, Gallery gallery) {
        this.context = context;
        this.items = items;
        this.gallery = gallery;
    }

    @Override
    public int getCount() {
        // Lets the gallery scroll almost without end in both directions from a start position near
        // the middle.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        if (items == null || items.size() == 0) {
            return null;
        }
        // With 3 items, position 7 gives item 1; an empty or cleared list gives null.
        return items.get(position % items.size());
    }

    @Override
    public long getItemId(int position) {
        // This is the raw position, not the list index, so the same item at different positions
        // keeps distinct ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View gallery_item = convertView;
        if (StringUtils.isEmpty(items)) return gallery_item;
        GalleryViewHolder holder;
        if (convertView == null) {
            gallery_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_view, parent, false);
            holder = new GalleryViewHolder();
            holder.cornerIcon = gallery_item.findViewById(R.id.iv_corner_icon);
            holder.image = gallery_item.findViewById(R.id.iv_image);
            gallery_item.setTag(holder);
        } else {
            holder = (GalleryViewHolder) convertView.getTag();
        }
        String coverUrl = ((ListItem) items.get(position % items.size())).cover;
        // The cover is requested at BASE_WIDTH wide and BASE_WIDTH / 2.5 high, matching the
        // banner's aspect ratio.
        holder.image.loadFallbackResized(coverUrl, R.drawable.bg_default_banner_homepage, ThumbnailSizes.BASE_WIDTH, (int)(ThumbnailSizes.BASE_WIDTH / PostView.ASPECT_RATIO));
        String cornerIconUrl = ((ListItem) items.get(position % items.size())).cornerIcon;
        // Visibility is set both ways because a recycled view may still carry the previous item's
        // state.
        if(StringUtils.isEmpty(cornerIconUrl)){
            holder.cornerIcon.setVisibility(View.GONE);
        }else{
            holder.cornerIcon.setVisibility(View.VISIBLE);
            holder.cornerIcon.loadFallbackResized(cornerIconUrl, R.color.transparent, ThumbnailSizes.ListSizes.MEDIUM, ThumbnailSizes.ListSizes.MEDIUM);
        }
        int width = ScreenUtils.getScreenSize(context).x;
        int space = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        // Each item spans the screen width minus home_live_space and is width / 2.5 high; on a
        // 1080-pixel screen that is 432 pixels.
        gallery_item.setLayoutParams(new Gallery.LayoutParams(width - space, (int) (width / PostView.ASPECT_RATIO)));//设置布局
        return gallery_item;
    }

    public void setSelectedIndex(int selectedIndex) {
        // Only a real change triggers a redraw of the views.
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    private static class GalleryViewHolder {
        public FrescoThumbnailView image;
        public FrescoThumbnailView cornerIcon;
    }

    public void clear() {
        if (items != null) {
            items = null;
        }
    }
}
