/*
 * Shows a row of hot games in a RecyclerView, one cell per SectionItem, with each cell sized to a
 * quarter of the screen width. The caller fills the list through setGames. onCreateViewHolder and
 * onBindViewHolder hand off to createHolder and bindHolder, which inflate the cell and pass the
 * item at that position to the holder's bindData. Tapping a cell records an analytics event,
 * reports a click and opens the search list screen with that game's items.
 */
package com.meldavel.drarero.live.view.adapter.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.SectionItem;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.view.activity.search.SearchListActivity;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class SearchHotGameItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Owned by the adapter and never replaced; setGames copies the caller's elements into it, so
     * later changes to the caller's list are not shown.
     */
    private List<SectionItem> games;

    public SearchHotGameItemAdapter(Context context) {
        this.context = context;
        this.games = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null argument leaves the current games as they are, and an empty list clears them. This
     * method sends no change notification, so the caller must refresh the RecyclerView for it to
     * see the new data.
     */
    public void setGames(List<SectionItem> games) {
        if (games != null) {
            this.games.clear();
            this.games.addAll(games);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HotGameItemViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_search_hot_games, parent, false);
        return new HotGameItemViewHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter returns comes from createHolder.
        bindHolder((HotGameItemViewHolder) holder , position);

    }

    public void bindHolder(HotGameItemViewHolder holder , int position){
        holder.bindData(holder , games.get(position));
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    class HotGameItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.search_fv_game_cover)
        public FrescoThumbnailView mCover;
        @BindView(R.id.search_iv_game_mark)
        public FrescoThumbnailView mIconMark;
        @BindView(R.id.search_tv_game_name)
        public TextView mGameName;

        @BindView(R.id.rootview)
        public View mRootView;

        public HotGameItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The cell width is a quarter of the screen width in pixels. For example, a screen
            // 1080 wide gives 270 per cell, and integer division drops any remainder.
            int screenWidth = ScreenUtils.getScreenSize(context).x;
            int width = screenWidth/4;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ScreenUtils.dpToPx(context, -2.0F));
            mRootView.setLayoutParams(layoutParams);
        }

        public void bindData(HotGameItemViewHolder holder, SectionItem game) {
            // The corner mark is shown only when the game has a nonzero sort value and a non-empty
            // subtitle, and the subtitle is passed as the image to load. Otherwise the mark is
            // hidden, so a recycled cell does not keep the previous game's mark.
            if (game.getSort() != 0&& !TextUtils.isEmpty(game.getSubtitle())) {
                holder.mIconMark.setVisibility(View.VISIBLE);
                holder.mIconMark.loadFallbackResized(game.getSubtitle() , 0 , ThumbnailSizes.BASE_WIDTH ,ThumbnailSizes.BASE_WIDTH);
            } else {
                holder.mIconMark.setVisibility(View.GONE);
            }
            holder.mGameName.setText(game.getDesc());
            holder.mCover.loadFallbackResized(game.getIcon() , R.drawable.ic_default_hot_game
                    ,ThumbnailSizes.BASE_WIDTH ,ThumbnailSizes.BASE_WIDTH);
            // The listener captures the game from this bind, so each rebind replaces it with the
            // current item's listener.
            holder.itemView.setOnClickListener(v -> {
                AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_HOT_GAME");
                EventReporter.reportClick("SEARCH_HOT_GAME");
                SearchListActivity.start(context , "2" , game.getDesc() ,
                        game.getItems(), "4" , "9");
            });
        }
    }
}
