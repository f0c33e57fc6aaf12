package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;

/**
 * 下拉刷新的ListView: 第一个header是下拉提示, 所以列表位置比数据位置多1.
 * 滑到底部且还有数据时调用 OnLoadMoreListener, footer 显示加载中.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private TextView headerView;
    private TextView footerView;
    private int headerHeight;
    private int state = STATE_IDLE;
    private float downY = -1;
    private boolean refreshEnabled = true;
    private boolean hasMore = false;
    private boolean loadingMore = false;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.ptr_pull_to_refresh);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        footerView.setText(R.string.ptr_loading_more);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    /**
     * 结束下拉刷新, 收起header
     */
    public void onRefreshComplete() {
        state = STATE_IDLE;
        headerView.setText(R.string.ptr_pull_to_refresh);
        setHeaderHeight(0);
    }

    /**
     * @param hasMore 还有更多数据时显示footer, 滑到底部会再加载
     * @param failed  本次加载失败, 回滚一行, 再滑到底部时重新加载
     */
    public void setLoadMoreState(boolean hasMore, boolean failed) {
        this.hasMore = hasMore;
        if (hasMore) {
            if (getFooterViewsCount() == 0) {
                addFooterView(footerView, null, false);
            }
        } else if (getFooterViewsCount() > 0) {
            removeFooterView(footerView);
        }
        if (failed && getChildCount() > 0) {
            scrollListBy(-getChildAt(getChildCount() - 1).getHeight());
        }
        loadingMore = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshEnabled && state != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        int pull = (int) ((ev.getY() - downY) / 2);
                        if (pull > 0) {
                            setHeaderHeight(pull);
                            state = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
                            headerView.setText(state == STATE_RELEASE ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    if (state == STATE_RELEASE) {
                        startRefresh();
                    } else if (state == STATE_PULL) {
                        onRefreshComplete();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        setHeaderHeight(headerHeight);
        headerView.setText(R.string.ptr_refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && !loadingMore && loadMoreListener != null && visibleItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
