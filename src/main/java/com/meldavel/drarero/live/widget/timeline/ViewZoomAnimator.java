/*
 * Animates a target view between the on-screen bounds of a list item and the screen area, and
 * back. zoomIn remembers the item's parent, measures its bounds, stretches them to the screen's
 * aspect ratio to get a start scale, then moves and scales the target from there to full size.
 * restoreToPosition finds the item again by adapter position in that parent and shrinks the target
 * onto it, fading it out when the item cannot be measured; zoomOut shrinks back to the last
 * measured bounds. Every animation is stored in runningAnimator, each new one cancels the
 * previous, and listener is told when a zoom in or out ends or is cancelled.
 */
package com.meldavel.drarero.live.widget.timeline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.systemBar.StatusBarUtils;
import tv.miroro.zues.widget.kpswitch.util.PanelStateHost;

public class ViewZoomAnimator {
    /**
     * Milliseconds for each zoom animation.
     */
    private int duration = 300;
    private Animator runningAnimator;
    private View source;
    private View target;
    /**
     * Source bounds shifted by the status bar offset and widened to the end rect's aspect ratio;
     * zoomOut returns the target here.
     */
    private Rect startRect;
    /**
     * Ratio of the fitted startRect to the end rect, written by fitRectToAspect.
     */
    private float fitScale;
    private static final int KIND_ADAPTER = 0;
    private static final int KIND_RECYCLER = 1;
    /**
     * Set by locateSource from the type of parent.
     */
    private int sourceKind = KIND_ADAPTER;
    private ViewGroup parent;
    private Context context;
    private ZoomListener listener;
    /**
     * Scale the target shrinks to on the way back, copied from fitScale.
     */
    private float restoreScale;
    /**
     * Read by zoomIn and animateTo, so setFullscreen must be called before zoomIn to take effect.
     */
    private boolean fullscreen;

    public ViewZoomAnimator(View source, View target) {
        this.source = source;
        this.target = target;
        // source serves only to obtain the context, which animateTo later casts to Activity.
        context = this.source.getContext();
    }

    public void zoomIn(View view) {
        parent = (ViewGroup) view.getParent();
        // Cancelling runs the old set's cancel callback first, which may hide the target; it is
        // made visible again further down.
        if (runningAnimator != null) {
            runningAnimator.cancel();
            runningAnimator = null;
        }

        startRect = new Rect();

        Rect endRect;
        Point screen = ScreenUtils.getScreenSize(context);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        Point offset;
        // Fullscreen zooms to the whole screen, otherwise to the area below the status bar, and
        // both rects are shifted by that offset. A 1080x1920 screen with a 60 px status bar gives
        // endRect (0, 0, 1080, 1860) after the shift.
        if (fullscreen) {
            endRect = new Rect(0, 0, screen.x, screen.y);
            offset = new Point(0, 0);
        } else {
            endRect = new Rect(0, statusBarHeight, screen.x, screen.y);
            offset = new Point(0, statusBarHeight);
        }

        view.getGlobalVisibleRect(startRect);

        startRect.offset(-offset.x, -offset.y);
        endRect.offset(-offset.x, -offset.y);

        // Runs after the shift, since it compares the shifted startRect with the shifted endRect.
        fitRectToAspect(endRect);
        target.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // A 1 ms set that puts the pivot at the top-left, so scaling keeps x and y as the visible
        // corner, and resets alpha to 1, undoing the 0.1 fade restoreToPosition can leave.
        set.setDuration(1);
        set.play(ObjectAnimator.ofFloat(target, "pivotX", 0f))
                .with(ObjectAnimator.ofFloat(target, "pivotY", 0f))
                .with(ObjectAnimator.ofFloat(target, "alpha", 1f));
        set.start();

        animateTo(target, startRect, endRect, fitScale);

        restoreScale = fitScale;
    }

    /**
     * Grows startRect about its centre to rect's aspect ratio and sets fitScale to their size
     * ratio. For a 540x300 start and a 1080x1860 rect, the rect is narrower, so fitScale = 540 /
     * 1080 = 0.5 and the inset is (0.5 * 1860 - 300) / 2 = 315, making startRect 930 high, half of
     * rect. Insets are truncated when stored in the int Rect fields.
     */
    private void fitRectToAspect(Rect rect) {
        if ((float) rect.width() / rect.height() > (float) startRect.width() / startRect.height()) {
            fitScale = (float) startRect.height() / rect.height();
            float horzInset = (fitScale * rect.width() - startRect.width()) / 2;
            startRect.left -= horzInset;
            startRect.right += horzInset;
        } else {
            fitScale = (float) startRect.width() / rect.width();
            float vertInset = (fitScale * rect.height() - startRect.height()) / 2;
            startRect.top -= vertInset;
            startRect.bottom += vertInset;
        }
    }

    /**
     * Moves view from startRect at startScale to endRect at scale 1 and stores the set in
     * runningAnimator. The context must be an Activity, since its window flags decide the final y.
     */
    public void animateTo(View view, Rect startRect, Rect endRect, float startScale) {
        AnimatorSet set = new AnimatorSet();
        // Default landing y, moved below the status bar in the cases that follow.
        float y = endRect.top;
        PanelStateHost panelStateHost = null;
        try {
            if (context instanceof PanelStateHost) {
                panelStateHost = (PanelStateHost) context;
            }
        } catch (Exception e) {
        }
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        int flagFullscreen = attrs.flags;
        int flagImmersive = window.getDecorView().getSystemUiVisibility();
        // The status bar overlaps the content, so the target has to be shifted below it.
        if (panelStateHost != null && panelStateHost.isStatusBarTranslucent()) {
            y = endRect.top + StatusBarUtils.getStatusBarHeight(context);
        } else if (((flagImmersive & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0 || (flagFullscreen &
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) && !fullscreen) {
            // Also shifted when the window lays out under the status bar or has a translucent one,
            // but not in fullscreen mode, whose end rect already starts at 0.
            y = endRect.top + StatusBarUtils.getStatusBarHeight(context);
        }
        // Because the pivot is at the top-left, x and y place the target's visible corner while
        // the scale grows it from startScale to 1.
        set.play(ObjectAnimator.ofFloat(view, "x", startRect.left, endRect.left))
                .with(ObjectAnimator.ofFloat(view, "y", startRect.top, y))
                .with(ObjectAnimator.ofFloat(view, "scaleX", startScale, 1f))
                .with(ObjectAnimator.ofFloat(view, "scaleY", startScale, 1f));

        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        // A cancelled zoom-in is reported as finished too, and runningAnimator is cleared either
        // way.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                runningAnimator = null;
                if (listener != null) {
                    listener.onZoomInFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                runningAnimator = null;
                if (listener != null) {
                    listener.onZoomInFinished();
                }
            }
        });
        set.start();
        runningAnimator = set;
    }

    /**
     * Finds the item view at an adapter position inside parent, measures it into startRect and
     * refits it as zoomIn does, returning false when it cannot be measured. parent must have been
     * set by zoomIn and be a RecyclerView or an AdapterView.
     */
    public boolean locateSource(int position) {
        View view;
        if (parent instanceof RecyclerView) {
            sourceKind = KIND_RECYCLER;
            RecyclerView recyclerView = (RecyclerView) parent;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            view = layoutManager.findViewByPosition(position);
        } else {
            sourceKind = KIND_ADAPTER;
            AdapterView adapterView = (AdapterView) parent;
            int first = adapterView.getFirstVisiblePosition();
            // AdapterView children are only the visible rows, so the index is relative: position 6
            // with first visible 4 is child 2.
            view = parent.getChildAt(position - first);
        }

        startRect = new Rect();
        Rect endRect;
        Point screen = ScreenUtils.getScreenSize(context);
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        // The end rect here always starts below the status bar, whatever fullscreen is set to.
        endRect = new Rect(0, statusBarHeight, screen.x, screen.y);
        Point offset = new Point(0, statusBarHeight);

        Rect globalRect = new Rect();
        try {
            if (sourceKind == KIND_RECYCLER) {
                // In RecyclerView rows, a msg_content child, when present, is measured instead of
                // the whole row.
                View msgContent = view.findViewById(R.id.msg_content);
                if (msgContent != null) {
                    msgContent.getGlobalVisibleRect(startRect);
                } else {
                    view.getGlobalVisibleRect(startRect);
                }
            } else {
                view.getGlobalVisibleRect(startRect);
            }
        } catch (Exception e) {
            // A row that is not laid out yields a null view, whose dereference lands here and
            // reports failure.
            return false;
        }

        if (startRect.top < globalRect.top) {
            return false;
        } else {
            startRect.offset(-offset.x, -offset.y);
            endRect.offset(-offset.x, -offset.y);

            // Refit so restoreScale matches the item just found rather than the one zoomIn started
            // from.
            fitRectToAspect(endRect);
            restoreScale = fitScale;
            return true;
        }
    }


    /**
     * Shrinks the target back onto the item at position, or fades it to 0.1 alpha when
     * locateSource fails; both ways end with the target GONE and onZoomOutFinished.
     */
    public void restoreToPosition(int position) {
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        boolean success = locateSource(position);
        if (success) {
            // Single-value animators start from the target's current x, y and scale, so the shrink
            // also works from a part-way zoom-in.
            set.play(ObjectAnimator.ofFloat(target, "x", startRect.left))
                    .with(ObjectAnimator.ofFloat(target, "y", startRect.top))
                    .with(ObjectAnimator.ofFloat(target, "scaleX", restoreScale))
                    .with(ObjectAnimator.ofFloat(target, "scaleY", restoreScale));
        } else {
            set.play(ObjectAnimator.ofFloat(target, "alpha", 0.1f));
        }
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding on cancel as well keeps the target from staying on screen when a newer
                // animation takes over.
                target.clearAnimation();
                target.setVisibility(View.GONE);
                runningAnimator = null;
                if (listener != null) {
                    listener.onZoomOutFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                target.clearAnimation();
                target.setVisibility(View.GONE);
                runningAnimator = null;
                if (listener != null) {
                    listener.onZoomOutFinished();
                }
            }
        });
        set.start();
        runningAnimator = set;
    }

    /**
     * Shrinks back to the last startRect and restoreScale without looking the item up again;
     * zoomIn or locateSource must have run first so that startRect is set.
     */
    public void zoomOut() {
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(target, "x", startRect.left))
                .with(ObjectAnimator.ofFloat(target, "y", startRect.top))
                .with(ObjectAnimator.ofFloat(target, "scaleX", restoreScale))
                .with(ObjectAnimator.ofFloat(target, "scaleY", restoreScale));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.clearAnimation();
                target.setVisibility(View.GONE);
                runningAnimator = null;
                if (listener != null) {
                    listener.onZoomOutFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                target.clearAnimation();
                target.setVisibility(View.GONE);
                runningAnimator = null;
                if (listener != null) {
                    listener.onZoomOutFinished();
                }
            }
        });
        set.start();
        runningAnimator = set;
    }

    public void setListener(ZoomListener listener) {
        this.listener = listener;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Callbacks for the end of each direction; each also fires when that direction's animation is
     * cancelled.
     */
    public interface ZoomListener {
        void onZoomInFinished();

        void onZoomOutFinished();
    }
}
