/*
 * Adapts one platform Toast, created in the constructor, to the Toaster interface. Each setter
 * changes that Toast and returns this for chaining, and show and cancel pass straight through.
 */
package tv.miroro.record.customview.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class NativeToast implements Toaster {
    private Context context;
    private Toast toast;

    public NativeToast(Context context) {
        this.context = context;
        // Starts with empty text. setText fills it in.
        this.toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }

    @Override
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    @Override
    public Toaster setDuration(long duration) {
        // Narrowed to int for the platform Toast, which expects Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration((int) duration);
        return this;
    }

    @Override
    public Toaster setView(View view) {
        toast.setView(view);
        return this;
    }

    @Override
    public Toaster setMargin(float horizontalMargin, float verticalMargin) {
        toast.setMargin(horizontalMargin, verticalMargin);
        return this;
    }

    @Override
    public Toaster setText(String content) {
        toast.setText(content);

        return this;
    }

    @Override
    public void show() {
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    public void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Builds, fills and returns the toast without showing it; the caller still has to call show.
     */
    public static Toaster makeToast(Context context, String content, long duration) {
        return new NativeToast(context).setText(content).setDuration(duration);
    }
}
