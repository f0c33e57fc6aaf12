/*
 * Shows a ListItem's cover as a single poster image and forwards taps on the whole row, with the
 * bound item, to the click listener. The adapter binds it through bindWithPadding, which also sets
 * the row's top and bottom padding.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class PosterHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    private FrescoThumbnailView thumbnail;
    private OnItemClickListener<ListItem> clickListener;

    private ListItem item;
    private View itemView;

    PosterHolder(View itemView, OnItemClickListener<ListItem> clickListener) {
        super(itemView);
        this.itemView = itemView;
        this.clickListener = clickListener;
        thumbnail = (FrescoThumbnailView) itemView.findViewById(R.id.iv_poster_image);
        itemView.setOnClickListener(this);
    }

    /**
     * Loads the cover with only a placeholder and gives no target size.
     */
    public void bind(ListItem item) {
        this.item = item;
        thumbnail.loadUrlWithPlaceholder(item.cover, R.drawable.default_color_bg);
    }

    public void bindWithPadding(ListItem item,int [] padding) {
        this.item = item;
        // Requests a decode box BASE_WIDTH wide and one fifth as tall, a 5:1 strip. For example, a
        // width of 750 would give a height of 150.
        thumbnail.loadUrlWithDefault(item.cover, R.drawable.default_color_bg, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH / 5);
        Context context = itemView.getContext();
        // The top padding comes from padding[0] in dp. The bottom is always 10dp, and padding[1]
        // is not read.
        itemView.setPadding(0, ScreenUtils.dpToPx(context,padding[0]), 0 ,ScreenUtils.dpToPx(context,10));
    }

    @Override
    public void onClick(View v) {
        // Ignored until bind has set an item, and also when no listener was given.
        if (clickListener != null && item != null)
            clickListener.onItemClick(v, item, null, null);
    }
}
