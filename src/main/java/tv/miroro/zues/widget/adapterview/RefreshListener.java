package tv.miroro.zues.widget.adapterview;

/**
 * <p>类名称：RefreshListener</p>
 */
public interface RefreshListener {

    /**
     * Notifies the listener to refresh.
     */
    void onRefresh();
}
