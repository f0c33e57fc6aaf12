package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 下拉刷新 + 加载更多的 RecyclerView (契约见 {@link RefreshableView}).
 * 列表是 {@link LoadMoreRecyclerView}; 不足10条时不触发加载更多.
 */
public class PullToRefreshRecyclerView extends SwipeRefreshLayout {

    private LoadMoreRecyclerView recyclerView;
    private View emptyView;

    private final RecyclerView.AdapterDataObserver emptyObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new LoadMoreRecyclerView(context);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = recyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    /**
     * 适配器为空时显示 emptyView
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        emptyView.setVisibility(adapter == null || adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        recyclerView.setOnLoadMoreListener(listener);
    }

    public void setRefreshEnabled(boolean isEnable) {
        setEnabled(isEnable);
    }

    /**
     * @param isEnable    还有更多数据
     * @param hasMoreData 本次加载未完成(失败), 回滚一行以便再次触发
     */
    public void setLoadMoreEnabled(boolean isEnable, boolean hasMoreData) {
        recyclerView.setLoadMoreEnabled(isEnable, hasMoreData);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    public LinearLayoutManager getLayoutManager() {
        return (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public interface OnLoadMoreListener extends LoadMoreRecyclerView.OnLoadMoreListener {
    }
}
