/*
 * Callback receiving the clicked view together with its position.
 */
package tv.miroro.zues.widget.adapterview;

import android.view.View;

/**
 * <p>类名称：PositionClickListener</p>
 */
public interface PositionClickListener {

    void onPositionClick(View view, int position);
}
