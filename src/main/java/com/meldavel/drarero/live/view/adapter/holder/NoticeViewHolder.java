/*
 * Row holder for a news ticker. bindItem takes the named items of a panel, feeds their names to a
 * flipping NoticeView and keeps the matching items in shownItems, so a tapped line can be mapped
 * back to its item's URL. The "more" link and the ticker lines both open an H5 page titled with
 * the discover-news string.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.widget.NoticeView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;

class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        NoticeView.OnItemClickListener {
    private TextView moreView;

    private NoticeView noticeView;

    private PannelItem pannelItem;

    /**
     * Kept parallel to the texts given to the NoticeView: line i of the ticker is
     * shownItems.get(i).
     */
    private List<ListItem> shownItems = new ArrayList<ListItem>();

    private Context context;

    NoticeViewHolder(View itemView) {
        super(itemView);
        noticeView = itemView.findViewById(R.id.gameinfo_noticeview);
        moreView = itemView.findViewById(R.id.gameinfo_more);
        moreView.setOnClickListener(this);
        context = itemView.getContext();
    }

    /**
     * The listener, text size and text color are applied again on every bind.
     */
    public void bindItem(PannelItem pannelItem) {
        this.pannelItem = pannelItem;
        noticeView.setOnItemClickListener(this);
        noticeView.setTextSize(13);
        noticeView.setTextColorRes(R.color.game_tag_text_selector);
        List<String> texts = new ArrayList<String>();
        List<ListItem> shown = new ArrayList<ListItem>();
        if (pannelItem != null && pannelItem.items != null) {
            for (ListItem item : pannelItem.items) {
                // The size is checked before each add, so at most nine names are taken; the loop
                // breaks once nine are in the list.
                if (texts.size() > 8) {
                    break;
                }
                // Null items and items without a name are skipped in both lists together, which
                // keeps their indexes aligned.
                if (item != null && !StringUtils.isEmpty(item.name)) {
                    texts.add(item.name);
                    shown.add(item);
                }
            }
        }
        // When there are no usable names, the ticker text, its flipping and shownItems all keep
        // their previous state.
        if (!texts.isEmpty()) {
            noticeView.setItems(texts);
            shownItems = shown;
            noticeView.startFlipping();
        }
    }

    @Override
    public void onClick(View v) {
        if (context != null) {
            // Needs bindItem to have run with a panel whose header is non-null.
            ActivityNavigator.openH5(context, pannelItem.header.url, context.getString(R.string.discover_news));
        }
    }

    @Override
    public void onItemClick(int position, String text) {
        if (context != null) {
            // The position indexes shownItems and relies on the alignment kept in bindItem.
            ActivityNavigator.openH5(context, shownItems.get(position).url, context.getString(R.string.discover_news));
        }
    }
}
