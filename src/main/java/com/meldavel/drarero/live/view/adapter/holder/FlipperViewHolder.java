/*
 * Row holder that wraps a FlipperView: the background is applied once at construction, and each
 * bind passes the panel and the caller's source view straight to the flipper.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.widget.flipper.FlipperView;

public class FlipperViewHolder extends RecyclerView.ViewHolder {

    private FlipperView flipperView;

    public FlipperViewHolder(View itemView) {
        super(itemView);
        flipperView = itemView.findViewById(R.id.flipper_view);
        flipperView.applyBackgroundRes(R.drawable.bg_flipper_bg);
    }

    /**
     * Unlike the banner holder, the source view arrives with each bind rather than at
     * construction.
     */
    public void bindItem(PannelItem pannelItem, String fromView){
        flipperView.bindData(pannelItem, fromView);
    }
}
