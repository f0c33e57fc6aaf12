/*
 * Shows toasts as overlay windows added to the WindowManager, one at a time, through a queue and a
 * Handler shared by all instances. show enqueues a toast and, when nothing is running, starts
 * showNext. showNext attaches the queue head, then after its duration posts a detach that removes
 * the view and polls the head, followed by the next showNext. The run ends when showNext finds the
 * queue empty and lowers showingCount. cancel cuts a toast short only while it is the head; the
 * setters only prepare the view and layout parameters.
 */
package tv.miroro.record.customview.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.utils.StringUtils;

public class WindowToast implements Toaster {
    /**
     * Created when the class loads, with no Looper argument, so the class must first be used on a
     * thread that has a Looper, normally the main thread; every attach, detach and showNext runs
     * there.
     */
    private static Handler handler = new Handler();
    /**
     * Shared by all instances; the head stays in the queue while it is on screen and is removed
     * only by its own detach.
     */
    private static BlockingQueue<WindowToast> toastQueue = new LinkedBlockingQueue<>();
    /**
     * Tracks whether a showNext chain is running: show raises it from 0, and showNext lowers it
     * when it finds the queue empty.
     */
    protected static AtomicInteger showingCount = new AtomicInteger(0);
    private View toastView;
    private Context context;
    private long durationMillis;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public WindowToast(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        // RecordHelper sets the overlay window type.
        RecordHelper.setOverlayWindowType(layoutParams);
        layoutParams.setTitle("Toast");
        // The window takes no focus or touches, so input goes to whatever lies beneath it, and it
        // keeps the screen on while shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @TargetApi(17)
    @Override
    public Toaster setGravity(int gravity, int xOffset, int yOffset) {
        // On API 17+ a relative gravity such as START becomes absolute using the view's layout
        // direction. With no view set yet, the stored gravity becomes 0, so setText or setView
        // should come first, as makeToast does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int absGravity = gravity;
            if (this.toastView != null) {
                absGravity = Gravity.getAbsoluteGravity(gravity, this.toastView.getContext().getResources().getConfiguration().getLayoutDirection());
            } else {
                absGravity = 0;
            }
            gravity = absGravity;
        }

        layoutParams.gravity = gravity;

        // A fill gravity needs weight 1 for the window to stretch across that axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f;
        }
        layoutParams.y = yOffset;
        layoutParams.x = xOffset;

        return this;
    }

    @Override
    public Toaster setDuration(long duration) {
        if (duration < 0) {
            this.durationMillis = 0;
        }
        // 0 and 1 are the platform's LENGTH_SHORT and LENGTH_LONG and map to 2000 and 3500 ms; any
        // other value is taken as milliseconds, so setDuration(5000) shows the toast for 5
        // seconds.
        if (duration == 0) {
            this.durationMillis = 2000;
        } else if (duration == 1) {
            this.durationMillis = 3500;
        } else {
            this.durationMillis = duration;
        }

        return this;
    }

    @Override
    public Toaster setView(View view) {
        this.toastView = view;
        return this;
    }

    @Override
    public Toaster setMargin(float horizontalMargin, float verticalMargin) {
        layoutParams.horizontalMargin = horizontalMargin;
        layoutParams.verticalMargin = verticalMargin;
        return this;
    }

    @Override
    public Toaster setText(String text) {
        // A platform Toast is built only to borrow its default layout: its message TextView gets
        // the text, and the whole view becomes this toast's view. If the platform gives no view,
        // the current view is left unchanged.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        View view = toast.getView();
        if (view != null) {
            TextView tv = (TextView) view.findViewById(android.R.id.message);
            tv.setText(text);
            setView(view);
        }

        return this;
    }

    @Override
    public void show() {
        // The toast joins the shared queue. A new chain starts only when none is running;
        // otherwise the running chain reaches this toast after those ahead of it.
        toastQueue.offer(this);
        if (showingCount.get() == 0) {
            showingCount.incrementAndGet();
            handler.post(nextToastRunnable);
        }
    }

    @Override
    public void cancel() {
        // Acts only when something is queued or showing and this toast is the head, that is, on
        // screen now; a toast further back stays queued and is still shown later.
        if (!(showingCount.get() == 0 && toastQueue.isEmpty())) {
            if (equals(toastQueue.peek())) {
                // Removing the scheduled showNext, then posting detach before next, makes the
                // switch immediate: detach polls this toast, then showNext shows the following
                // one. The detach that showNext already scheduled still fires later, but it finds
                // toastView null and another head, so it does nothing.
                handler.removeCallbacks(nextToastRunnable);
                handler.post(detachRunnable);
                handler.post(nextToastRunnable);
            }
        }
    }


    /**
     * Sets the text first so setGravity can resolve against the view, then places the toast at the
     * bottom, 64 dp up; the caller still calls show.
     */
    public static Toaster makeToast(Context context, String content, long duration) {
        return new WindowToast(context).setText(content).setDuration(duration).setGravity(Gravity.BOTTOM, 0, RecordHelper.dpToPx(64.0F, context.getResources()));
    }

    /**
     * Per-instance tasks, so the static showNext can post attach and detach for a given toast to
     * the shared handler.
     */
    private final Runnable attachRunnable = new Runnable() {
        @Override
        public void run() {
            attachView();
        }
    };

    private final Runnable detachRunnable = new Runnable() {
        @Override
        public void run() {
            detachView();
        }
    };

    /**
     * Static because one chain serves all instances; removeCallbacks in cancel depends on this
     * single shared object.
     */
    private static final Runnable nextToastRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    private void attachView() {
        if (this.toastView != null) {
            // A view that still has a parent is removed first, because adding an already-added
            // view to the WindowManager throws.
            if (this.toastView.getParent() != null) {
                this.windowManager.removeView(this.toastView);
            }
            // The view is added only while StringUtils.isContextValid accepts the context.
            if (StringUtils.isContextValid(context)) {
                this.windowManager.addView(this.toastView, this.layoutParams);
            }
        }
    }

    private void detachView() {
        if (this.toastView != null) {
            // Clearing toastView turns a second detach into a no-op.
            if (this.toastView.getParent() != null) {
                this.windowManager.removeView(this.toastView);
            }
            this.toastView = null;
        }
        // The head is polled only here, and only while this toast is still the head.
        if (equals(toastQueue.peek())) {
            toastQueue.poll();
        }
    }

    /**
     * Example with toast A at 2000 ms and toast B at 3500 ms queued together: A attaches at once.
     * At 2000 ms its detach polls A, and this method then attaches B. At 5500 ms B is polled, and
     * the next call finds the queue empty and lowers showingCount.
     */
    private static void showNext() {
        WindowToast toast = toastQueue.peek();
        if (toast == null) {
            showingCount.decrementAndGet();
        } else {
            handler.post(toast.attachRunnable);
            // Detach is posted before next with the same delay, so it runs first and the head is
            // polled before showNext peeks again.
            handler.postDelayed(toast.detachRunnable, toast.durationMillis);
            handler.postDelayed(nextToastRunnable, toast.durationMillis);
        }
    }
}
