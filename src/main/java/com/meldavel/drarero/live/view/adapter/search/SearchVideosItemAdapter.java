/*
 * Shows a panel of video search results using the same row layout and footer rule as the live
 * results: when the panel has at least MORE_THRESHOLD items, one extra "more" row follows them.
 * setData copies the panel's items and keeps the panel, whose header title and children are passed
 * on every click. A tapped video opens the search list at that video's position, while the footer
 * opens it at position 0. Both routes depend on the stored panel.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.meldavel.drarero.live.view.activity.search.SearchListActivity;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class SearchVideosItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The ordinals serve as view-type ids: 0 for a video row and 1 for the footer.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_BOTTOM;
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter; setData refills it in place and never swaps the instance.
     */
    private List<ListItem> items;
    private PannelItem pannel;

    /**
     * At 8 or more items, getItemCount adds one footer slot; with fewer items, no footer is shown.
     */
    private static int MORE_THRESHOLD = 8;

    public SearchVideosItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
    }

    /**
     * A null panel is ignored. A non-null one replaces all items and refreshes the whole list.
     */
    public void setData(PannelItem pannel) {
        if (pannel != null) {
            this.pannel = pannel;
            this.items.clear();
            this.items.addAll(pannel.items);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_BOTTOM.ordinal()) {
            View v = inflater.inflate(R.layout.item_search_more_cates, parent, false);
            return new MoreViewHolder(v);
        }
        View v = inflater.inflate(R.layout.item_search_result_land_display, parent, false);
        return new ContentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            ContentViewHolder contentVH = (ContentViewHolder) holder;
            // The row reads its own item by position and also keeps that position as the click
            // target.
            contentVH.bindData(contentVH, position);
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreVH = (MoreViewHolder) holder;
            moreVH.bind(moreVH);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && items.size() > 0) {
            int size = items.size();
            // Matches only the slot past the last item, for example index 8 when there are 8
            // items.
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

        public void bindData(ContentViewHolder holder, int position) {
            ListItem item = items.get(position);
            holder.mTitle.setText(item.name);
            holder.mNickname.setText(item.creater);
            holder.mCover.loadFallbackResized(item.cover, R.drawable.ic_default_search_videos
                    , ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
            // The count text comes from the item's categoryName and falls back to "0" when that is
            // empty. It is formatted into the play-count string after a views icon. This view is
            // never hidden, unlike the live adapter's count.
            String countStr = "0";
            if (!TextUtils.isEmpty(item.categoryName)) countStr = item.categoryName;
            SpanBuilder spanBuilder = new SpanBuilder();
            spanBuilder.appendDrawable(context, R.drawable.ic_search_video_views)
                    .append(" ")
                    .append(context.getString(R.string.str_search_video_play_count, NumberFormatUtils.format(countStr)));

            holder.mRoomCount.setText(spanBuilder);

            // The position is captured at bind time and passed to the list screen as the entry to
            // start on.
            holder.itemView.setOnClickListener(v -> {
                // Taps that come before a panel is set do nothing.
                if (pannel != null) {
                    AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_RESULT_VIDEO");
                    EventReporter.reportClick("SEARCH_RESULT_VIDEO");
                    SearchListActivity.startWithPosition(context, "7", pannel.headerTitle, pannel.header.children, position, "4","9");
                }
            });
        }
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {

        public MoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(MoreViewHolder viewholder) {
            viewholder.itemView.setOnClickListener(v -> {
                // Same guard as the row click: without a panel there is no header title or
                // children to open.
                if (pannel != null&&pannel!=null) {
                    AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_RESULT_MORE_VIDEO");
                    EventReporter.reportClick("SEARCH_RESULT_MORE_VIDEO");
                    // Opens the full list at its first entry.
                    SearchListActivity.startWithPosition(context, "7", pannel.headerTitle, pannel.header.children, 0 , "4","9");
                }
            });
        }
    }

}
