/*
 * Builds the search page list of history, hot games and hot words as one RecyclerView. Rows come
 * in a fixed order: the header rows counted by headerCount, then one hot-games row if hotGames is
 * non-empty, then one flag row if hotWords is non-empty, then one row per hot word.
 * getItemViewType, getContentCount and onBindViewHolder each rebuild this order from the list
 * sizes, so they must change together. Clicks on history chips and hot words call search on the
 * context, which must therefore be a SearchActivity.
 */
package com.meldavel.drarero.live.view.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.BannerItem;
import com.meldavel.drarero.live.constants.MessageInfo2;
import com.meldavel.drarero.live.constants.SectionItem;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.view.activity.SearchActivity;
import com.meldavel.drarero.live.view.adapter.search.SearchHotGameItemAdapter;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.FlowLayout;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

/**
 * @Description 热门搜索
 */
public class HotSearchAdapter extends BaseMultipleItemAdapter {

    private Context                      context3;
    private OnDeleteHistoryListener      deleteListener;
    private LayoutInflater               inflater3;
    private List<MessageInfo2>           historyList;//历史列表
    private List<BannerItem>     hotWords;//热搜列表
    private List<SectionItem>            hotGames;//热门游戏

    /**
     * View types for the flag row and the hot-games row; onCreateViewHolder checks for them before
     * it falls back to the base adapter.
     */
    public static final int TYPE_FLAG           = 3;
    public static final int TYPE_HOT_GAMES      = 4;//热门游戏


    public HotSearchAdapter(Context context) {
        super(context);
        this.context3 = context;
        inflater3 = LayoutInflater.from(context3);
        // The three lists start empty and are never replaced, so the setters and
        // HotGamesViewHolder.bind always work on these same objects.
        hotWords = new ArrayList<>();
        hotGames = new ArrayList<>();
        historyList = new ArrayList<>();
    }

    /**
     * 设置删除历史纪录监听
     */
    public void setDeleteListener(OnDeleteHistoryListener listener) {
        this.deleteListener = listener;
    }

    /**
     * 删除历史纪录按钮监听
     */
    public interface OnDeleteHistoryListener {
        void onDeleteClick(View v);
    }

    /**
     * True only at the flag row above the hot words. That row is at headerCount + 1 when there are
     * hot games and at headerCount when there are none. Always false when hotWords is empty.
     */
    public boolean isHotWordPosition(int position) {
        int gameCount = 0;
        if (hotGames != null && hotGames.size() > 0) {
            gameCount = 1;
        }
        if (hotWords != null && hotWords.size() > 0 && position == gameCount + headerCount) {
            return true;
        }
        return false;
    }

    public boolean isHotGamesPosition(int position) {
        // True only at the first row after the headers, and only when hotGames is non-empty.
        if (hotGames != null && hotGames.size() > 0 && position == headerCount) {
            return true;
        }
        return false;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the passed list do not
     * show, and list must not be null. None of these setters notifies the RecyclerView, so the
     * caller must refresh it after setting data.
     */
    public void setHistoryList(List<MessageInfo2> list) {
        historyList.clear();
        historyList.addAll(list);
    }

    public void setHotGames(List<SectionItem> list) {
        hotGames.clear();
        hotGames.addAll(list);
    }

    public void setHotWords(List<BannerItem> list) {
        hotWords.clear();
        hotWords.addAll(list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FLAG) {
            return new FlagViewHolder(inflater3.inflate(R.layout.layout_hot_search_flag, parent, false));
        }
        if (viewType == TYPE_HOT_GAMES) {
            // The inner horizontal list and its SearchHotGameItemAdapter are created once per row
            // here; HotGamesViewHolder.bind only hands that adapter its games.
            View hotGames = inflater.inflate(R.layout.layout_hot_grams_search, parent, false);
            RecyclerView recyclerView = (RecyclerView) hotGames.findViewById(R.id.search_rv_hot_games);
            LinearLayoutManager lm = new LinearLayoutManager(context3);
            lm.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(lm);
            SearchHotGameItemAdapter adapter = new SearchHotGameItemAdapter(context3);
            recyclerView.setAdapter(adapter);
            return new HotGamesViewHolder(hotGames);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderViewHolder(inflater3.inflate(R.layout.layout_history_search, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent) {
        return new ContentViewHolder(inflater3.inflate(R.layout.item_hot_search, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Example with headerCount 1, three games and five words: position 0 is a header, 1 is
        // TYPE_HOT_GAMES, 2 is TYPE_FLAG (1 + hotGamePosition 1), and 3 to 7 are content rows.
        // With no games, the flag row moves up to position 1.
        int hotGamePosition = 0;
        if (hotGames != null && hotGames.size() > 0) {
            hotGamePosition = 1;
        }
        if (headerCount != 0 && position < headerCount) {
            return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        } else if (hotGames != null && hotGames.size() > 0 && position == headerCount) {
            return TYPE_HOT_GAMES;
        } else if (hotWords != null && hotWords.size() > 0 && position == headerCount + hotGamePosition) {
            return TYPE_FLAG;
        }
        return ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
    }

    @Override
    public int getItemCount() {
        // With no hot words and no games, only the header rows remain.
        return headerCount + getContentCount();
    }

    @Override
    public int getContentCount() {
        // One row per hot word plus the flag row, plus one hot-games row. For five words and three
        // games that gives 5 + 1 + 1 = 7. An empty hotWords list also drops the flag row.
        int count = 0;
        if (hotWords != null && hotWords.size() > 0) {
            count = hotWords.size() + 1;//加1是热搜标签
        }
        if (hotGames != null && hotGames.size() > 0) {
            count++;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class instead of the view type; the flag row has a fixed layout
        // and needs no data.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
            viewHolder.bind(viewHolder);
        } else if (holder instanceof HotGamesViewHolder) {
            HotGamesViewHolder viewHolder = (HotGamesViewHolder) holder;
            viewHolder.bind(viewHolder);
        } else if (holder instanceof FlagViewHolder) {

        } else if (holder instanceof ContentViewHolder) {
            // Turns the adapter position into an index into hotWords by removing the rows placed
            // before the words. With headerCount 1 and both lists non-empty, position 3 gives 3 -
            // 1 - 1 - 1 = 0, the first word.
            position = position - headerCount;
            if (hotGames != null && hotGames.size() > 0) {
                position = position - 1;//减1是热门游戏占1个item
            }
            if (hotWords != null && hotWords.size() > 0) {
                position = position - 1;//减1是热搜标签占1个item
            }
            // Nothing is bound if the offsets come out below the first word.
            if (position >= 0) {
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                viewHolder.bindHotWord(viewHolder, hotWords.get(position));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        return null;
    }


    /**
     * 历史纪录
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_delete_history)
        public ImageView mDeleteHistory;
        @BindView(R.id.flowlayout)
        public FlowLayout flowLayout;

        public HeaderViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Rebuilds the history chips from historyList on every bind, calling removeAllViews first
         * so a recycled header does not keep chips from an earlier bind. Each chip carries its
         * MessageInfo2 as its view tag, and the one shared listener reads that tag to get the
         * title to search. When historyList is empty the loop is skipped and the flow layout keeps
         * what it had.
         */
        public void bind(final HeaderViewHolder mHolder) {
            if (historyList != null && historyList.size() > 0) {
                mHolder.flowLayout.removeAllViews();
                View.OnClickListener onclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object obj = v.getTag();
                        if (obj instanceof MessageInfo2) {
                            MessageInfo2 item = (MessageInfo2) obj;
                            if (context3 != null) {
                                // Records the history click with both the analytics tracker and
                                // the event reporter, then starts the search with the chip's
                                // title.
                                AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_HISTORY");
                                EventReporter.reportClick("SEARCH_HISTORY");
                                ((SearchActivity) context3).search(item.title, "1");
                            }
                        }
                    }
                };
                for (MessageInfo2 item : historyList) {
                    View itemView = LayoutInflater.from(context3).inflate(R.layout.flowlayout_item_search_history, mHolder.flowLayout, false);
                    TextView tv = itemView.findViewById(R.id.tv_item_text);
                    tv.setText(item.title);
                    itemView.setTag(item);
                    itemView.setOnClickListener(onclick);
                    mHolder.flowLayout.addView(itemView);
                }
            }
            // Delete clicks go to the listener set through setDeleteListener, and a null listener
            // ignores them. The listener is read at click time, so setting it after binding still
            // takes effect.
            mHolder.mDeleteHistory.setOnClickListener(v -> {
                if (deleteListener != null) {
                    deleteListener.onDeleteClick(v);
                }
            });
        }
    }

    /**
     * 热搜内容
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.search_tv_hotword)
        public TextView mHotWords;
        @BindView(R.id.view_line)
        public View mDivider;
        @BindView(R.id.search_iv_word_mark)
        public FrescoThumbnailView mWordMark;
        @BindView(R.id.search_iv_word_change)
        public FrescoThumbnailView mWordChange;

        public ContentViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * onBindViewHolder passes this same holder as holder. A mark icon shows only when markType
         * is non-zero and markIcon is non-empty. With the mark shown, the word's maximum width
         * drops from 140dp to 114dp to leave room for it.
         */
        public void bindHotWord(final ContentViewHolder holder, final BannerItem hotWord) {
            holder.mDivider.setVisibility(View.GONE);
            if (hotWord.showDivider){
                holder.mDivider.setVisibility(View.VISIBLE);
            } else {
                holder.mDivider.setVisibility(View.GONE);
            }

            if (hotWord.markType != 0 && !TextUtils.isEmpty(hotWord.markIcon)) {
                mWordMark.loadFallbackResized(hotWord.markIcon, 0, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
                mWordMark.setVisibility(View.VISIBLE);
                holder.mHotWords.setMaxWidth(ScreenUtils.dpToPx(context3, 114.0F));
            } else {
                mWordMark.setVisibility(View.GONE);
                holder.mHotWords.setMaxWidth(ScreenUtils.dpToPx(context3, 140.0F));
            }

            // The change icon passes ic_default_hot_words as its fallback resource, while the mark
            // icon above passes 0.
            if (!TextUtils.isEmpty(hotWord.changeIcon)) {
                mWordChange.setVisibility(View.VISIBLE);
                mWordChange.loadFallbackResized(hotWord.changeIcon, R.drawable.ic_default_hot_words, ThumbnailSizes.BASE_WIDTH, ThumbnailSizes.BASE_WIDTH);
            } else {
                mWordChange.setVisibility(View.GONE);
            }

            holder.mHotWords.setText(hotWord.keyword);
            // The listener captures this bind's hotWord, so a recycled row searches for the word
            // it was last bound to.
            holder.itemView.setOnClickListener(v -> {
                if (context3 != null) {
                    AnalyticsRegistry.getInstance().getEventTracker().track("SEARCH_HOT_SEARCH");
                    EventReporter.reportClick("SEARCH_HOT_SEARCH");
                    ((SearchActivity) context3).search(hotWord.keyword, "2");
                }
            });
        }
    }

    /**
     * 热门区域
     */
    public class FlagViewHolder extends RecyclerView.ViewHolder {
        public FlagViewHolder(View v) {
            super(v);
        }
    }

    /**
     * 热门游戏
     */
    public class HotGamesViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.search_rv_hot_games)
        public RecyclerView recyclerView;

        public HotGamesViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        /**
         * Gives the inner adapter created in onCreateViewHolder the adapter's own hotGames list
         * object; the cast depends on that adapter having been set there.
         */
        public void bind(final  HotGamesViewHolder holder){
            ((SearchHotGameItemAdapter)holder.recyclerView.getAdapter()).setGames(hotGames);
        }
    }


}
