/*
 * Section title row: its "more" text and click handling switch on only when the panel header has a
 * non-empty target key, and taps then pass the whole panel to the listener.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;

import tv.miroro.zues.utils.StringUtils;

class SectionHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Hides the inherited public itemView field of RecyclerView.ViewHolder, though both refer to
     * the same view.
     */
    private View itemView;
    private TextView moreText;
    private TextView titleText;

    private OnItemClickListener<PannelItem> clickListener;

    private PannelItem pannelItem;

    SectionHeaderViewHolder(View view, OnItemClickListener<PannelItem> clickListener) {
        super(view);
        this.itemView = view;
        this.clickListener = clickListener;
        moreText = view.findViewById(R.id.tv_more);
        titleText = view.findViewById(R.id.tv_title);
        view.setOnClickListener(this);
    }

    public void bindItem(PannelItem item, int[] lastBottomLines) {
        pannelItem = item;
        titleText.setText(item.headerTitle);
        // A header with a non-empty targetKey shows the "more" text and makes the row clickable.
        // Otherwise both are turned off, so a recycled row does not keep them.
        if (item.header != null && !StringUtils.isEmpty(item.header.targetKey)) {
            moreText.setVisibility(View.VISIBLE);
            itemView.setClickable(true);
        } else {
            moreText.setVisibility(View.GONE);
            itemView.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && pannelItem != null) {
            // The listener receives the panel together with the values "5" and "9".
            clickListener.onItemClick(v, pannelItem, "5", "9");
        }
    }
}
