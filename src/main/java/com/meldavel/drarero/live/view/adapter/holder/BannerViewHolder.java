/*
 * Row holder that shows a panel's list items in an MZBannerView carousel and turns a tap on a
 * slide into analytics events plus navigation. The click listener is installed once in the
 * constructor and captures fromView. Each later bindItem call only swaps the carousel data, while
 * clicks keep reporting the same source view.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.HorBannerView.MZBannerView;

import tv.miroro.zues.analytics.AnalyticsRegistry;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    private MZBannerView bannerView;
    private Context context;

    public BannerViewHolder(View itemView, final String fromView) {
        super(itemView);
        bannerView = itemView.findViewById(R.id.min_banner);
        context = itemView.getContext();
        bannerView.setBannerClickListener(new MZBannerView.BannerClickListener() {
            @Override
            public void onBannerClick(View view, int position, Object item) {
                // The carousel hands its item back as an Object. It is cast to ListItem, and a
                // null slide is ignored, so nothing is tracked or opened for it.
                ListItem listItem = (ListItem) item;
                if (listItem != null) {
                    AnalyticsRegistry.getInstance().getEventTracker().track("UI_MIN_BANNER_CLICK");
                    EventReporter.reportClick("UI_MIN_BANNER_CLICK");

                    // The context is cast to BaseActivity, so this holder must be inflated under
                    // an activity of that type. The source JSON pairs the captured fromView with
                    // position "7".
                    KasUtil.handleListItemClick((BaseActivity) context, listItem, KasUtil
                            .toJsonObject("_fromView", fromView, "_fromPos", "7"), "10", null);
                }
            }
        });
    }

    public void bindItem(PannelItem pannelItem) {
        bannerView.setData(pannelItem);
    }
}
