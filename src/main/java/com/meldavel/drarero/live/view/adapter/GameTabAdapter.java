/*
 * Shows GameTabItem entries in a RecyclerView as section headers and selectable category rows.
 * getItemViewType, onCreateViewHolder and onBindViewHolder pick the type, inflate the layout, then
 * recompute the type and cast the holder before binding. An entry whose description equals
 * HEADER_MARK becomes a header showing its title. Other entries show a title, an optional icon,
 * and a text style taken from their selected flag. Category holders keep the Context for that
 * styling and report clicks on their bound item to the listener.
 */
package com.meldavel.drarero.live.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.GameTabItem;

import java.util.List;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class GameTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Compared case-sensitively with equals against description, so a null or differently cased
     * description yields a category row.
     */
    public static final String HEADER_MARK = "Header";
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_ITEM = 2;
    private Context context;
    private List<GameTabItem> items;
    private OnItemClickListener<GameTabItem> listener;

    public GameTabAdapter(Context context, List<GameTabItem> items, OnItemClickListener<GameTabItem> listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Items marked as header start a new section
        if (HEADER_MARK.equals(items.get(position).description)) {
            return VIEW_TYPE_HEADER;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the constructor's Context and not from parent, so the rows
        // inflate under that Context's theme.
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                View view = inflater.inflate(R.layout.item_live_filter_header, parent, false);
                return new HeaderViewHolder(view);
            }
            case VIEW_TYPE_ITEM: {
                View view = inflater.inflate(R.layout.item_live_filter_category, parent, false);
                // Category holders get the Context because bind uses it to switch the text
                // appearance.
                return new CategoryViewHolder(context, view, listener);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GameTabItem item = items.get(position);
        // The casts below rely on the holder having been created for the type this returns for the
        // same position.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER: {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.bind(item);
                break;
            }
            case VIEW_TYPE_ITEM: {
                CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
                viewHolder.bind(item);
                break;
            }
            default:
                break;
        }

    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        HeaderViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tv_title);
        }

        public void bind(GameTabItem item) {
            // Header rows show the entry's title; in this file description serves only to mark the
            // header.
            titleView.setText(item.title);
        }
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Context context;
        private GameTabItem item;
        private TextView nameView;
        private FrescoThumbnailView iconView;
        private OnItemClickListener<GameTabItem> listener;

        CategoryViewHolder(Context context, View view, OnItemClickListener<GameTabItem> listener) {
            super(view);
            this.context = context;
            this.listener = listener;
            nameView = view.findViewById(R.id.tv_name);
            iconView = view.findViewById(R.id.iv_tab_icon);
            view.setOnClickListener(this);
        }

        /**
         * Visibility and text style are set in both branches on every bind, so a recycled row does
         * not keep the previous item's icon state or highlight.
         */
        public void bind(GameTabItem item) {
            this.item = item;
            nameView.setText(item.title);
            if (StringUtils.isEmpty(item.icon)) {
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                iconView.setVisibility(View.INVISIBLE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                // Both requested dimensions are ListSizes.SMALL, and the default image argument is
                // 0.
                iconView.loadUrlWithDefault(item.icon, 0, ThumbnailSizes.ListSizes.SMALL, ThumbnailSizes.ListSizes
                        .SMALL);
            }
            if(item.selected){
                // The two-argument setTextAppearance takes a Context, which is why the holder
                // stores one.
                nameView.setTextAppearance(context,R.style.font14_red_bold);
            }else{
                nameView.setTextAppearance(context,R.style.font14_black_normal);
            }

        }

        @Override
        public void onClick(View v) {
            // item is null until the first bind and listener may be null, so a click in either
            // case is ignored.
            if (listener != null && item != null) {
                listener.onItemClick(v, item, null, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // items must be non-null, because the count is read from it directly.
        return items.size();
    }
}
