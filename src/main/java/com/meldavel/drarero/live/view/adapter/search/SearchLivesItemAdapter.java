/*
 * Shows a panel of live-room search results, followed by a "more" footer once the panel holds
 * enough entries. setData copies the panel's items and also keeps the panel itself for the footer.
 * getItemCount and getItemViewType agree that the footer sits at index items.size(), and only when
 * there are at least MORE_THRESHOLD items. Content rows show the title, creator, cover and an
 * optional viewer count, and open the room when tapped. The footer opens the full search list
 * built from the children of the panel's header.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.activity.search.SearchListActivity;
import com.meldavel.drarero.live.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class SearchLivesItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only the ordinals are used, as RecyclerView view-type ids: 0 for a result row and 1 for the
     * footer.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_BOTTOM;
    }

    /**
     * The item count at which the footer appears: with 8 items the list shows 9 rows, and with 7
     * it shows 7 rows and no footer.
     */
    private static final int MORE_THRESHOLD = 8;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Kept after setData so the footer's click can read the header title and children; it stays
     * null until the first non-null panel arrives.
     */
    private PannelItem pannel;

    private List<ListItem> items;

    public SearchLivesItemAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null panel is ignored and the old data stays on screen. Otherwise the items are replaced
     * and the whole list is refreshed.
     */
    public void setData(PannelItem pannel) {
        if (pannel != null) {
            this.pannel = pannel;
            items.clear();
            this.items.addAll(pannel.items);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the footer's ordinal gets a content row.
        if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            View v = inflater.inflate(R.layout.item_search_more_cates, parent, false);
            return new MoreViewHolder(v);
        }
        View v = inflater.inflate(R.layout.item_search_result_land_display, parent, false);
        return new ContentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch goes by holder class, so the footer's position never reaches items.get, where
        // it would be out of range.
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentVH = (ContentViewHolder) holder;
            contentVH.bindData(contentVH, items.get(position));
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreVH = (MoreViewHolder) holder;
            moreVH.bind(moreVH);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            int size = items.size();
            // position == size matches only the extra slot that getItemCount adds. For example, 10
            // items put the footer at index 10.
            if (size >= MORE_THRESHOLD && position == size)
                return ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal();
            else
                return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0) {
            // one extra slot for the "more" footer
            if (items.size() >= MORE_THRESHOLD)
                return items.size() + 1;
            else
                return items.size();
        }
        return 0;
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_cover)
        public FrescoThumbnailView mCover;
        @BindView(R.id.tv_title)
        public TextView mTitle;
        @BindView(R.id.search_tv_nickname)
        public TextView mNickname;
        @BindView(R.id.tv_room_count)
        public TextView mRoomCount;

        public ContentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindData(ContentViewHolder holder, ListItem item) {
            holder.mTitle.setText(item.name);
            holder.mNickname.setText(item.creater);
            holder.mCover.loadFallbackResized(item.cover, R.drawable.ic_default_search_videos
                    , ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
            // Without an online count the view is hidden, so a recycled row cannot show the
            // previous room's count. With a count, the text is a hot icon, a space and the
            // formatted number.
            if (!StringUtils.isEmpty(item.onlineCount)) {
                holder.mRoomCount.setVisibility(View.VISIBLE);
                SpanBuilder spanBuilder = new SpanBuilder();
                spanBuilder.appendDrawable(context, R.drawable.double_room_hot_icon)
                        .append(" ")
                        .append(NumberFormatUtils.format(item.onlineCount));
                holder.mRoomCount.setText(spanBuilder);
            } else {
                holder.mRoomCount.setVisibility(View.GONE);
            }
            // The item is captured at each bind. The context is cast to BaseActivity, so this
            // adapter must be built with an activity of that type.
            holder.itemView.setOnClickListener(v -> {
                AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_RESULT_LIVE");
                EventReporter.reportClick("SEARCH_RESULT_LIVE");
                KasUtil.handleListItemClick((BaseActivity) context, item, null, "2", "13");
            });
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {

        public MoreViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(MoreViewHolder viewholder) {
            viewholder.itemView.setOnClickListener(v -> {
                // Taps that come before any panel has been set are ignored.
                if (pannel != null) {
                    AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_RESULT_MORE_LIVE");
                    EventReporter.reportClick("SEARCH_RESULT_MORE_LIVE");
                    SearchListActivity.start(context, "2", pannel.headerTitle, pannel.header.children, "2", "9");
                }
            });
        }
    }

}
