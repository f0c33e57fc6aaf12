/*
 * Common toast contract: setters return a Toaster so calls chain, then show displays the toast and
 * cancel withdraws it.
 */
package tv.miroro.record.customview.toast;

import android.view.View;

public interface Toaster {
    Toaster setGravity(int gravity, int xOffset, int yOffset);

    Toaster setDuration(long duration);

    Toaster setView(View view);

    Toaster setMargin(float horizontalMargin, float verticalMargin);

    Toaster setText(String content);

    void show();

    void cancel();
}
