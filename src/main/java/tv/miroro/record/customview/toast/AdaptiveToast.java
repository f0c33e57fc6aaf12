/*
 * Picks one of two toast implementations at construction and forwards every Toaster call to it.
 */
package tv.miroro.record.customview.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import tv.miroro.record.customview.toast.util.SystemToastSupport;
import tv.miroro.record.utils.RecordHelper;

public class AdaptiveToast implements Toaster {
    private Toaster toaster;

    /**
     * Builds a toaster with no text and a duration of -1; callers then set text and duration
     * through the setters.
     */
    public AdaptiveToast(Context context) {
        this(context, null, -1);
    }

    AdaptiveToast(Context context, String content, int duration) {
        // When SystemToastSupport reports support, a WindowToast overlay is used and placed at the
        // bottom, 64 dp up; otherwise a NativeToast wraps the platform Toast.
        if (SystemToastSupport.isSupported()) {
            toaster = new WindowToast(context).setText(content)
                    .setDuration(duration)
                    .setGravity(Gravity.BOTTOM, 0,
                            RecordHelper.dpToPx(64.0F, context.getResources()));
        } else {
            toaster = new NativeToast(context).setText(content).setDuration(duration);
        }
    }

    public static Toaster makeToast(Context context, String content,
                                    int duration) {
        return new AdaptiveToast(context, content, duration);
    }

    @Override
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        // Returns what the inner toaster returns, which is the inner object and not this wrapper,
        // so further chained calls go straight to it.
        return toaster.setGravity(gravity, xOffset, yOffset);
    }

    @Override
    public Toaster setMargin(float horizontalMargin, float verticalMargin) {
        return toaster.setMargin(horizontalMargin, verticalMargin);
    }

    @Override
    public Toaster setDuration(long duration) {
        return toaster.setDuration(duration);
    }

    @Override
    public Toaster setView(View view) {
        return toaster.setView(view);
    }

    @Override
    public Toaster setText(String content) {
        return toaster.setText(content);
    }

    @Override
    public void show() {
        toaster.show();
    }

    @Override
    public void cancel() {
        toaster.cancel();
    }
}
