/*
 * Shows a list of AnchorInfo entries in a RecyclerView as section header rows and anchor rows,
 * choosing the row kind for each position from that entry's headerMark. getItemViewType decides
 * the kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder computes the
 * kind again and casts the holder to match before binding, so these three must agree. The list and
 * the listener given to the constructor are stored by reference, and only anchor rows report
 * clicks.
 */
package com.meldavel.drarero.live.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.AnchorInfo;

import java.util.List;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * Same header and row split as GameTabAdapter, but the header mark is read from headerMark.
 */
public class AnchorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Matched exactly and case-sensitively, so a null headerMark gives an anchor row.
     */
    public static final String HEADER_MARK = "Header";
    /**
     * These are the view type ids that getItemViewType returns and that both switches below test;
     * they only need to differ from each other.
     */
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    private Context context;
    /**
     * Read by position in every callback, and RecyclerView only sees changes to it after a notify
     * call on this adapter.
     */
    private List<AnchorInfo> anchors;
    private OnItemClickListener<AnchorInfo> listener;

    public AnchorAdapter(Context context, List<AnchorInfo> anchors, OnItemClickListener<AnchorInfo> listener) {
        this.anchors = anchors;
        this.context = context;
        this.listener = listener;
    }

    /**
     * position must lie within anchors, because get is called on it with no bounds check.
     */
    @Override
    public int getItemViewType(int position) {
        // Items marked as header start a new section
        if (HEADER_MARK.equals(anchors.get(position).headerMark)) {
            return VIEW_TYPE_HEADER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // getItemViewType only returns VIEW_TYPE_HEADER or VIEW_TYPE_ITEM, so the default branch
        // returning null is reached only for some other id.
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                // Passing parent with attachToRoot false applies the row XML's layout params and
                // leaves attaching the view to RecyclerView.
                View view = inflater.inflate(R.layout.item_near_by_header, parent, false);
                return new NearbyHeaderViewHolder(view);
            }
            case VIEW_TYPE_ITEM: {
                View view = inflater.inflate(R.layout.item_nearby_anchorinfo, parent, false);
                return new NearbyAnchorViewHolder(view,listener);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnchorInfo anchor = anchors.get(position);
        // The cast below relies on RecyclerView having handed over a holder of the type that
        // getItemViewType returns for this same position.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_HEADER: {
                NearbyHeaderViewHolder viewHolder = (NearbyHeaderViewHolder) holder;
                viewHolder.bind(anchor);
                break;
            }
            case VIEW_TYPE_ITEM: {
                NearbyAnchorViewHolder viewHolder = (NearbyAnchorViewHolder) holder;
                viewHolder.bind(anchor);
                break;
            }
            default:
                break;
        }
    }

    private static class NearbyHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        NearbyHeaderViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.tv_title);
        }

        public void bind(AnchorInfo anchor){
            // The header title is set from userId, the same field that anchor rows show as the
            // nickname.
            titleView.setText(anchor.userId);
        }
    }

    private static class NearbyAnchorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Holds the entry from the last bind, so a click on this recycled row reports the item it
         * shows now and not an earlier one.
         */
        private AnchorInfo anchor;
        private ImageView sexView;
        private TextView nicknameView;
        private FrescoThumbnailView photoView;
        private OnItemClickListener<AnchorInfo> listener;

        NearbyAnchorViewHolder(View view,OnItemClickListener<AnchorInfo> listener){
            super(view);
            this.listener = listener;
            photoView = view.findViewById(R.id.iv_nearby_anchor_photo);
            sexView = view.findViewById(R.id.iv_nearby_sex);
            nicknameView = view.findViewById(R.id.tv_nearby_nickname);
            view.setOnClickListener(this);
        }

        public void bind(AnchorInfo anchor){
            this.anchor = anchor;
            // The photo url is read from photoUrl. Width and height are both BASE_WIDTH / 3, with
            // default_color_bg as the default image.
            photoView.loadUrlWithDefault(anchor.photoUrl, R.drawable.default_color_bg, ThumbnailSizes.BASE_WIDTH / 3
                    , ThumbnailSizes.BASE_WIDTH / 3);
            nicknameView.setText(anchor.userId);
        }

        @Override
        public void onClick(View v) {
            // anchor stays null until the first bind and listener may be null, so a click in
            // either state does nothing.
            if(listener != null && anchor != null){
                listener.onItemClick(v,anchor,null,null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }
}
