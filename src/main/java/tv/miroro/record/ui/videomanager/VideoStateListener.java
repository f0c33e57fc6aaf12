/*
 * Callbacks through which a list page sets its host's loading, empty or hidden overlay.
 */
package tv.miroro.record.ui.videomanager;

public interface VideoStateListener {
    void showLoading();
    void hideAll();
    void showEmpty();
}
