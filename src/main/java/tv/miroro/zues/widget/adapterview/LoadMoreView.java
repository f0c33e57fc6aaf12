/*
 * Contract for a load-more footer: it reports to a LoadMoreListener, can be enabled or disabled,
 * switches between loading, no-more and other states, and can take a custom footer view.
 */
package tv.miroro.zues.widget.adapterview;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * 类名称：LoadMoreView
 */
public interface LoadMoreView {

    /**
     * 设置加载更多监听器
     */
    void setLoadMoreListener(LoadMoreListener listener);


    /**
     * 设置loadMore禁用/启用
     */
    void setLoadMoreEnabled(boolean enabled);

    /**
     * 本次加载结束，可以再次触发加载更多
     */
    void showLoading();

    boolean isLoading();

    /**
     * 加载更多没有更多数据 开发者可以选择显示当前是否为最后一页
     */
    void showNoMore();

    void setState(int state);

    /**
     * 设置自定义footerView
     */
    void setFooterView(@NonNull View footerView);
}
