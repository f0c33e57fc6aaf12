/*
 * Holds a full-width banner row. The constructor sizes the PostView banner from the screen width,
 * and bind gives it a panel's items together with a click handler. A tapped banner entry is logged
 * to analytics with its position and then opened through KasUtil, tagged with the fromView string
 * given at construction.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.widget.post.PostView;

import org.json.JSONObject;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.ScreenUtils;

class BannerHolder extends RecyclerView.ViewHolder {
    private JSONObject extras;
    private Context context;
    private PostView banner;
    private String fromView;

    BannerHolder(View itemView, String fromView) {
        super(itemView);
        context = itemView.getContext();
        banner = (PostView) itemView.findViewById(R.id.pv_banner);
        banner.setShowTitle(true);
        Point point = ScreenUtils.getScreenSize(context);
        int width = point.x;
        // The height keeps a 2.5:1 ratio: for example, a 1080 px wide screen gives a 432 px tall
        // banner.
        int height = (int) (point.x / 2.5f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        // The negative left margin shifts the banner left by home_live_space pixels. The right
        // margin is set to zero explicitly.
        layoutParams.leftMargin = -context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        layoutParams.rightMargin = 0;
        banner.setLayoutParams(layoutParams);
        this.fromView = fromView;
    }

    public void bind(PannelItem item) {
        // The second argument is passed as null. The listener receives the tapped entry as an
        // Object, and a null entry is ignored.
        banner.setItems(item.items, null, (view, pos, object) -> {
            ListItem listItem = (ListItem) object;
            if (listItem != null) {
                AnalyticsRegistry.getInstance().getEventTracker().trackVarargs("HOMEPAGE_BANNER", "Position", String.valueOf(pos));
                EventReporter.reportClick("HOMEPAGE_BANNER");
                // For this cast, the row's context must be a BaseActivity.
                KasUtil.handleListItemClick((BaseActivity) context, listItem, KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "1"), "1", null);
            }
        });
    }
}
