package tv.miroro.zues.widget.adapterview;

/**
 * <p>类名称：RefreshView</p>
 */
public interface RefreshView {

    /**
     * 设置刷新监听器
     *
     * @param listener 刷新监听器 {@link RefreshListener}
     */
    void setRefreshListener(RefreshListener listener);

    /**
     * 检查是否正在刷新
     */
    boolean isRefreshing();

    /**
     * 开始刷新（显示刷新）
     */
    void startRefresh();

    /**
     * 显示 / 结束刷新
     */
    void showRefreshing(boolean refreshing);

    /**
     * 结束刷新
     */
    void stopRefresh();

    void setRefreshEnabled(boolean enabled);

    boolean isRefreshEnabled();
}
