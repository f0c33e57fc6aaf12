/*
 * Shows search results for one keyword as a single list: anchor, game and digest-post panels
 * picked by subtitle from the panel list given to showSearchResult, followed by the digest posts
 * themselves, with paging for more digest posts. search stores the keyword and source and starts a
 * request; pull-to-refresh and the empty view's retry send it again with the stored values. Two
 * flags, isRefresh and isLoadingMore, steer showViewState. A first search hides the list behind a
 * loading view, while a pull refresh keeps the list visible and stops its spinner when state 2
 * arrives. The fragment also listens on the event bus for NamedFlag events and updates the follow
 * state of the selected row.
 */
package com.meldavel.drarero.live.view.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.event.NamedFlag;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.presenter.search.SearchResultPresenter;
import com.meldavel.drarero.live.view.adapter.search.SearchResultAdapter;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.rx.rxbus.annotation.Subscribe;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

/**
 * 搜索结果页--主播、游戏、主题
 */
public class SearchResultFragment extends BaseFragment {

    private static final String TAG = "SearchResultFragment";
    private SwipRefreshRecyclerView recyclerView;
    private EmptyLoadingView emptyView;

    private SearchResultPresenter presenter;
    private SearchResultAdapter adapter;
    /**
     * The last keyword and its source from search; refresh and retry resend both and send nothing
     * while keyword is empty.
     */
    private String keyword;
    private String keywordSource;

    /**
     * True for a new search or a retry; only while it is true does state 1 hide the list behind
     * the loading view. State 2 and load-more clear it.
     */
    private boolean isRefresh = true;
    /**
     * True only from a pull refresh until the next state 2, or until a new search resets it.
     */
    private boolean isLoadingMore = false;

    /**
     * 精华贴分组
     */
    private PannelItem digestItem = null;

    /**
     * Matched against PannelItem.subtitle in findPannelItem; the TYPE_VIDEO panel supplies the
     * digest posts and the paging cursor.
     */
    public static final String TYPE_ANCHOR = "2"; //主播、游戏、精华贴的独特标志
    public static final String TYPE_GAME = "7";
    public static final String TYPE_VIDEO = "5";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onRefreshSubscribeEvent receive NamedFlag events; onDestroyView
        // removes it.
        EventBus.register(this);
        presenter = new SearchResultPresenter(getActivity());
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        recyclerView = (SwipRefreshRecyclerView) view.findViewById(R.id.search_result_recyclerview);
        emptyView = (EmptyLoadingView) view.findViewById(R.id.empty_view);
        adapter = new SearchResultAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The footer shows the load-more indicator at the end of the list.
        recyclerView.setFooterView(new DefaultLoadMoreView(getActivity()));
        return view;
    }

    @Override
    protected void initViews() {
        if (presenter != null) {
            // Attached in initViews, so the presenter can report back to the views built in
            // createView.
            presenter.attachView(this);
        }
        setListeners();
    }

    private void setListeners() {
        recyclerView.setRefreshListener(() -> {
            if (recyclerView != null) {//下拉刷新
                // Set so that showViewState(1) is skipped and the list stays visible, and so that the
                // next showViewState(2) calls stopRefresh.
                isLoadingMore = true;
                recyclerView.scrollToPosition(0);
                recyclerView.startRefresh();
                // Repeats the last search with its stored source; before the first search there is
                // no keyword, so no request is sent.
                if (presenter != null && !TextUtils.isEmpty(keyword)) {
                    presenter.searchLives(keyword, keywordSource);
                }
            }
        });

        recyclerView.setLoadMoreListener(() -> {//加载更多
            // Clearing isRefresh keeps a later state 1 from hiding the list while a page loads.
            isRefresh = false;
            if (digestItem != null) {
                // The next page is requested by the digest header's target key; the presenter's
                // cursor was set from the header's action URL in showSearchResult.
                if (digestItem.items != null && digestItem.items.size() > 0
                        && presenter != null) {
                    presenter.loadMoreResults(digestItem.header.targetKey);
                }
            } else {
                // Without a digest panel there is nothing to page, so the list is shown and state
                // 7 reports that there is no more data and turns load-more off.
                showViewState(2);
                showViewState(7);
            }
        });

        emptyView.setOnEmptyClickListener(v -> {//重试
            // Retry sets isRefresh again so that state 1 shows the loading view in place of the
            // empty view.
            isRefresh = true;
            if (presenter != null && !TextUtils.isEmpty(keyword)) {
                presenter.searchLives(keyword, keywordSource);
            }
        });
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    /**
     * 根据不同的条件显示不同的界面
     */
    @Override
    public void showViewState(int flag) {
        switch (flag) {
            case 1:
                // A pull refresh keeps the current list on screen instead of the loading view;
                // during load-more isRefresh is false, so the list also stays.
                if (isLoadingMore) return;
                if (isRefresh) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                // State 2 after a pull refresh ends the refresh and stops its spinner.
                if (isLoadingMore) {
                    isLoadingMore = false;
                    recyclerView.stopRefresh();
                }
                // Once results are shown, later state-1 calls no longer hide the list.
                isRefresh = false;
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                recyclerView.showLoading();
                break;
            case 3:
            case 4:
            case 5:
                // States 3, 4 and 5 are passed to the empty view as its state, and the list is
                // hidden.
                recyclerView.clearAnimation();
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(flag);
                break;
            case 6:
                recyclerView.clearAnimation();
                recyclerView.setVisibility(View.GONE);
                emptyView.setState(flag);
                break;
            case 7: //没有更多数据
                ToastUtils.showShort(context, R.string.str_nomoredata);
                // Turns load-more off until a new search or state 8 turns it back on.
                recyclerView.setLoadMoreEnabled(false);
                break;
            case 8:
                recyclerView.setLoadMoreEnabled(true);
                break;
        }
    }

    /**
     * 搜索直播视频
     */
    public void search(String keyword, String keywordSource) {
        LogUtils.info(TAG, "keyword = " + keyword + ", kwsource = " + keywordSource);
        // A new search resets both flags and turns load-more back on, in case state 7 switched it
        // off.
        isLoadingMore = false;
        isRefresh = true;
        // The view may not exist yet if search runs before createView, so it is checked first.
        if (recyclerView != null) {
            recyclerView.setLoadMoreEnabled(true);
        }
        // The loading state is shown before the keyword is stored and the request is sent.
        showViewState(1);
        if (presenter != null) {
            this.keyword = keyword;
            this.keywordSource = keywordSource;
            presenter.searchLives(keyword, keywordSource);
        }
    }

    /**
     * 显示搜索结果
     */
    public void showSearchResult(List<PannelItem> list) {
        if (list != null && list.size() > 0) {//获取到结果
            // Entries are added in a fixed order: anchor panel, game panel, digest panel, then
            // each digest post. With 3 anchors, no game panel and 4 posts, the list has 6 entries:
            // anchor panel, digest panel and 4 posts.
            List<Object> resultList = new ArrayList<>();
            PannelItem anchorPannelItem = findPannelItem(list, TYPE_ANCHOR);
            //主播数据存在
            if (anchorPannelItem != null) {
                if (anchorPannelItem.items != null && anchorPannelItem.items.size() > 0) {
                    resultList.add(anchorPannelItem);
                    // The top line is shown only when the anchor panel has items, and the bottom
                    // line only when the game panel has items.
                    adapter.setTopLineVisible(true);
                } else {
                    adapter.setTopLineVisible(false);
                }
            } else {
                adapter.setTopLineVisible(false);
            }
            PannelItem gamePannelItem = findPannelItem(list, TYPE_GAME);
            //游戏数据存在
            if (gamePannelItem != null) {
                if (gamePannelItem.items != null && gamePannelItem.items.size() > 0) {
                    resultList.add(gamePannelItem);
                    adapter.setBottomLineVisible(true);
                } else {
                    adapter.setBottomLineVisible(false);
                }
            } else {
                adapter.setBottomLineVisible(false);
            }
            PannelItem videoPannelItem = findPannelItem(list, TYPE_VIDEO);
            // Reset on each result set, so a digest panel from an earlier search cannot drive
            // load-more.
            digestItem = null;
            //精华贴数据存在
            if (videoPannelItem != null && videoPannelItem.items != null
                    && videoPannelItem.items.size() > 0) {
                // The header's action URL becomes the cursor that loadMoreResults pages from.
                presenter.setCursor(videoPannelItem.header.actionUrl);
                digestItem = videoPannelItem;
                resultList.add(videoPannelItem);
                resultList.addAll(videoPannelItem.items);
            }
            if (adapter != null) {
                adapter.setItems(resultList);
                // The adapter is set again and the list scrolled to the top, so each new result
                // set starts at its first row.
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(0);
                adapter.notifyDataSetChanged();
            }
        } else {//搜索结果为空
            // A null or empty result shows state 6; the adapter keeps its previous items, but the
            // list is hidden.
            showViewState(6);
        }
    }

    /**
     * 加载更多的精华贴结果
     */
    public void appendResult(List<ListItem> list) {
        LogUtils.info(TAG, "加载更多 --- " + list.size());
        // Only a non-empty page is appended after the existing entries.
        if (adapter != null && list != null && list.size() > 0) {
            adapter.appendItems(list);
        }
    }

    @Subscribe
    public void onRefreshSubscribeEvent(NamedFlag flag) {
        // Events that arrive after the fragment's context is gone are ignored.
        if (isContextGone()) {
            return;
        }
        if (adapter != null) {
            int selectedPosition = adapter.getSelectedPosition();
            // A value of -1 means no row is selected, so there is nothing to update.
            if (selectedPosition != -1) {
                List<Object> list = adapter.getItems();
                if (list != null && list.size() > 0) {
                    // Only a ListItem at the selected position whose badge equals the event's name
                    // is changed; its follow state is copied from the event, and only that row is
                    // refreshed, with a payload.
                    Object object = list.get(selectedPosition);
                    if (object instanceof ListItem) {
                        ListItem listItem = (ListItem) object;
                        if (listItem != null && flag.name.equals(listItem.badge)) {
                            listItem.isFollowed = flag.subscribed;
                            adapter.notifyItemChanged(selectedPosition, "notifyUserSubsceibe");
                        }
                    }
                }
            }
        }
    }

    /**
     * 从列表中选出需要的分组数据
     */
    public PannelItem findPannelItem(List<PannelItem> items, String subTitle) {
        // A linear scan that returns the first panel whose subtitle equals the given value, or
        // null if none does: with subtitles "7" and "2", asking for "2" returns the second panel.
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            PannelItem pannelItem = items.get(i);
            if (subTitle.equals(pannelItem.subtitle)) {
                index = i;
                break;
            }
        }
        return index != -1 ? items.get(index) : null;
    }
}
