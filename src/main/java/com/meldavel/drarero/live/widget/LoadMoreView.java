/*
 * Contract for a list that sends load-more callbacks and is told when loading ends or when no more
 * data exists.
 */
package com.meldavel.drarero.live.widget;

interface LoadMoreView
{
    public void setOnLoadMoreListener(LoadMoreRecyclerView.OnLoadMoreListener listener);
    public void setLoadMoreEnabled(boolean isEnable, boolean hasMoreData);
    public void loadMoreComplete();
    public void showNoMoreData();
}
