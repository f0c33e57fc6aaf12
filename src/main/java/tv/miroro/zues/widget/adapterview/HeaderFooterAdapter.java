package tv.miroro.zues.widget.adapterview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * <p>
 * Types of adapters that support adding headers and footers should implement this interface.
 * </p>
 *
 */

public interface HeaderFooterAdapter {

    /**
     * Add a header view.
     *
     * @param view the view to add
     */
    void addHeader(@NonNull View view);

    /**
     * Add a header view at the given index.
     *
     * @param view the view to add
     * @param index the index to add the view at
     */
    void addHeaderAt(@NonNull View view, int index);

    /**
     * Remove a header view.
     *
     * @param view the view to remove
     * @return true if the view has been removed or false if it has not been removed
     */
    boolean removeHeader(View view);

    /**
     * Indicate if the given position is a header.
     *
     * @param position the position
     * @return true if this position is a header, false otherwise
     */
    boolean isHeaderPosition(int position);

    /**
     * Get the number of headers.
     *
     * @return the number of headers
     */
    int getHeaderCount();

    /**
     * Add a footer view at the given index.
     *
     * @param view the view to add
     * @param index the index to add the view at
     */
    void addFooterAt(@NonNull View view, int index);

    /**
     * Remove a footer view.
     *
     * @param view the view to remove
     * @return true if the view has been removed or false if it has not been removed
     */
    boolean removeFooter(View view);

    /**
     * Indicate if the given position is a footer.
     *
     * @param position the position
     * @return true if this position is a footer, false otherwise
     */
    boolean isFooterPosition(int position);

    /**
     * Get the number of footers.
     *
     * @return the number of footers
     */
    int getFooterCount();

    /**
     * Get the empty view.
     *
     * @return the empty view
     */
    @Nullable
    View getEmptyView();

    /**
     * Set the empty view. This view will be added to the list if the adapter is empty.
     *
     * @param view the view to show as the empty view
     */
    void setEmptyView(@NonNull View view);

    /**
     * Set the indeterminate progress view.
     *
     * @param view the view to show as progress bar
     */
    void setLoadingView(@NonNull View view);

    /**
     * Set the overlay view.
     *
     * @param view the overlay view
     */
    void setOverlayView(View view);

    /**
     * Detach a header view.
     *
     * @param headerView the header view
     */
    void detachHeader(View headerView);
}
