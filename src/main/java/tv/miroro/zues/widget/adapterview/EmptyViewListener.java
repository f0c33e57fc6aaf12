package tv.miroro.zues.widget.adapterview;

/**
 * 列表数据（不含 header/footer）在空与非空之间变化时回调
 */
public interface EmptyViewListener {
    void onEmptyStateChanged(boolean isEmpty);
}
