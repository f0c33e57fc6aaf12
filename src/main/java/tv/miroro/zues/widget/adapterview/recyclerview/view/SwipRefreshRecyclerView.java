/*
 * Swipe-to-refresh container built on CustomSwipeRefreshLayout that hosts one ExtendedRecyclerView
 * and adds load-more paging. A pull runs the built-in refresh listener, which removes the
 * load-more footer, re-enables load-more, resets the HeaderFooterAdapter and calls the
 * RefreshListener. startRefresh does the same resets but only shows the spinner. When scrolling
 * stops at the last item and no refresh is running, the scroll listener disables the pull gesture,
 * sets loadingMore and calls the LoadMoreListener. showLoading later clears the flag and, like
 * showNoMore and setLoadMoreEnabled, restores the gesture from refreshEnabled.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.adapterview.CustomSwipeRefreshLayout;
import tv.miroro.zues.widget.adapterview.HeaderFooterView;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.LoadMoreView;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.RefreshView;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.HeaderFooterAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.utils.RecyclerViewUtils;
import tv.miroro.zues.widget.fresco.ImageLoader;

/**
 * SwipRefreshRecyclerView<br/>
 * use {@link HeaderFooterAdapter} as a valid adapter.
 * use {@link LoadMoreView} to use a default loading view.
 */

public class SwipRefreshRecyclerView extends CustomSwipeRefreshLayout implements HeaderFooterView, LoadMoreView, RefreshView {
    /**
     * Created in the constructor from the same attributes. Every header, footer, adapter and
     * layout call below is forwarded to it.
     */
    private ExtendedRecyclerView recyclerView;
    /**
     * Load-more footer. It stays null until setUpDefault or setFooterView runs, or until setState
     * or isLoading create a DefaultLoadMoreView.
     */
    private View loadMoreView;

    /**
     * Called from the built-in refresh listener. While it is null, a pull resets nothing.
     */
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Optional caller listener that receives every scroll callback before the internal logic runs.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Set when onLoadMore is called and cleared by showLoading and setState. While true,
     * reaching the end does not call onLoadMore again.
     */
    private boolean loadingMore = false;
    /**
     * Set to false only through setLoadMoreEnabled; each pull with a listener, and each
     * startRefresh, sets it back to true.
     */
    private boolean loadMoreEnabled = true; // default is true
    /**
     * Remembered so that every place that re-enables the gesture, after a load or on older
     * platforms, restores the caller's choice rather than plain true.
     */
    private boolean refreshEnabled = true; // default is true
    /**
     * Compared with the wrapper's item count; setMinItemCountForLoadMore changes it.
     */
    private int minItemCountForLoadMore = 10; // default is 10
    /**
     * setState shows the footer for an offset of at least this value, so with 20 an offset of 20
     * adds it and 19 removes it.
     */
    private int loadMoreTriggerOffset = 20; // default is 20

    private RecyclerView.OnScrollListener internalScrollListener = new RecyclerView.OnScrollListener() {

        // Refreshed in each onScrolled; it stays NO_POSITION until the first call.
        private int lastVisiblePosition = RecyclerView.NO_POSITION;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }
            if (SwipRefreshRecyclerView.this.recyclerView.getLayoutManager() == null) {
                return;
            }
            lastVisiblePosition = RecyclerViewUtils.findLastVisibleItemPosition(SwipRefreshRecyclerView.this.recyclerView.getLayoutManager());

            // Below API 21 the gesture is allowed only while the first child's top is at or below
            // the top padding. Example: with padding 0, a first child at top -30 after scrolling
            // down disables refresh; back at top 0 it is re-enabled if refreshEnabled is set.
            if (Build.VERSION.SDK_INT < 21) {
                // Here recyclerView is the callback parameter, which shadows the field; an empty
                // list counts as top 0.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                SwipRefreshRecyclerView.this.setEnabled(topRowVerticalPosition >= recyclerView.getPaddingTop() && refreshEnabled);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image loading pauses only while the list settles after a fling and resumes when it
            // is idle or being dragged.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    //图片加载图片资源的控制
                    ImageLoader.resume();
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    ImageLoader.pause();
                    break;
            }
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // Example: the wrapper and layout manager both report 30 items and the last visible
            // position is 29. In state IDLE with the flag clear, 30 >= 10 and no refresh running,
            // so the gesture is disabled and onLoadMore runs once.
            if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                    && (lastVisiblePosition >= totalItemCount - 1)
                    && !loadingMore && loadMoreEnabled
                    && loadMoreListener != null && adapter.getItemCount() >= minItemCountForLoadMore
                    && !isRefreshing()) {  // 下拉刷新进行中时不触发加载更多
                // Pull to refresh is disabled while loading so a refresh cannot start during the
                // load. showLoading, showNoMore and setLoadMoreEnabled restore it from
                // refreshEnabled.
                setEnabled(false);
                // Set before the call, so a page delivered at once through setState or showLoading
                // clears it afterwards.
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    };

    public SwipRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SwipRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Receives this layout's attributes but no default style.
        recyclerView = new ExtendedRecyclerView(getContext(), attrs);
        recyclerView.setId(R.id.zues_swiperefresh_recyclerview);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.setHasFixedSize(true);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Four progress colors cycle in the refresh spinner.
        setColorSchemeResources(android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright);
        recyclerView.addOnScrollListener(internalScrollListener);
        // The SwipeRefreshLayout listener is owned by this class; callers register a
        // RefreshListener through setRefreshListener instead.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    // showNoMore removes the footer and restores the gesture before the new first
                    // page is requested; the wrapper is then reset before onRefresh runs.
                    showNoMore();
                    loadMoreEnabled = true;
                    HeaderFooterAdapter headerFooterAdapter = getHeaderFooterAdapter();
                    if (headerFooterAdapter != null) {
                        headerFooterAdapter.reset();
                    }
                    refreshListener.onRefresh();
                }
            }
        });
        // Applies the initial refreshEnabled value, true.
        setEnabled(refreshEnabled);
        if (Build.VERSION.SDK_INT < 21) {
            // Below API 21, installs a scroll-up check that reports the list as scrolled up only
            // when its getScrollY is positive.
            setScrollUpChecker(new ScrollUpChecker() {
                @Override
                public boolean canScrollUp() {
                    return recyclerView != null ? (recyclerView.getScrollY() > 0 ? true : false) : false;
                }
            });
        }
    }

    /**
     * The minimum number of adapter items required before a loading call can be triggered.
     */
    public void setMinItemCountForLoadMore(int minItemCountForLoadMore) {
        this.minItemCountForLoadMore = minItemCountForLoadMore;
    }

    public void setLoadMoreTriggerOffset(int loadMoreTriggerOffset) {
        this.loadMoreTriggerOffset = loadMoreTriggerOffset;
    }

    public ExtendedRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        this.recyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setRecyclerPaddingTop(int recyclerPaddingTop) {
        // Left, right and bottom padding are set to 0, so any other padding on the child is
        // overwritten.
        this.recyclerView.setPadding(0, recyclerPaddingTop, 0, 0);
    }

    public int getRecyclerPaddingTop() {
        return recyclerView.getPaddingTop();
    }

    /**
     * 设置默认布局管理器和默认的加载更多控件<br/>
     */
    public void setUpDefault() {
        // Sets a vertical LinearLayoutManager; refresh needs no setup here.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadMoreView = new DefaultLoadMoreView(getContext());
    }

    public void setAdapter(@NonNull RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        
        // The host is registered here only if the load-more listener came first;
        // setLoadMoreListener covers the other order.
        if (loadMoreListener != null) {
            recyclerView.setRefreshLoadMoreHost(this);
        }
    }

    public HeaderFooterAdapter getHeaderFooterAdapter() {
        return recyclerView.getHeaderFooterAdapter();
    }

    @Override
    public void addHeader(@NonNull View header) {
        recyclerView.addHeader(header);
    }

    @Override
    public void addHeaderAt(@NonNull View header, int index) {
        recyclerView.addHeaderAt(header, index);
    }

    @Override
    public boolean containsHeader(View header) {
        return recyclerView.containsHeader(header);
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return recyclerView.isHeaderPosition(position);
    }

    @Override
    public void detachHeader(View header) {
        recyclerView.detachHeader(header);
    }

    @Override
    public int getHeaderCount() {
        return recyclerView.getHeaderCount();
    }

    @Override
    public void addFooter(@NonNull View footer) {
        recyclerView.addFooter(footer);
    }

    @Override
    public boolean containsFooter(View footer) {
        return recyclerView.containsFooter(footer);
    }

    @Override
    public boolean isFooterPosition(int position) {
        return recyclerView.isFooterPosition(position);
    }

    @Override
    public void addFooterAt(@NonNull View footer, int index) {
        recyclerView.addFooterAt(footer, index);
    }

    @Override
    public void detachFooter(View footer) {
        recyclerView.detachFooter(footer);
    }

    @Override
    public int getFooterCount() {
        return recyclerView.getFooterCount();
    }

    @Override
    public void setEmptyView(@NonNull View emptyView) {
        recyclerView.setEmptyView(emptyView);
    }

    @Nullable
    @Override
    public View getEmptyView() {
        return recyclerView.getEmptyView();
    }

    @Override
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        // Without an adapter, setRefreshLoadMoreHost would throw, so registration waits for
        // setAdapter.
        if (getHeaderFooterAdapter() != null) {
            recyclerView.setRefreshLoadMoreHost(this);
        }
    }

    /**
     * set customized loadmore view<br/>
     * default use {@link DefaultLoadMoreView}
     */
    @Override
    public void setFooterView(@NonNull View footView) {
        this.loadMoreView = footView;
    }

    @Override
    public void showLoading() {
        // Clears the pending flag and gives back the pull gesture that was disabled when
        // onLoadMore fired.
        loadingMore = false;
        setEnabled(refreshEnabled);
    }

    @Override
    public void setState(int offset) {
        // Both early returns leave loadingMore and the gesture state unchanged.
        if (!loadMoreEnabled) {
            return;
        }
        if (recyclerView.getHeaderFooterAdapter() == null) {
            return;
        }
        // 默认的 LoadMore View
        if (loadMoreView == null) {
            loadMoreView = new DefaultLoadMoreView(getContext());
        }
        if (offset >= loadMoreTriggerOffset) {
            // 数量达到阈值，显示 LoadMore
            if (!recyclerView.containsFooter(loadMoreView)) {
                // The load-more view goes in at footer index 0, and the contains check keeps it
                // from being added twice.
                recyclerView.addFooterAt(loadMoreView, 0);
            }
        } else {
            // 数量不足，移除 LoadMore
            if (recyclerView.containsFooter(loadMoreView)) {
                recyclerView.detachFooter(loadMoreView);
            }
        }
        // Every state update also ends a pending load, but it does not restore the pull gesture
        // the way showLoading does.
        loadingMore = false;
    }

    @Override
    public boolean isLoading() {
        // LoadMore View 是否已作为 footer 添加
        if (loadMoreView == null) {
            loadMoreView = new DefaultLoadMoreView(getContext());
        }
        // Reports whether the load-more footer is in the list, not whether a load is pending.
        if (recyclerView.containsFooter(loadMoreView)) {
            return true;
        }
        return false;
    }

    @Override
    public void showNoMore() {
        // 移除 LoadMore View
        if (recyclerView.containsFooter(loadMoreView)) {
            recyclerView.detachFooter(loadMoreView);
        }
        // Also restores the gesture, so calling this after a final load re-enables pull to
        // refresh.
        setEnabled(refreshEnabled);
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        if (!loadMoreEnabled) {
            if (recyclerView.containsFooter(loadMoreView)) {
                recyclerView.detachFooter(loadMoreView);
            }
        }
        // The gesture is restored whichever value is passed.
        setEnabled(refreshEnabled);
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // The SwipeRefreshLayout enabled state allows or blocks the pull gesture.
        setEnabled(refreshEnabled);
    }

    @Override
    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    @Override
    public void startRefresh() {
        // setRefreshing(true) only shows the spinner and does not run the pull listener, so the
        // resets are done here and refreshListener.onRefresh is not called. Unlike a pull, the
        // footer is not removed.
        setRefreshing(true);
        loadMoreEnabled = true;
        HeaderFooterAdapter headerFooterAdapter = getHeaderFooterAdapter();
        if (headerFooterAdapter != null) {
            headerFooterAdapter.reset();
        }
    }

    @Override
    public void stopRefresh() {
        setRefreshing(false);
    }

    @Override
    public void showRefreshing(boolean refreshing) {
        // Toggles the spinner only, without the resets that startRefresh performs.
        setRefreshing(refreshing);
    }

    @Override
    public void setRefreshListener(RefreshListener refreshListener) {
        // No precondition here; the listener is read when a pull fires.
        this.refreshListener = refreshListener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    public RecyclerView.LayoutManager getLayoutManager(){
        return recyclerView.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void scrollToPosition(int index) {
        this.recyclerView.scrollToPosition(index);
    }
    
    public void smoothScrollToPosition(int index){
    	this.recyclerView.smoothScrollToPosition(index);
    }

    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        // Replaces the single forwarded listener; passing null stops the forwarding.
        this.scrollListener = listener;
    }

    public void addItemDecoration2(RecyclerView.ItemDecoration itemDecoration) {
        // Same effect as addItemDecoration.
        this.recyclerView.addItemDecoration(itemDecoration);
    }
}
