package tv.miroro.zues.widget.adapterview;

/**
 * 类名称：LoadMoreListener
 */
public interface LoadMoreListener {
    /**
     * Notifies the listener to start fetching more data.
     */
    void onLoadMore();
}
