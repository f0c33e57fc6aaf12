/*
 * Callback receiving the clicked view together with its bound item.
 */
package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface ItemClickListener<T> {

    void onItemClick(View view, T item);
}
