/*
 * Pull-to-refresh container built on PtrFrameLayout that creates one ExtendedRecyclerView child
 * and adds load-more paging on top of it. The constructor installs a CustomRefreshHeader and a
 * handler that, on each pull, re-enables load-more, resets the HeaderFooterAdapter and calls the
 * RefreshListener. An internal scroll listener records the last visible position and pauses image
 * loading while the list settles. When scrolling stops at the last item, it calls the
 * LoadMoreListener once, and the loadingMore flag blocks further calls until showLoading or
 * setState clears it. setState shows or removes the load-more footer by comparing its offset with
 * loadMoreTriggerOffset.
 */
package tv.miroro.zues.widget.adapterview.recyclerview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import tv.miroro.zues.R;
import tv.miroro.zues.widget.adapterview.HeaderFooterView;
import tv.miroro.zues.widget.adapterview.LoadMoreListener;
import tv.miroro.zues.widget.adapterview.LoadMoreView;
import tv.miroro.zues.widget.adapterview.RefreshListener;
import tv.miroro.zues.widget.adapterview.RefreshView;
import tv.miroro.zues.widget.adapterview.loadmore.DefaultLoadMoreView;
import tv.miroro.zues.widget.adapterview.recyclerview.adapter.HeaderFooterAdapter;
import tv.miroro.zues.widget.adapterview.recyclerview.utils.RecyclerViewUtils;
import tv.miroro.zues.widget.adapterview.refreshheader.CustomRefreshHeader;
import tv.miroro.zues.widget.fresco.ImageLoader;

/**
 * PtrRefreshRecyclerView<br/>
 * use {@link HeaderFooterAdapter} as a valid adapter.
 * use {@link LoadMoreView} to use a default loading view.
 */

public class PtrRefreshRecyclerView extends PtrFrameLayout implements HeaderFooterView, LoadMoreView, RefreshView {
    /**
     * Created in the constructor with the same attributes and style as this layout. Every header,
     * footer, adapter and layout call below is forwarded to it.
     */
    private ExtendedRecyclerView recyclerView;
    /**
     * Footer shown while more pages exist. It stays null until setUpDefault or setFooterView runs,
     * or until setState or isLoading create a DefaultLoadMoreView on demand.
     */
    private View loadMoreView;
    /**
     * Invoked from the pull handler. While it is null, a pull neither resets the adapter nor
     * re-enables load-more.
     */
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Optional caller listener. The internal listener forwards each onScrolled and
     * onScrollStateChanged to it before doing its own work.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Cleared by showLoading and setState. While true, reaching the end does not call
     * onLoadMore again.
     */
    private boolean loadingMore = false;
    /**
     * Set to false only by setLoadMoreEnabled(false). The pull handler sets it back to true on
     * every refresh that has a listener, and setState does nothing while it is false.
     */
    private boolean loadMoreEnabled = true;
    private boolean refreshEnabled = true;
    /**
     * Wrapper item count below which reaching the end never calls onLoadMore. No setter exists in
     * this class, so it stays 10.
     */
    private int minItemCountForLoadMore = 10;
    /**
     * setState shows the footer when its offset is at least this value: with the default 20, an
     * offset of 20 adds it and 19 removes it.
     */
    private int loadMoreTriggerOffset = 20;
    /**
     * Filled by readStyleAttributes before the child exists, then applied to the child in the
     * constructor. Later changes to these fields are not pushed to the child.
     */
    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingLeft;
    protected int paddingRight;
    protected boolean clipToPadding;
    private RecyclerView.OnScrollListener internalScrollListener = new RecyclerView.OnScrollListener() {

        // Updated in each onScrolled from the layout manager. It stays NO_POSITION until
        // onScrolled first runs, and the end-of-list test below depends on it.
        private int lastVisiblePosition = RecyclerView.NO_POSITION;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollListener != null) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }
            // Reads the layout manager through the outer field; without one there is no position
            // to record.
            if (PtrRefreshRecyclerView.this.recyclerView.getLayoutManager() == null) {
                return;
            }
            lastVisiblePosition = RecyclerViewUtils.findLastVisibleItemPosition(PtrRefreshRecyclerView.this.recyclerView.getLayoutManager());
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image loading is paused only during SETTLING, the fling phase, and resumed once the
            // list is idle or being dragged.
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
            // getAdapter on ExtendedRecyclerView returns the wrapper, so the item count checked
            // below is the wrapper's count.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return;
            }
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();

            // Example with defaults: the wrapper and layout manager report 25 items and the last
            // visible position is 24. On IDLE, 24 >= 24, load-more is enabled, a listener is set,
            // the flag is clear and 25 >= 10, so onLoadMore fires once. With 8 items, the 10-item
            // minimum blocks it.
            if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                    && (lastVisiblePosition >= totalItemCount - 1)
                    && !loadingMore && loadMoreEnabled
                    && loadMoreListener != null && adapter.getItemCount() >= minItemCountForLoadMore) {
                // Set before the call, so a page that arrives at once (setState) clears it again.
                loadingMore = true;
                loadMoreListener.onLoadMore();
            }
        }
    };

    public PtrRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PtrRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readStyleAttributes runs first because the padding and clip fields it fills are applied to
     * the child a few lines later.
     */
    public PtrRefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(attrs);

        recyclerView = new ExtendedRecyclerView(context, attrs, defStyleAttr);
        recyclerView.setId(R.id.zues_ptrrefresh_recyclerview);
        // Change animations are turned off on the default animator, so items updated in place are
        // rebound without a cross-fade.
        @SuppressWarnings("RestrictedApi") RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Tells RecyclerView that adapter content changes do not alter its size; setHasFixedSize
        // below lets callers turn this off.
        recyclerView.setHasFixedSize(true);

        recyclerView.setClipToPadding(clipToPadding);
        recyclerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Pushes the initial refreshEnabled value, true, into PtrFrameLayout's enabled state.
        setRefreshEnabled(refreshEnabled);
        CustomRefreshHeader header = new CustomRefreshHeader(getContext());
        // The same header is both the header view and a UI handler, so it receives the pull and
        // refresh state callbacks that drive its display.
        setHeaderView(header);
        addPtrUIHandler(header);
        // Only onRefreshBegin is overridden; whether a pull may start is left to
        // PtrDefaultHandler's own check.
        setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (refreshListener != null) {
                    loadMoreEnabled = true;
                    HeaderFooterAdapter headerFooterAdapter = getHeaderFooterAdapter();
                    if (headerFooterAdapter != null) {
                        // The wrapper is reset before onRefresh, so the listener loads its first
                        // page into a reset adapter.
                        headerFooterAdapter.reset();
                    }
                    refreshListener.onRefresh();
                }
            }
        });
        // Attached last, after the recyclerView field is assigned, because the listener reads that
        // field.
        recyclerView.addOnScrollListener(internalScrollListener);
    }

    protected void readStyleAttributes(AttributeSet attrs) {
        // Dimensions are cast to int, which drops fractions. Unset padding defaults to 0 and
        // clipToPadding to true, and the TypedArray is recycled even if a read throws.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PtrRefreshRecyclerView);
        try {
            paddingTop = (int) a.getDimension(R.styleable.PtrRefreshRecyclerView_recyclerviewPaddingTop, 0);
            paddingBottom = (int) a.getDimension(R.styleable.PtrRefreshRecyclerView_recyclerviewPaddingBottom, 0);
            paddingLeft = (int) a.getDimension(R.styleable.PtrRefreshRecyclerView_recyclerviewPaddingLeft, 0);
            paddingRight = (int) a.getDimension(R.styleable.PtrRefreshRecyclerView_recyclerviewPaddingRight, 0);
            clipToPadding = a.getBoolean(R.styleable.PtrRefreshRecyclerView_recyclerviewClipToPadding, true);
        } finally {
            a.recycle();
        }
    }

    public int getRecyclerPaddingTop() {
        return recyclerView.getPaddingTop();
    }


    public ExtendedRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        this.recyclerView.setHasFixedSize(hasFixedSize);
    }

    public void setLoadMoreTriggerOffset(int loadMoreTriggerOffset) {
        this.loadMoreTriggerOffset = loadMoreTriggerOffset;
    }

    /**
     * Sets a vertical LinearLayoutManager and a DefaultLoadMoreView. The refresh header needs no
     * setup here because the constructor installs it.
     */
    public void setUpDefault() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        loadMoreView = new DefaultLoadMoreView(getContext());
    }

    public void setAdapter(@NonNull RecyclerView.Adapter adapter) {
        // The host is registered here only if the load-more listener was set first.
        // setLoadMoreListener covers the other order, so the two can be called either way round.
        recyclerView.setAdapter(adapter);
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
        // Without an adapter the host cannot be registered yet, because setRefreshLoadMoreHost
        // would throw; setAdapter registers it later.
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
        // Only clears the pending flag, so the next stop at the end can call onLoadMore again; the
        // footer is left as it is.
        loadingMore = false;
    }

    @Override
    public void setState(int offset) {
        // Both early returns leave loadingMore unchanged, so a pending load stays pending while
        // load-more is disabled or no adapter is set.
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
        loadingMore = false;
    }

    @Override
    public boolean isLoading() {
        // LoadMore View 是否已作为 footer 添加
        if (loadMoreView == null) {
            loadMoreView = new DefaultLoadMoreView(getContext());
        }
        // Reports whether the load-more footer is currently in the list, not whether a load is
        // pending.
        return recyclerView.containsFooter(loadMoreView);
    }

    @Override
    public void showNoMore() {
        // 移除 LoadMore View
        if (recyclerView.containsFooter(loadMoreView)) {
            recyclerView.detachFooter(loadMoreView);
        }
    }

    @Override
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        // Disabling removes the footer at once. Enabling does not add it back; that waits for the
        // next setState.
        if (!loadMoreEnabled) {
            if (recyclerView.containsFooter(loadMoreView)) {
                recyclerView.detachFooter(loadMoreView);
            }
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        // PtrFrameLayout's enabled state is what allows or blocks the pull gesture.
        super.setEnabled(refreshEnabled);
    }

    @Override
    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * Starts the refresh indicator (and the refresh listener).
     */
    @Override
    public void startRefresh() {
        super.autoRefresh();
    }

    /**
     * Ends the refresh indicator, once the data has arrived.
     */
    @Override
    public void stopRefresh() {
        super.refreshComplete();
    }

    @Override
    public void showRefreshing(boolean refreshing) {
        // Uses the same superclass calls as startRefresh and stopRefresh.
        if (refreshing) {
            super.autoRefresh();
        } else {
            super.refreshComplete();
        }
    }

    public void notifyDataChanged() {
        // The wrapper returned by getAdapter is notified, not the inner adapter directly.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setRefreshListener(RefreshListener refreshListener) {
        // Requires a header view on the frame; the constructor installs a CustomRefreshHeader.
        if (super.getHeaderView() == null) {
            throw new IllegalStateException("should call setUpDefault() first, or you can add your custom");
        }
        this.refreshListener = refreshListener;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void scrollToPosition(int position) {
        this.recyclerView.scrollToPosition(position);
    }

    public void smoothScrollToPosition(int position) {
        this.recyclerView.smoothScrollToPosition(position);
    }

    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        // Replaces the single forwarded listener; passing null stops the forwarding.
        this.scrollListener = listener;
    }

    public void addItemDecoration2(RecyclerView.ItemDecoration itemDecoration) {
        this.recyclerView.addItemDecoration(itemDecoration);
    }
}
