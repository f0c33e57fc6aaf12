/*
 * List row for a game zone: it shows the zone's icon, its name and a formatted line of live and
 * video counts, and reports taps on the whole row to the listener given at construction. bindItem
 * stores the item so that onClick can pass it on later.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class GameZoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private FrescoThumbnailView iconView;
    private TextView nameView;
    private TextView detailView;

    private ListItem item;

    private OnItemClickListener<ListItem> clickListener;

    GameZoneViewHolder(View itemView, OnItemClickListener<ListItem> clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        iconView = itemView.findViewById(R.id.game_icon);
        nameView = itemView.findViewById(R.id.game_name);
        detailView = itemView.findViewById(R.id.game_detail);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that come before the first bind, or when no listener was given, are dropped.
        if (clickListener != null && item != null) {
            // Passes null for both the source view and the position, unlike the other holders.
            clickListener.onItemClick(v, item, null, null);
        }
    }

    public void bindItem(ListItem item) {
        this.item = item;
        // LARGE is used for both width and height, so the icon is requested square, with a default
        // header icon as the fallback.
        iconView.loadUrlWithDefault(item.cover, R.drawable.game_default_header_icon,
                ThumbnailSizes.ListSizes.LARGE, ThumbnailSizes.ListSizes.LARGE);
        nameView.setText(item.name);
        SpanBuilder spanBuilder = new SpanBuilder();
        // liveCount and videoCount fill the two placeholders of search_game_zone_live, in that
        // order.
        String text = itemView.getContext().getString(R.string.search_game_zone_live,
                NumberFormatUtils.format(item.liveCount), NumberFormatUtils.format(item.videoCount));
        // The formatted string goes in as one plain run, and the SpanBuilder result becomes the
        // detail text.
        spanBuilder.append(text);
        detailView.setText(spanBuilder);
    }
}
