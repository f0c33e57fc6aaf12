/*
 * Shows a centred row of share-target icons and a separate share view below them, and sends a
 * broadcast when an icon is tapped. showPlatforms fills the row from a fixed, ordered set of five
 * platform ids, leaving out those listed in ShareInfo.mSource. It animates the icons upward,
 * staggered outward from the middle, then pops in the share view after the last icon lands. Taps
 * are debounced to one per second. They then pass through the optional interceptor and click
 * listener before the broadcast carries the stored ShareInfo and the platform name mapped from the
 * icon's id tag.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.customview.anim.ViewVisibilityListener;
import tv.miroro.record.datastruct.ShareInfo;

public class PlatformListView extends FrameLayout implements View.OnClickListener {

    /**
     * Returning true stops dispatch entirely, including the broadcast.
     */
    public interface ShareInterceptor {
        boolean intercept(View view, List<Object> object);
    }

    public interface ShareClickListener {
        void onShareClick(View view, List<Object> object);
    }

    /**
     * Maps a platform id to the name used both in the logo resource name and in the broadcast
     * "platform" extra.
     */
    private SparseArray<String> platformNames = new SparseArray<>();
    private LinearLayout platformContainer;
    protected ShareInterceptor interceptor;
    protected ShareClickListener clickListener;
    private float density;
    private View shareView;
    /**
     * Time of the last accepted click, used to drop clicks less than CLICK_INTERVAL_MS apart.
     */
    private long lastClickMs;
    /**
     * Set by showPlatforms; setImagePath does nothing until then, and dispatchShare reads its
     * fields.
     */
    private ShareInfo shareInfo = null;
    public static final int CLICK_INTERVAL_MS = 1000;

    public PlatformListView(Context context) {
        this(context, null);
    }

    public PlatformListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The icon row is 83dp high and centred; the inflated share view stays invisible until its
     * animation starts.
     */
    public PlatformListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        platformContainer = new LinearLayout(getContext());
        int height = dp2px(getContext(), 83);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        layoutParams.gravity = Gravity.CENTER;
        platformContainer.setLayoutParams(layoutParams);
        addView(platformContainer);
        setVisibility(View.VISIBLE);
        shareView = inflate(getContext(), R.layout.csrec_share_to_facebook, null);
        addView(shareView);
        shareView.setVisibility(INVISIBLE);

        platformNames.put(1, "SinaWeibo");
        platformNames.put(2, "QQ");
        platformNames.put(3, "QZone");
        platformNames.put(4, "Wechat");
        platformNames.put(5, "WechatMoments");
    }

    public void setInterceptor(ShareInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public void setClickListener(ShareClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Caches the density on first use and rounds half up: 83dp at density 1.5 gives 124.5 + 0.5,
     * which is 125 px.
     */
    private int dp2px(Context context, int dp) {
        if(this.density <= 0.0F) {
            this.density = context.getResources().getDisplayMetrics().density;
        }
        return (int)((float)dp * this.density + 0.5F);
    }


    /**
     * Looks a drawable up by name in the app's own package, retrying in lower case, and returns 0
     * when no such resource exists.
     */
    private int getDrawableResId(Context context, String resName) {
        if(context != null && !TextUtils.isEmpty("drawable") && !TextUtils.isEmpty(resName)) {
            String packageName = context.getPackageName();
            if(TextUtils.isEmpty(packageName)) {
                return 0;
            } else {
                int resId = context.getResources().getIdentifier(resName, "drawable", packageName);
                if(resId <= 0) {
                    resId = context.getResources().getIdentifier(resName.toLowerCase(), "drawable", packageName);
                }

                if(resId <= 0) {
                    System.err.println("failed to parse drawable resource \"" + resName + "\"");
                }

                return resId;
            }
        } else {
            return 0;
        }
    }

    public void setImagePath(String path) {
        if (shareInfo != null) {
            shareInfo.imagePath = path;
        }
    }

    public void showPlatforms(ShareInfo shareInfo) {
        if (shareInfo == null) {
            Log.e("PlatformListView", "shareInfo is null");
            return;
        }
        this.shareInfo = shareInfo;

        platformContainer.removeAllViews();
        shareView.setVisibility(INVISIBLE);
        int count = platformNames.size();
        List<Integer> platformList = shareInfo.mSource;

        platformNames.put(1, "SinaWeibo");
        platformNames.put(2, "QQ");
        platformNames.put(3, "QZone");
        platformNames.put(4, "Wechat");
        platformNames.put(5, "WechatMoments");

        // Fixes the display order of the icons as ids 2, 3, 5, 4, 1.
        List<Integer> platformIds = new ArrayList<>(count);
        platformIds.add(2);
        platformIds.add(3);
        platformIds.add(5);
        platformIds.add(4);
        platformIds.add(1);

        // drop the platforms listed in the share info
        if (platformList != null) {
            int size = platformList.size();
            for (int i = 0; i < size; i++) {
                int platform = platformList.get(i);
                if (platformIds.contains(platform)) {
                    // Boxing to Integer makes this remove by value, not by index.
                    platformIds.remove(Integer.valueOf(platform));
                }
            }
        }

        // With every platform excluded the whole view is hidden and no animation runs.
        if(platformIds == null || platformIds.size() == 0) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        count = platformIds.size();
        for(int i = 0; i < count; ++i) {
            int id = platformIds.get(i);
            ImageView platformView = createPlatformView(platformNames.get(id));
            platformView.setTag(id);
            platformView.setOnClickListener(this);
            // Each icon stays invisible until its own animator starts.
            platformView.setVisibility(View.INVISIBLE);
            platformContainer.addView(platformView);
        }

        int startDelay = 0;
        int alphaDuration = 400;
        int stepDelay = 40;
        // Icons farther from the middle start later: with five icons mid is 2, so the delays are
        // 80, 40, 0, 40 and 80 ms.
        int mid = count / 2;
        // Uses the row's current laid-out height, which is 0 before the first layout pass.
        int offset = platformContainer.getHeight();
        for(int index = 0; index < count; ++index) {
            int left = Math.abs(index - mid);
            View target = platformContainer.getChildAt(index);

            // Keyframes move the icon up from one row-height below, overshoot about a quarter row
            // above, then settle at 0.
            Keyframe keyframe0 = Keyframe.ofFloat(0.0F, (float)offset);
            Keyframe keyframe1 = Keyframe.ofFloat(0.5F, (float)(-offset) * 0.21F);
            Keyframe keyframe2 = Keyframe.ofFloat(0.56F, (float)(-offset) * 0.253F);
            Keyframe keyframe3 = Keyframe.ofFloat(1.0F, 0.0F);
            PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofKeyframe("translationY", new Keyframe[]{keyframe0, keyframe1, keyframe2, keyframe3});
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, new PropertyValuesHolder[]{valuesHolder});
            int delay = stepDelay * left;
            animator.setDuration(alphaDuration);
            animator.setInterpolator(new LinearInterpolator());
            animator.setStartDelay(delay);
            animator.addListener(new ViewVisibilityListener(target) {
                public void onAnimationStart(Animator animator) {
                    ((View)object).setVisibility(View.VISIBLE);
                }
            });
            // Tracks the latest finish time, 80 + 400 = 480 ms for five icons, so the share view
            // starts after every icon.
            startDelay = Math.max(startDelay, delay + alphaDuration);
            animator.start();
        }

        // The share view scales from 0 up to 1.5 halfway through, then down to 1.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", new Keyframe[]{Keyframe.ofFloat(0.0F, 0.0F), Keyframe.ofFloat(0.5F, 1.5F), Keyframe.ofFloat(1.0F, 1.0F)});
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", new Keyframe[]{Keyframe.ofFloat(0.0F, 0.0F), Keyframe.ofFloat(0.5F, 1.5F), Keyframe.ofFloat(1.0F, 1.0F)});
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(shareView, new PropertyValuesHolder[]{scaleX, scaleY});
        animator.setDuration(alphaDuration);
        animator.setStartDelay(startDelay);
        animator.addListener(new ViewVisibilityListener(shareView) {
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ((View)object).setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View view) {
        long time = System.currentTimeMillis();
        // Clicks within 1000 ms of the last accepted one are dropped.
        if(time - lastClickMs < CLICK_INTERVAL_MS) {
            return;
        }
        lastClickMs = time;
        List<Object> data = new ArrayList<>(1);
        // The tag is the platform id set in showPlatforms.
        data.add(view.getTag());
        dispatchShare(view, data);
    }

    /**
     * The interceptor may veto the share. The click listener is only notified, and the broadcast
     * is still sent after it.
     */
    private void dispatchShare(View view, List<Object> object) {
        if(interceptor != null && interceptor.intercept(view, object)) {
            return;
        }
        if(clickListener != null) {
            clickListener.onShareClick(view, object);
        }
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("type", "6");
        broadcastIntent.putExtra("title", shareInfo.mTitle);
        broadcastIntent.putExtra("weburl", shareInfo.mShareUrl);
        broadcastIntent.putExtra("content", shareInfo.mContent);
        broadcastIntent.putExtra("thumbnail", shareInfo.mThumbnail);
        // Converts the tag to text and back to an Integer to look up the platform name.
        String platformName = platformNames.get(Integer.valueOf(view.getTag().toString()));
        broadcastIntent.putExtra("platform", platformName);
        broadcastIntent.putExtra("imagePath", shareInfo.imagePath);
        broadcastIntent.setAction("com.meldavel.drarero.live.Recordermsg");
        getContext().getApplicationContext().sendBroadcast(broadcastIntent);
    }

    /**
     * Each icon is 43dp wide and as tall as the row, with half of 3dp as margin on each side.
     */
    private ImageView createPlatformView(String platformName) {
        Bitmap bitmap = loadLogo(platformName);
        Context context = getContext();
        ImageView platformIcon = new ImageView(context);
        int margin = Math.round((float)dp2px(context, 3) / 2.0F);
        platformIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int width = dp2px(context, 43);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(margin, 0, margin, 0);
        platformIcon.setLayoutParams(layoutParams);
        platformIcon.setImageBitmap(bitmap);
        return platformIcon;
    }

    private Bitmap loadLogo(String platformName) {
        if (TextUtils.isEmpty(platformName)) {
            return null;
        }

        // The resource name is a fixed prefix plus the platform name, all lower-cased.
        String logoResName = "csrec_logo_custom1_" + platformName;
        int resId = getDrawableResId(getContext(), logoResName.toLowerCase());
        return BitmapFactory.decodeResource(getResources(), resId);
    }
}
