/*
 * Contract for a pull-to-refresh list that wraps a RecyclerView. It covers adapter and header and
 * footer setup, refresh and load-more callbacks and switches, completion signals, scrolling to the
 * top, and access to the inner RecyclerView and its LinearLayoutManager.
 */
package com.meldavel.drarero.live.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

interface RefreshableView
{
    public void setAdapter(RecyclerView.Adapter adapter);
    public void addHeaderView(View headerView);
    public void setOnRefreshListener(PullToRefreshRecyclerView.OnRefreshListener onRefreshListener);
    public void setOnLoadMoreListener(PullToRefreshRecyclerView.OnLoadMoreListener listener);
    public void setRefreshEnabled(boolean isEnable);
    public void setLoadMoreEnabled(boolean isEnable, boolean hasMoreData);
    public void refreshComplete();
    public void addFooterView(View footerView);
    public LinearLayoutManager getLayoutManager();
    public void removeHeaderView(View headerView);
    public boolean isRefreshing();
    public RecyclerView getRecyclerView();
    public void loadMoreComplete();
    public void scrollToTop();
}
