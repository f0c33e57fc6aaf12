/*
 * Shows a combo count as a row of images: a fixed "x" image at child 0, then one image per decimal
 * digit. Digit drawables come from resources named after the digit and are kept in a static cache
 * of weak references shared by all instances. instanceCount is raised when a view is set up and
 * lowered when one detaches, and the cache is dropped when it reaches zero.
 */
package tv.miroro.zues.widget.gift.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import tv.miroro.zues.R;

/**
 * 连击数字
 */
public class ComboNumView extends LinearLayout {
    protected Context context;
    /**
     * Keyed by the digit string; an entry's drawable may be collected once no view holds it, and
     * is then reloaded.
     */
    private static HashMap<String, WeakReference<Drawable>> digitCache;
    private static int instanceCount = 0;

    public ComboNumView(Context context) {
        this(context, null);
    }

    public ComboNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        instanceCount++;
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        ImageView xView = new ImageView(this.context);
        xView.setBackgroundResource(R.drawable.zues_icon_x_n);
        xView.setTag("x");
        addView(xView);
    }

    @Override
    protected void onDetachedFromWindow() {
        instanceCount--;
        // Clamped at zero so extra detaches cannot drive the count negative.
        if (instanceCount <= 0 ){
            instanceCount = 0;
            clearDigitCache();
        }
        super.onDetachedFromWindow();
    }

    public void clearDigitCache() {
        if (digitCache != null){
            digitCache.clear();
            digitCache = null;
        }
    }


    public void setNumber(int number) {
        if (number <= 0) {
            this.setVisibility(View.GONE);
            return;
        } else {
            this.setVisibility(View.VISIBLE);
        }
        String numb = String.valueOf(number);
        int len = numb.length();
        for (int i = 0; i < len; i++) {
            // Child 0 is the "x", so digit i goes to child i+1: for 123 the digits fill children
            // 1, 2 and 3.
            int index = i + 1;
            String s = numb.substring(i, index);
            Drawable drawable = loadDigitDrawable(s);
            if (drawable == null){
                continue;
            }
            View child = getChildAt(index);
            if (null == child) {
                ImageView img = new ImageView(context);
                img.setBackgroundDrawable(drawable);
                addView(img);
            } else {
                ImageView img = (ImageView)child;
                img.setBackgroundDrawable(drawable);
                img.setVisibility(View.VISIBLE);
            }
        }
        int count = getChildCount();
        // Digit slots beyond the current length stay in the layout but are hidden, so going from
        // 123 to 7 hides children 2 and 3 for later reuse.
        for (int i = len + 1;i < count; i++){
            View child = getChildAt(i);
            if (null != child) {
                child.setVisibility(View.GONE);
            }
        }
    }

    private Drawable loadDigitDrawable(String digit) {
        if (digitCache == null) {
            digitCache = new HashMap<>();
        }
        WeakReference<Drawable> drawableWeakReference = digitCache.get(digit);
        if (null != drawableWeakReference) {
            Drawable drawable = drawableWeakReference.get();
            if (null != drawable) {
                return drawable;
            }
        }
        // Looks up a drawable named zues_icon_ plus the digit; getIdentifier returns 0 when none
        // exists, which makes this method return null.
        int id = context.getResources().getIdentifier("zues_icon_" + digit,
                "drawable", context.getPackageName());
        if (id > 0) {
            Drawable drawable = ContextCompat.getDrawable(context, id);
            if (null != drawable) {
                digitCache.put(digit, new WeakReference<>(drawable));
                return drawable;
            }
        }

        return null;
    }
}
