/*
 * Home-page row that shows a panel's games in a horizontal strip of at most five cells, with the
 * fifth acting as a "more" entry. setData stores the panel in the shared pannelItem field and
 * refreshes the inner GalleryAdapter. That adapter reads the field for both its count and each
 * cell, so the panel has to be set before the strip shows any rows. Each GameItemHolder sizes
 * itself to a fifth of the screen width and parses the item's subtitle JSON for its icon and live
 * count. The adapter's click handler either opens the game category or forwards regular game taps
 * to the outer click listener.
 */
package com.meldavel.drarero.live.view.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.GameMetaBean;
import com.meldavel.drarero.live.bean.game.MoreGameMetaBean;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.utils.ActivityNavigator;
import com.meldavel.drarero.live.utils.ItemViewHolder;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.base.BaseActivity;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class GalleryViewHolder extends ItemViewHolder implements View.OnClickListener {

    private Context context;
    private PannelItem pannelItem;
    /**
     * Every bindGame call writes this field, so it holds the last cell bound, not the one the user
     * touched.
     */
    private ListItem selectedItem;
    /**
     * Receives taps on the first four cells, and only for items whose displayStyle is "2".
     */
    private OnItemClickListener<ListItem> clickListener;
    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;

    public GalleryViewHolder(View itemView, OnItemClickListener<ListItem> clickListener) {
        super(itemView);
        context = itemView.getContext();
        this.clickListener = clickListener;
        recyclerView = itemView.findViewById(R.id.game_gallery);
        galleryAdapter = new GalleryAdapter();
        recyclerView.setAdapter(galleryAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Caps the strip length in getItemCount. The click handler treats index MAX_ITEMS - 1, which
     * is 4, as the "more" cell.
     */
    public static final int MAX_ITEMS = 5;

    /**
     * Only swaps the reference and redraws the strip. A null panel leaves the strip empty, because
     * getItemCount then returns 0.
     */
    public void setData(PannelItem item) {
        pannelItem = item;
        galleryAdapter.notifyDataSetChanged();
    }

    public class GameItemHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private FrescoThumbnailView coverView;
        private TextView liveCountView;
        private View rootView;
        public View itemRoot;
        public ImageView moreIcon;

        public GameItemHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.game_name);
            coverView = v.findViewById(R.id.iv_cover);
            liveCountView = v.findViewById(R.id.game_live_cnt);
            rootView = v.findViewById(R.id.root_view);
            moreIcon = v.findViewById(R.id.iv_ic_homepage_more);
            itemRoot = v;
            // Each cell takes one fifth of the screen width; for example, a 1080 px screen gives
            // 216 px per cell.
            int w = ScreenUtils.getScreenSize(context).x / 5;
            rootView.setLayoutParams(new LinearLayout.LayoutParams(w, ScreenUtils.dpToPx(context, LinearLayout.LayoutParams.WRAP_CONTENT)));
        }

        /**
         * Position 4 replaces the item's name with the "more" label and shows the more icon. Other
         * positions show the name and hide the icon, which has to be reset because cells are
         * recycled.
         */
        public void bindGame(int position, ListItem item) {
            selectedItem = item;
            if (position == 4) {
                //更多
                moreIcon.setVisibility(View.VISIBLE);
                nameView.setText(context.getString(R.string.str_more));
            } else {
                moreIcon.setVisibility(View.GONE);
                nameView.setText(item.name);
            }
            // The subtitle carries JSON metadata. When it does not parse to a GameMetaBean, the
            // cover and live count keep whatever the previous binding left.
            GameMetaBean meta = JsonUtils.fromJson(item.subtitle, GameMetaBean.class);
            if (meta != null) {
                coverView.loadFallbackResized(meta.icon, R.drawable.bg_default_game_homepage, ThumbnailSizes.BASE_WIDTH / 6, ThumbnailSizes.BASE_WIDTH / 6);
                Drawable drawableLeft = ContextCompat.getDrawable(context, R.drawable.ic_live_red);
                // A drawable from ContextCompat starts without bounds, and setCompoundDrawables
                // draws only with bounds set, so the bounds are set to the drawable's minimum size
                // first.
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                liveCountView.setCompoundDrawables(drawableLeft, null, null, null);
                liveCountView.setText(String.valueOf(meta.liveCount));
            }
        }

        /**
         * Alternative "more" rendering: it shows the total game count from a MoreGameMetaBean in
         * the subtitle, clears the live icon and loads the fixed "more category" image.
         */
        public void bindMore(ListItem item) {
            nameView.setText(R.string.str_more);
            MoreGameMetaBean meta = JsonUtils.fromJson(item.subtitle, MoreGameMetaBean.class);
            liveCountView.setText(String.format(context.getString(R.string.game_more_cnt), meta.gameCount));
            liveCountView.setCompoundDrawables(null, null, null, null);
            coverView.loadUrlWithDefault(null, R.drawable.iv_more_category, ThumbnailSizes.ListSizes.SMALL, ThumbnailSizes.ListSizes.SMALL);
        }

    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent so it gets layout params, but not attached, since
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_listem_game_gallery, parent, false);
            return new GameItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Relies on getItemCount having capped positions to the list size, so the index is in
            // range here.
            final ListItem item = pannelItem.items.get(position);
            GameItemHolder gameHolder = (GameItemHolder) holder;
            gameHolder.itemRoot.setTag(item);
            gameHolder.bindGame(position, item);
            // Captured at bind time, so the "more" cell opens the category key of the panel bound
            // at that moment.
            final String targetKey = pannelItem.header.targetKey;
            // The lambda captures the bind-time position. Each bind replaces the previous
            // listener, so a recycled cell does not keep a stale position.
            holder.itemView.setOnClickListener(v -> {
                if (position == MAX_ITEMS - 1) {
                    //更多
                    AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_MORE_GAME");

                    ActivityNavigator.openGameCategory((BaseActivity) context, targetKey, "3", "11");
                } else {
                    // Taps on the first four cells are tracked by position and forwarded with "2"
                    // and "9" only when displayStyle is "2". Taps on items with any other style do
                    // nothing.
                    if ("2".equals(item.displayStyle)) {
                        if (position == 0) {
                            AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_HOTGAME_1");
                        } else if (position == 1) {
                            AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_HOTGAME_2");
                        } else if (position == 2) {
                            AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_HOTGAME_3");
                        } else if (position == 3) {
                            AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_HOTGAME_4");
                        }
                        clickListener.onItemClick(v, item, "2", "9");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when there is no panel or no items, and otherwise min(size, MAX_ITEMS).
            // For example, 8 items give 5 cells and 3 items give 3.
            if (pannelItem == null) {
                return 0;
            }
            int count = 0;
            if (pannelItem.items != null && pannelItem.items.size() > 0) {
                count = pannelItem.items.size();
                if (count > MAX_ITEMS) {
                    count = MAX_ITEMS;
                }
            }
            return count;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
