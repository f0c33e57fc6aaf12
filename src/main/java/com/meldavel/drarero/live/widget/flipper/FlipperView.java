/*
 * Rotates through a list of items by alternating two FlipperItem rows in one frame, animating the
 * outgoing row out and the incoming row in. Each flip is driven by a handler message. The timer
 * runs only while the window is visible and data is bound. The rows themselves pause the timer
 * during a long text scroll and re-arm it afterwards through the ScrollListener callbacks.
 * bindData resets to the first item and loads the first item's icon, whose loaded size narrows the
 * text width of both rows.
 */
package com.meldavel.drarero.live.widget.flipper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.toolkit.listener.AnimationListenerAdapter;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.ThumbnailSizes;

public class FlipperView extends RelativeLayout implements Handler.Callback,
        FlipperItem.ScrollListener {
    private View rootView;
    private static final int MSG_FLIP_NEXT = 1;

    private boolean visible = false;
    private boolean hasData = false;
    private boolean timerActive = false;

    /**
     * Stays -1 until bindData sets it to 0.
     */
    private int index = -1;
    private final List<ListItem> items = new ArrayList<>();
    /**
     * Delivers MSG_FLIP_NEXT to handleMessage on this view.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private Animation inAnim;
    private Animation outAnim;
    private FlipperItem firstItem;
    private FlipperItem secondItem;

    /**
     * The row on screen now. It is null until the first non-empty bindData.
     */
    private FlipperItem current;

    private static final int FLIP_INTERVAL_MS = 3 * 1000;

    private FrescoThumbnailView icon;
    private String fromTag;

    public FlipperView(@NonNull Context context) {
        this(context, null);
    }

    public FlipperView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_flipper_view, this, true);
        icon = (FrescoThumbnailView) findViewById(R.id.iv_icon);
        inAnim = AnimationUtils.loadAnimation(context, R.anim.switch_in_anim);
        outAnim = AnimationUtils.loadAnimation(context, R.anim.switch_out_anim);
        FrameLayout switcher = (FrameLayout) findViewById(R.id.view_switcher);
        firstItem = new FlipperItem(context);
        secondItem = new FlipperItem(context);
        switcher.addView(firstItem, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        switcher.addView(secondItem, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        rootView = findViewById(R.id.rootView);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == View.VISIBLE;
        updateTimer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (hasData) {
            updateTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach counts as hidden, so any pending flip is dropped.
        visible = false;
        updateTimer();
    }

    // Flipping runs only while the view is visible and has data.
    private void updateTimer() {
        boolean active = visible && hasData;
        // Acts only on a change of state, so a repeat call with the same state does not restart a
        // countdown already running.
        if (active != timerActive) {
            if (active) {
                handler.removeMessages(MSG_FLIP_NEXT);
                handler.sendEmptyMessageDelayed(MSG_FLIP_NEXT, FLIP_INTERVAL_MS);
            } else {
                handler.removeMessages(MSG_FLIP_NEXT);
            }
            timerActive = active;
        }
    }

    @Override
    public void pauseAutoFlip() {
        // Leaves timerActive unchanged. Only resumeAutoFlip re-arms the flip after a pause.
        handler.removeMessages(MSG_FLIP_NEXT);
    }

    @Override
    public void resumeAutoFlip() {
        // Each call restarts the three-second wait from now.
        if (hasData && visible) {
            handler.removeMessages(MSG_FLIP_NEXT);
            handler.sendEmptyMessageDelayed(MSG_FLIP_NEXT, FLIP_INTERVAL_MS);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_FLIP_NEXT) {
            // handleMessage does not schedule the next flip. The row bound in showNext posts a
            // runnable that later calls resumeAutoFlip, and that call arms the next flip.
            handler.removeMessages(MSG_FLIP_NEXT);
            showNext();
        }
        return true;
    }

    public void applyBackgroundRes(int bgRes) {
        rootView.setBackgroundResource(bgRes);
    }

    public void bindData(PannelItem pannelItem, String nameTag) {
        // timerActive is not reset here. For a non-empty list, the first row's bind arms the timer
        // about a second later through resumeAutoFlip.
        handler.removeMessages(MSG_FLIP_NEXT);
        this.fromTag = nameTag;
        hasData = true;
        index = 0;
        items.clear();
        items.addAll(pannelItem.items);
        // An empty list shows no row and starts no flipping.
        if (items.isEmpty()) {
            hasData = false;
            firstItem.setVisibility(GONE);
            secondItem.setVisibility(GONE);
            updateTimer();
            return;
        }
        String iconUrl = items.size() > 0 ? items.get(0).iconUrl : "";
        icon.loadUrlWithSizeListener(iconUrl, R.drawable.flipper_view_default_icon, ThumbnailSizes.ListSizes.LARGE, ThumbnailSizes.ListSizes.LARGE, 1, size -> {
            // The size callback can arrive after detach, and it is ignored then.
            if (!ViewCompat.isAttachedToWindow(this)) {
                return;
            }
            Context context = getContext();
            int paddingLeft = ScreenUtils.dpToPx(context, 38);
            // Example: a 1080px screen, 38dp at 3px per dp (114px) and an icon size of 120 give
            // 846px. Rows already bound keep their old width until their next bind.
            int maxWidth = ScreenUtils.getScreenSize(context).x - paddingLeft - size;
            if (null != firstItem) {
                firstItem.setTextMaxWidth(maxWidth);
            }
            if (null != secondItem) {
                secondItem.setTextMaxWidth(maxWidth);
            }
        });
        firstItem.setVisibility(VISIBLE);
        firstItem.bind(items.get(index), this, this.fromTag);
        secondItem.setVisibility(GONE);
        current = firstItem;
    }

    private void showNext() {
        // Wraps to the start. With three items the index runs 0, 1, 2, 0.
        if (0 <= index && index < items.size() - 1) {
            index += 1;
        } else {
            index = 0;
        }
        ListItem next = items.get(index);


        final View previous = current;
        if (null != previous) {
            // outAnim is shared, so its listener is replaced on each flip. It hides the outgoing
            // row when the animation ends.
            outAnim.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    previous.setVisibility(GONE);
                }
            });
            previous.startAnimation(outAnim);
        }


        // Alternates between the two rows, so the rows are reused rather than created per item.
        current = getOtherItem();
        current.setVisibility(VISIBLE);
        current.bind(next, this, fromTag);
        inAnim.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        current.startAnimation(inAnim);
    }

    private FlipperItem getOtherItem() {
        // When current is null, firstItem is returned.
        return current == firstItem ? secondItem : firstItem;
    }
}
