/*
 * Click listener that forwards a click to onDebouncedClick only when more than CLICK_INTERVAL_MS
 * has passed since the last forwarded click; clicks in between are dropped.
 */
package tv.miroro.zues;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    /*
     * The interval during each click will be ignored,
     * in millisecond.
     */
    public static final int CLICK_INTERVAL_MS = 500;
    /*
     * Indicator of the last click.
     */
    private long lastClickTime = 0;

    public abstract void onDebouncedClick(View v);

    /**
     * pls. use {@link #onDebouncedClick(View)}.
     *
     * @param v the onClick's View
     */
    @Override
    public void onClick(final View v) {
        // The comparison is strict, so a click exactly 500 ms after the last forwarded one is
        // dropped. Dropped clicks do not move lastClickTime.
        long currentClick = System.currentTimeMillis();
        /*
         * Update the click status if appropriate,
         * and if the status is updated, forward
         * the event to overrider.
         */
        if (currentClick - lastClickTime > CLICK_INTERVAL_MS) {
            lastClickTime = currentClick;
            onDebouncedClick(v);
        }
    }

}
