/*
 * Shows one tab's list of videos and rooms in a two-column grid, with pull-to-refresh, load-more,
 * an optional poster banner header and an empty or loading view. onCreate reads the arguments from
 * newInstance to build a VideoListPresenter; initViews then attaches the fragment to it and starts
 * loading. showViewState, onDataChanged and showRequestError are the entry points for results.
 * They switch between the list and the empty view, insert or redraw items, and add the banner
 * header. Two flags coordinate these calls: pendingRefresh lets content stop the refresh spinner,
 * and showLoading decides whether a loading state may hide the list.
 */
package com.meldavel.drarero.live.view.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.presenter.video.VideoListPresenter;
import com.meldavel.drarero.live.utils.KasUtil;
import com.meldavel.drarero.live.view.adapter.OnItemClickListener;
import com.meldavel.drarero.live.view.adapter.holder.HomeListAdapter;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.live.view.base.BaseFragment;
import com.meldavel.drarero.live.widget.EmptyLoadingView;
import com.meldavel.drarero.live.widget.post.PostView;

import java.util.ArrayList;

import org.json.JSONObject;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.ToolbarScrollListener;
import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentGridLayoutManager;
import tv.miroro.zues.widget.adapterview.recyclerview.view.SwipRefreshRecyclerView;

public class VideoListFragment extends BaseFragment {

    private VideoListPresenter presenter;
    private SwipRefreshRecyclerView refreshView;
    private EmptyLoadingView emptyView;
    private HomeListAdapter listAdapter;

    private PostView posterBanner;
    private View posterHeader;
    private String fromPosition;

    /**
     * Only pull-to-refresh and refresh() set this flag.
     */
    private boolean pendingRefresh = false;
    /**
     * Starts true so the first load can show the loading state. Load-more turns it off so paging
     * does not hide the list, and the empty view's retry turns it back on.
     */
    private boolean showLoading = true;

    /**
     * Supplied by the pager adapter; when present and scroll-enabled, applyRefreshLayout uses
     * different spinner offsets and top padding and forwards scroll events to it.
     */
    private ToolbarScrollListener loadStateChecker;

    /**
     * May be called before the view exists; applyRefreshLayout then does nothing, and createView
     * applies the layout again once refreshView is bound.
     */
    public void setLoadStateChecker(ToolbarScrollListener loadStateChecker) {
        this.loadStateChecker = loadStateChecker;
        applyRefreshLayout();
    }

    /**
     * tabId is stored under targetKey and tabTitle under breakPoint; onCreate must read the same
     * keys.
     */
    public static VideoListFragment newInstance(
            String tabId, String tabTitle, ArrayList<ListItem> initItems,
            ArrayList<ListItem> topItems, String dataInfo, String pos) {

        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString("targetKey", tabId);
        args.putSerializable("data", initItems);
        args.putString("breakPoint", tabTitle);
        args.putSerializable("posterData", topItems);
        // dataInfo is left out when empty, so onCreate then reads null for it and not an empty
        // string.
        if (!StringUtils.isEmpty(dataInfo)) {
            args.putString("dataInfo", dataInfo);
        }
        args.putString("pos", pos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String tabId = args.getString("targetKey");
        String tabTitle = args.getString("breakPoint");
        // Unchecked casts; the lists can be null, since the pager adapter passes null for every
        // tab except the matching one.
        ArrayList<ListItem> initItems = (ArrayList<ListItem>) args.getSerializable("data");
        ArrayList<ListItem> topItems = (ArrayList<ListItem>) args.getSerializable("posterData");
        String dataInfo = args.getString("dataInfo");
        fromPosition = args.getString("pos");
        // Built in onCreate and not in createView, so the presenter and its items outlive a
        // recreated view; the view attaches to it in initViews.
        presenter = new VideoListPresenter(tabId, tabTitle, initItems, topItems, dataInfo);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_filter_live_result, container, false);
        emptyView = (EmptyLoadingView) contentView.findViewById(R.id.empty_view);
        refreshView = (SwipRefreshRecyclerView) contentView.findViewById(R.id.lv_list);
        // Lets the padding set later in applyRefreshLayout scroll with the content, and lets cells
        // and the banner draw outside their own bounds.
        refreshView.getRecyclerView().setClipToPadding(false);
        refreshView.getRecyclerView().setClipChildren(false);

        refreshView.showRefreshing(true);

        refreshView.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // Consumed by showViewState(2), which calls stopRefresh once and then clears it.
                pendingRefresh = true;
                presenter.loadVideos(true);
            }
        });
        refreshView.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging must not swap the visible list for the loading view in showViewState(1).
                showLoading = false;
                presenter.loadVideos(false);
            }
        });

        initAdapter();
        refreshView.setAdapter(listAdapter);

        // Two spans: full-width rows take both, and paired cells take one each.
        WrapContentGridLayoutManager manager = new WrapContentGridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers and footers of the refresh view always span the full row.
                boolean fullSpan = refreshView.isHeaderPosition(position) || refreshView.isFooterPosition(position);
                if (!fullSpan) {
                    // Adapter positions are shifted by the header count; for example, with the
                    // poster header added, grid position 3 maps to item 2.
                    int internalPosition = position - refreshView.getHeaderCount();
                    // Positions outside the item list fall through to full width instead of asking
                    // the adapter.
                    if (internalPosition >= 0 && internalPosition < presenter.items.size()) {
                        int type = listAdapter.getItemViewType(internalPosition);
                        switch (type) {
                            case HomeListAdapter.TYPE_SINGLE_VIDEO:
                            case HomeListAdapter.TYPE_ANCHOR:
                            case HomeListAdapter.TYPE_BIG_POSTER:
                            case HomeListAdapter.TYPE_SMALL_POSTER:
                            case HomeListAdapter.TYPE_PLAYLIST:
                            case HomeListAdapter.TYPE_GAME_ZONE:
                                fullSpan = true;
                                break;
                            // Only these two types sit side by side; every other type, unknown
                            // ones included, takes the full row.
                            case HomeListAdapter.TYPE_DOUBLE_ROOM:
                            case HomeListAdapter.TYPE_DOUBLE_VIDEO:
                                fullSpan = false;
                                break;
                            default:
                                fullSpan = true;
                                break;
                        }
                    } else {
                        fullSpan = true;
                    }
                }
                return fullSpan ? 2 : 1;
            }
        });
        refreshView.setLayoutManager(manager);
        // Applied after the layout manager is set, so the padding and spinner offsets reflect any
        // checker supplied earlier.
        applyRefreshLayout();

        emptyView.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the empty view reloads from the start and lets the loading state
                // show again.
                showLoading = true;
                presenter.loadVideos(true);
            }
        });


        // Inflated once here, but only added as a header in onDataChanged when poster items exist.
        posterHeader = inflater.inflate(R.layout.list_item_poster_view, refreshView, false);
        posterBanner = (PostView) posterHeader.findViewById(R.id.banner);
        posterBanner.setShowTitle(true);
        ViewGroup.LayoutParams lp = posterBanner.getLayoutParams();
        Point screenSize = ScreenUtils.getScreenSize(context);
        lp.width = screenSize.x;
        // The banner keeps a 2.5 to 1 ratio at full screen width; a 1080 px wide screen gives a
        // 432 px tall banner.
        lp.height = (int) (screenSize.x / 2.5f);
        posterBanner.setLayoutParams(lp);

        int marginH = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
        posterHeader.setPadding(-marginH, -2 * marginH, -marginH, 2 * marginH);
        return contentView;
    }

    private void applyRefreshLayout() {
        if (refreshView != null) {
            // With a scroll-enabled checker the spinner runs from 0 to 50 dp and the top padding
            // is tab_height_add_space. Otherwise the spinner starts 20 dp above the top and stops
            // at 30 dp, with margin_10 as the top padding. Side padding is 10 dp in both cases.
            if (loadStateChecker != null && loadStateChecker.isScrollEnabled()) {
                int progressStart = ScreenUtils.dpToPx(context, 0);
                int progressEnd = ScreenUtils.dpToPx(context, 50);
                refreshView.setProgressViewOffset(true, progressStart, progressEnd);
                // The scroll listener is only set in this branch; a later call that takes the
                // other branch does not remove it.
                refreshView.setScrollListener(loadStateChecker);
                int contentOffset = ScreenUtils.dpToPx(context, 10);
                int contentTop = getResources().getDimensionPixelSize(R.dimen.tab_height_add_space);
                refreshView.getRecyclerView().setPadding(contentOffset, contentTop, contentOffset, 0);
            } else {
                int progressStart = ScreenUtils.dpToPx(context, -20);
                int progressEnd = ScreenUtils.dpToPx(context, 30);
                refreshView.setProgressViewOffset(true, progressStart, progressEnd);
                int contentOffset = ScreenUtils.dpToPx(context, 10);
                int contentTop = getResources().getDimensionPixelSize(R.dimen.margin_10);
                refreshView.getRecyclerView().setPadding(contentOffset, contentTop, contentOffset, 0);
            }
        }
    }

    private void initAdapter() {
        listAdapter = new HomeListAdapter("", presenter.items, new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem value, String fromView, String fromPos) {
                // Every view id takes the default branch, so all item clicks are handled the same
                // way.
                switch (view.getId()) {
                    default: {
                        // _fromPos is 4 when the item's c is empty and 5 otherwise.
                        JSONObject map = KasUtil.toJsonObject("_fromView", "7",
                                "_fromPos", "".equals(value.c) ? "4" : "5",
                                "_listKey", presenter.gameId);
                        // Requires the host context to be a BaseActivity; the cast throws
                        // otherwise.
                        KasUtil.handleListItemClick((BaseActivity) getContext(), value, map, fromPosition, "13");
                    }
                    break;
                }
            }
        });
    }

    /**
     * When changed is true, count items were inserted at startIndex, so only that range is
     * announced; when false, the whole list is redrawn. When poster items exist, each call resets
     * the banner's items and click listener.
     */
    public void onDataChanged(boolean changed, int startIndex, int count) {
        if (presenter != null) {
            if (!StringUtils.isEmpty(presenter.topItems)) {
                // Checked first so repeated data callbacks do not add the header twice.
                if (!refreshView.containsHeader(posterHeader)) {
                    refreshView.addHeader(posterHeader);
                }
                posterBanner.setItems(presenter.topItems, null, new PostView.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int row, Object value) {
                        // Banner clicks report _fromPos 1, kept apart from the 4 or 5 used for
                        // list clicks.
                        JSONObject jsonObject = KasUtil.toJsonObject("_fromView", "7",
                                "_fromPos", "1", "_listKey", presenter.gameId);
                        ListItem temp = (ListItem) value;
                        if (temp != null) {
                            KasUtil.openListItem(context, temp, jsonObject);
                        }
                    }
                });
            }
        }

        if (listAdapter != null) {
            if (changed) {
                listAdapter.notifyItemRangeInserted(startIndex, count);
            } else {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showViewState(int type) {
        // States 3 to 6 go to the empty view unchanged, so these codes must match
        // EmptyLoadingView's states; loadData uses 3 when no network is available.
        switch (type) {
            case 3:
            case 4:
            case 5:
            case 6:
                refreshView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setState(type);
                break;
            case 1:
                // Skipped during load-more, so the visible list is not replaced by the loading
                // view.
                if (showLoading) {
                    refreshView.setVisibility(View.GONE);
                    emptyView.setState(EmptyLoadingView.STATE_LOADING);
                }
                break;
            case 2:
                // Only a refresh started by a pull or by refresh() stops the spinner here.
                if (pendingRefresh) {
                    refreshView.stopRefresh();
                    pendingRefresh = false;
                }
                // Once content is shown, later loading states keep the list visible until the
                // empty view's retry sets the flag again.
                showLoading = false;
                refreshView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                refreshView.showLoading();
                break;
            case 7:
                ToastUtils.showShort(context, R.string.str_nomoredata);
                // Load-more stays off until state 8 turns it back on.
                refreshView.setLoadMoreEnabled(false);
                break;
            case 8:
                refreshView.setLoadMoreEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        if (presenter != null) {
            // Attached before loadData so that results reported during the load have a view to
            // reach.
            presenter.attachView(this);
        }
        loadData();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detached before the view is destroyed; onCleanup then drops the view references.
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    protected void onCleanup() {
        refreshView = null;
        emptyView = null;
        listAdapter = null;
    }

    private void loadData() {
        if (presenter == null) {
            return;
        }
        // Without a network no request is made, and the empty view shows state 3.
        if (!ScreenUtils.isNetworkAvailable()) {
            showViewState(3);
            return;
        }
        presenter.showOrLoad();
    }

    public void refresh() {
        if (refreshView != null) {
            // Ignored while a refresh is running, so repeated tab selections do not queue loads.
            // Otherwise the list jumps to the top, the spinner shows and the list reloads, and
            // pendingRefresh lets showViewState(2) stop the spinner.
            if (refreshView.isRefreshing()) {
                return;
            }
            pendingRefresh = true;
            refreshView.scrollToPosition(0);
            refreshView.startRefresh();
            presenter.loadVideos(true);
        }
    }

    @Override
    public void showRequestError(boolean isEmpty, int code, String message) {
        super.showRequestError(isEmpty, code, message);
        // When items are already listed, the error also puts the refresh view into its no-more
        // state.
        if (!isEmpty) {
            if (refreshView != null) {
                refreshView.showNoMore();
            }
        }
    }

}
