/*
 * Long-click callback receiving the view and its position and returning a boolean.
 */
package tv.miroro.zues.widget.adapterview;

import android.view.View;

public interface PositionLongClickListener {
    boolean onItemLongClick(View view, int position);
}
