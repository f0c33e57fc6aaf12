/*
 * List view that asks its listener for more data when the last item scrolls into view, and shows a
 * footer decoration while more data is expected. A loading flag is set when onLoadMore fires and
 * cleared by setLoadMoreEnabled, so the request is not repeated on every scroll event. Lists with
 * fewer than 10 items never show the footer or trigger loading.
 */
package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import tv.miroro.zues.widget.adapterview.recyclerview.layoutmanager.WrapContentLinearLayoutManager;

public class LoadMoreRecyclerView extends RecyclerView implements LoadMoreView {
    private static final String TAG = "PullToRefreshRecyclerView";
    private Context context;
    private LoadMoreScrollListener scrollListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading = false;
    private boolean hasMore = false;
    private LinearLayoutManager layoutManager;
    private LoadMoreFooterItemDecoration decoration;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initialize(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        // 初始化状态和变量
        initState(context);
        // 初始化 LayoutManager
        initLayoutManager();
        // 初始化 OnScrollListener
        initScrollListener();
    }

    private void initLayoutManager() {
        layoutManager = new WrapContentLinearLayoutManager(context);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        setItemAnimator(null);
    }

    private void initState(Context context) {
        this.context = context;
        loading = false;
        hasMore = false;
    }

    private void initScrollListener() {
        scrollListener = new LoadMoreScrollListener();
        addOnScrollListener(scrollListener);
    }

    @Override
    public void loadMoreComplete() {

    }

    @Override
    public void showNoMoreData() {
        setFooterVisible(false);
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Called after a load finishes. hasMore decides the footer, which is forced off for fewer than
     * 10 items, and loading is cleared so the next scroll to the end can request again. With
     * notify2Cancel it scrolls to the item just above the first visible one, for example from 5 to
     * 4.
     */
    @Override
    public void setLoadMoreEnabled(boolean hasMore, boolean notify2Cancel) {
        if (layoutManager == null) {
            return;
        }
        // 条目不足 10 个时不显示加载更多
        int visibleItemCount = layoutManager.getItemCount();
        if (visibleItemCount < 10) {
            hasMore = false;
        }
        setFooterVisible(hasMore);
        loading = false;
        if (notify2Cancel) {
            scrollToPosition(layoutManager.findFirstVisibleItemPosition()-1);
        }

    }

    /**
     * Stores the visibility in hasMore, so showNoMoreData also stops further loading. Removing
     * before adding keeps the decoration from being attached twice.
     */
    private void setFooterVisible(boolean visible) {
        hasMore = visible;
        if (decoration == null) {
            decoration = new LoadMoreFooterItemDecoration(context);
        }
        if (hasMore) {
            removeItemDecoration(decoration);
            addItemDecoration(decoration);
        } else {
            removeItemDecoration(decoration);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    // OnScrollListener，监听是否需要进行 Pull-To-Load More
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 总的数目
            int totalItemCount = 0, lastVisibleItemPosition = 0;
            // Checked on every scroll callback. Once the last visible position is the final item
            // (for example 19 of 20), no load is running and more data is expected, onLoadMore
            // fires once. loading then stays true until setLoadMoreEnabled clears it.
            totalItemCount = layoutManager.getItemCount();
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            if (totalItemCount < 10) {

                // Short lists also reset loading.
                setFooterVisible(false);
                loading = false;
            }
            else {
                if (!loading && hasMore) {

                    if (lastVisibleItemPosition + 1 == totalItemCount) {
                        if (loadMoreListener != null) {

                            loading = true;
                            loadMoreListener.onLoadMore();
                        }
                    }
                }
            }
        }
    }
}
