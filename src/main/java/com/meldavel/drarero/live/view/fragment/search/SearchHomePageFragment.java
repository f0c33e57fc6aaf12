/*
 * Builds the search landing page as a two-column grid whose adapter holds a search-history header,
 * hot search words and hot games. initViews sets isFirstLoad and asks the presenter for the
 * locally stored history. When showHotSearch gets that history on the first load, it goes on to
 * request the home page data, which showSearchData then displays. Later reloads through
 * reloadLocalCategories clear isFirstLoad, so only the history part is redrawn. showSearchData
 * also sets highlighted on every hot word with an even position and makes the link of a randomly
 * picked hot word the activity's hint text.
 */
package com.meldavel.drarero.live.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.BannerItem;
import com.meldavel.drarero.live.constants.MessageInfo2;
import com.meldavel.drarero.live.constants.SectionGroup;
import com.meldavel.drarero.live.constants.SectionItem;
import com.meldavel.drarero.live.presenter.search.SearchHomePresenter;
import com.meldavel.drarero.live.view.activity.SearchActivity;
import com.meldavel.drarero.live.view.adapter.HotSearchAdapter;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;

/**
 * 搜索首页
 */
public class SearchHomePageFragment extends BaseFragment {

    private static final String TAG = "SearchHomePageFragment";
    private SearchHomePresenter presenter;
    private EmptyLoadingView emptyView;
    private RecyclerView hotRecyclerView;

    private HotSearchAdapter adapter;

    /**
     * Decides whether a history update also loads hot words and hot games; it is true after
     * initViews and false after reloadLocalCategories.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchHomePresenter();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.header_fragment_search_home, container, false);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        hotRecyclerView = (RecyclerView) view.findViewById(R.id.search_hot_rl_layout);
        adapter = new HotSearchAdapter(getActivity());
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        hotRecyclerView.setLayoutManager(layoutManager);
        hotRecyclerView.setAdapter(adapter);
        // Attached here, before initViews asks the presenter for the local history.
        presenter.attachView(this);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header, hot-game and hot-word rows take the full span count of 2, so they fill a
                // whole line; every other row takes one column, so two of them share a line.
                boolean isSpecialPosition = adapter.isHeaderPosition(position) || adapter.isHotGamesPosition(position) || adapter.isHotWordPosition(position);
                return isSpecialPosition ? layoutManager.getSpanCount() : 1;
            }
        });
        // The delete control in the adapter clears the stored history through the presenter.
        adapter.setDeleteListener(v -> {
            if (presenter != null) {
                presenter.clearCategories();
            }
        });
        return view;
    }

    @Override
    protected void initViews() {
        // Reset whenever views are set up again, so a rebuilt view loads the hot data again as
        // well as the history.
        isFirstLoad = true;
        if (presenter != null) {
            presenter.loadLocalCategories();
        }
        setEmptyRetry();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    /**
     * 更新搜索历史
     */
    public void showHotSearch(List<MessageInfo2> histories) {
        // With no history, the header count drops to 0 so the history section is hidden, and the
        // adapter gets a fresh empty list instead of keeping old entries.
        if (StringUtils.isEmpty(histories)) {
            adapter.setHeaderCount(0); //隐藏搜索历史
            adapter.setHistoryList(new ArrayList<>());
        } else {
            adapter.setHeaderCount(1);
            adapter.setHistoryList(histories);
        }
        // On the first load the adapter is not redrawn here; showSearchData redraws it once the
        // hot data is shown.
        if (isFirstLoad) {//首次加载时，应该同时加载热搜和热门游戏
            LogUtils.info(TAG, "加载热词和热门游戏");
            if (presenter != null) {
                presenter.loadHomePage();
            }
        } else {
            LogUtils.info(TAG, "更新搜索历史数据");
            // After a later history update, the grid scrolls to the top so the refreshed history
            // header is in view.
            hotRecyclerView.scrollToPosition(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示热搜和热门游戏数据
     */
    public void showSearchData(SectionGroup sectionGroup) {
        // A null section group leaves the adapter's earlier hot data in place, but the grid is
        // still scrolled up and redrawn.
        if (sectionGroup != null) {
            List<SectionItem> hotGames = sectionGroup.getBottomItems();
            // A missing or empty hot-game list is replaced with a new empty list, so stale games
            // are not kept.
            if (hotGames != null && hotGames.size() > 0) {
                adapter.setHotGames(hotGames);
            } else {
                adapter.setHotGames(new ArrayList<>());
            }
            List<BannerItem> hotWords = sectionGroup.getTopItems();
            if (hotWords != null && hotWords.size() > 0) {
                for (BannerItem item : hotWords) {
                    // Highlighting follows each item's own position field, not its index in the
                    // list: positions 0, 2 and 4 are highlighted and 1 and 3 are not.
                    if (item.position % 2 == 0) {
                        item.highlighted = true;
                    } else {
                        item.highlighted = false;
                    }
                }
                // Right after the words are set, the link of one randomly chosen word becomes the
                // activity's hint text.
                adapter.setHotWords(hotWords);
                ((SearchActivity) context).setHintText(pickRandomLink(hotWords));
            } else {
                adapter.setHotWords(new ArrayList<>());
            }
        }
        hotRecyclerView.scrollToPosition(0);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks later history loads as updates, so showHotSearch only redraws the history and does not
     * fetch the home page again.
     */
    public void reloadLocalCategories() {
        isFirstLoad = false;
        presenter.loadLocalCategories();
    }

    /**
     * 根据不同的条件显示不同的视图
     */
    @Override
    public void showViewState(int flag) {
        // Flag 6 hides the grid and passes 6 to the empty view as its state; flag 2 hides the
        // empty view and shows the grid; any other flag changes nothing.
        switch (flag) {
            case 6:
                hotRecyclerView.setVisibility(View.GONE);
                emptyView.setState(flag);
                break;
            case 2:
                emptyView.setVisibility(View.GONE);
                hotRecyclerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 点击空视图时重试
     */
    private void setEmptyRetry() {
        // A retry reloads only the history; while isFirstLoad is still true, that leads on to the
        // home page load in showHotSearch.
        emptyView.setOnEmptyClickListener(v -> {
            if (presenter != null) {
                presenter.loadLocalCategories();
            }
        });
    }

    /**
     * Returns "" when the list is null or empty, or when reading it throws.
     */
    private String pickRandomLink(List<BannerItem> hotWords) {
        String link = "";
        try {
            Random random = new Random();
            if (hotWords != null && hotWords.size() > 0) {
                int listSize = hotWords.size();
                // nextInt(listSize) returns a value from 0 to listSize - 1, so with 5 hot words
                // the index is between 0 and 4.
                int index = random.nextInt(listSize);
                link = hotWords.get(index).link;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return link;
    }
}
