/*
 * A RelativeLayout base that switches its background color with its enabled state and keeps
 * redrawing while a view animation runs. The animation callbacks set the animating flag, and
 * onDraw checks it.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomView extends RelativeLayout {

    static final String RES_AUTO_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    static final String RES_ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    /**
     * Fixed light-gray background used whenever the view is disabled.
     */
    final int disabledBackgroundColor = Color.parseColor("#E2E2E2");

    /**
     * Package-private and not assigned in this class, so it stays 0 (transparent) unless package
     * code sets it before setEnabled(true).
     */
    int enabledBackgroundColor;

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public boolean highlighted = false;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(enabled){
            // Each call overwrites any background set elsewhere with a plain color.
            this.setBackgroundColor
                    (enabledBackgroundColor);
        }
        else{
            this.setBackgroundColor(disabledBackgroundColor);
        }
        this.invalidate();
    }

    boolean animating = false;

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating from inside onDraw schedules another frame, so frames continue until
        // onAnimationEnd clears the flag.
        if (animating) {
            invalidate();
        }
    }

}
