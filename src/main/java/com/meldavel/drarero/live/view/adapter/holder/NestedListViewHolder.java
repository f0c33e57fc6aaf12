/*
 * Row holder that shows a panel's items as a horizontal strip of avatar-and-name cells and opens
 * the tapped item. setItems clears and refills the list the adapter was given instead of replacing
 * it, and the click handler reads from that same list. Taps carry source params fixed at
 * construction with position "3".
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentLinearLayoutManager;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

class NestedListViewHolder extends RecyclerView.ViewHolder {
    private RecyclerView recyclerView;

    private Context context;

    private CommonRecyclerViewAdapter<ListItem> listAdapter;

    private List<ListItem> items = new ArrayList<>();

    private JSONObject fromParams;

    NestedListViewHolder(View itemView, final String fromView) {
        super(itemView);
        context = itemView.getContext();
        // Built once per holder, so every tap from this row reports the fromView given at
        // creation.
        fromParams = KasUtil.toJsonObject("_fromView", fromView, "_fromPos", "3");
        recyclerView = itemView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        listAdapter = new CommonRecyclerViewAdapter<ListItem>(items, R.layout.item_individual_holer_item, new PositionClickListener() {
            @Override
            public void onPositionClick(View view, int position) {
                // Ignores positions outside the current list, such as a negative index or one past
                // the end of a list that has shrunk.
                if (position < 0 || position >= items.size()) {
                    return;
                }
                ListItem item = items.get(position);
                KasUtil.openListItem(context, item, fromParams);
            }
        }) {
            @Override
            public void bind(CommonRecyclerViewAdapter.ViewHolder vh, ListItem item) {
                // The female default avatar is used only when gender is exactly "female"; any
                // other value, including null, gets the generic one.
                int defaultUserRes = "female".equals(item.gender) ? R.drawable.default_user_icon_f : R.drawable.default_user_icon;
                // Both dimensions use the cover height, so the image is requested square.
                vh.setImage(R.id.iv_image, item.cover, defaultUserRes, ThumbnailSizes.CoverSize.HEIGHT, ThumbnailSizes.CoverSize.HEIGHT)
                        .setText(R.id.tv_name, item.name);
            }
        };
        recyclerView.setAdapter(listAdapter);
    }

    /**
     * The item and its items list must be non-null. addAll copies the elements into the holder's
     * own list before the adapter is notified.
     */
    public void setItems(PannelItem item) {
        items.clear();
        items.addAll(item.items);
        listAdapter.notifyDataSetChanged();
    }
}
