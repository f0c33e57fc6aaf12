/*
 * Runs one on-screen rest-timer overlay with two looks chosen by displayMode: a live look showing
 * the timer view and a desktop look showing a text countdown. initViews builds the overlay and its
 * tip popup once, after reading the persisted period start and remaining time from preferences.
 * The timer listener then drives the state: it saves progress on each tick, opens or closes the
 * camera as timing starts or stops, asks the recorder service to sync, and shows a tip near the
 * end of a countdown. Touch drags the overlay and snaps it to the nearer side edge on release; a
 * short tap in live mode toggles timing.
 */
package tv.miroro.record.ui.floatingwindow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.customview.animation.ViewAnimationListener;
import tv.miroro.record.customview.view.OnlineRestTimer;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;

public class FloatingWindowManager implements View.OnTouchListener {
    /**
     * Eager singleton; all state below is shared by every caller of getInstance.
     */
    private static FloatingWindowManager instance = new FloatingWindowManager();
    private FloatingWindowManager() {

    }

    public static FloatingWindowManager getInstance() {
        return instance;
    }

    private final String TAG = "FloatRestTimerWindow";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private PopupWindow tipPopup;
    private ImageView tipIcon;
    private TextView tipText;
    private boolean attached;
    private int screenWidth;
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    private int statusBarHeight;

    private OnlineRestTimer restTimer;
    private long startTimeMs;
    private long leftTimeMs;

    /**
     * Formats a millisecond span as minutes and seconds; the UTC zone makes format(ms) read the
     * value as elapsed time, so 90000 gives 01:30, while 3661000 gives 01:01 because hours are not
     * shown.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
    {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private int displayMode = 0;//0 live, 1 desktop
    /**
     * Setters return this for chaining; the listener reads the new value on its next callback.
     */
    public FloatingWindowManager setTipThresholdMs(long tipThresholdMs) {
        this.tipThresholdMs = tipThresholdMs;
        return this;
    }

    public FloatingWindowManager setTipTriggerMs(long tipTriggerMs) {
        this.tipTriggerMs = tipTriggerMs;
        return this;
    }

    /**
     * When the time until the current period ends is at or below this, no tip is shown and a
     * finished countdown restarts instead of hiding the overlay.
     */
    private long tipThresholdMs = 1 * 60 * 1000;
    /**
     * The tip fires once per countdown, when the remaining time first drops to this or below.
     */
    private long tipTriggerMs = 5 * 1000;
    private boolean tipShown;

    /**
     * A touch lasting at most this long from down to up counts as a tap.
     */
    private final long tapMaxMs = 180;

    private View rootView;
    private View desktopView;
    private TextView timeTextView;
    private DisplayMetrics displayMetrics;
    private View tipView;

    /**
     * Reloads the rest time on every call but builds views only while rootView is null, so after
     * release the next call rebuilds everything with a new listener.
     */
    private void initViews(Context context) {
        loadRestTime();

        if (rootView == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            rootView = LayoutInflater.from(context).inflate(R.layout.csrec_float_rest_timer_window, null);

            restTimer = (OnlineRestTimer) rootView.findViewById(R.id.csrec_timer);
            // Period timing starts from the persisted values as soon as the view is built.
            restTimer.startPeriodTiming(startTimeMs, leftTimeMs);
            rootView.setOnTouchListener(this);
            desktopView = rootView.findViewById(R.id.csrec_ll_desktop);
            timeTextView = (TextView) rootView.findViewById(R.id.csrec_tv_time);

            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    RecordHelper.getOverlayWindowType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;


            /* tips */
            tipView = LayoutInflater.from(context).inflate(R.layout.csrec_float_rest_timer_tip, null);
            // Measuring with an unspecified spec gives the tip its natural size before it is ever
            // shown, so getMeasuredHeight is valid for the first offset calculation.
            int specUnSpecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tipView.measure(specUnSpecified, specUnSpecified);

            tipIcon = (ImageView) tipView.findViewById(R.id.csrec_iv_tip);
            tipText = (TextView) tipView.findViewById(R.id.csrec_tv_tip);
            tipPopup = new PopupWindow(tipView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // setAttachedInDecor exists only from API 22 on.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1){
                tipPopup.setAttachedInDecor(false);
            }
            tipPopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            // With a background set, a touch outside the popup can dismiss it.
            tipPopup.setOutsideTouchable(true);
            tipPopup.setAnimationStyle(R.style.csrec_PopupRestTipLeftAnimation);
            tipPopup.update();

            statusBarHeight = DialogWindowUtils.getStatusBarHeight(context);

            /* windows position */
            displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Starts 45 dp below the top, rounded to a pixel: density 3.0 gives 135.5, cast to
            // 135.
            layoutParams.y = (int) (45 * displayMetrics.density + 0.5f);
            // Width at build time; onOrientationChanged recomputes it from these metrics.
            screenWidth = displayMetrics.widthPixels;
            /* timer listener */
            restTimer.setListener(new OnlineRestTimer.TimingListener() {
                @Override
                public void onTimingStart(OnlineRestTimer onlineRestTimer, long restTimeMs, long timeLeftMs) {
                    ApiClient.getInstance().openCamera(null);
                    // In desktop mode the desktop look appears as soon as timing starts.
                    if (displayMode == 1) {
                        attachDesktop(desktopView.getContext());
                    }
                }

                @Override
                public void onTick(OnlineRestTimer onlineRestTimer, long restTimeMs, long timeLeftMs) {
                    // Saved as "start_left", the shape loadRestTime splits on the underscore.
                    AppPreferences.getInstance().setRestTimeAndLeft(restTimeMs + "_" + timeLeftMs);
                }

                @Override
                public void onPeriodStart(OnlineRestTimer onlineRestTimer, long restTimeMs, long timeLeftMs) {
                    // Flips only a running timer, showing the look that matches the mode.
                    if (onlineRestTimer.isTiming()) {
                        if (displayMode == 1) {
                            animateFlip(desktopView);
                        } else {
                            animateFlip(onlineRestTimer);
                        }
                    }
                    // Re-enables the root that a finished countdown disabled; the enabled state
                    // gates touch handling and pause or resume.
                    rootView.setEnabled(true);
                    if (displayMode == 0) {
                        attachLive(onlineRestTimer.getContext());
                    }

                    // Asks the recorder service to sync the rest state at each period start.
                    Intent i = new Intent(rootView.getContext(), ScreenRecorderService.class);
                    i.setAction("com.jalvebex.miroro.ACTION_SYNC_REST");
                    rootView.getContext().startService(i);
                }

                @Override
                public void onTimingStop(OnlineRestTimer onlineRestTimer, long restTimeMs, long timeLeftMs) {
                    tipShown = false;
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    }

                    long now = System.currentTimeMillis();
                    // Time from now to the end of the current period; with a period that started
                    // 50 minutes ago and a 60-minute period length this is 10 minutes.
                    long touserTimeLeftMs = restTimeMs + OnlineRestTimer.getPeriodDurationMs() - now;
                    ApiClient.getInstance().closeCamera(null);

                    // Only a countdown that ran out acts; a manual stop with time left just
                    // dismisses the tip and closes the camera.
                    if (timeLeftMs == 0) {
                        // With more than the threshold left, both views fade out, the root is
                        // disabled so it ignores touches and pause or resume, and it snaps to an
                        // edge before the service sync.
                        if (touserTimeLeftMs > tipThresholdMs) {
                            fadeOut(restTimer);
                            fadeOut(desktopView);

                            rootView.setEnabled(false);
                            snapToEdge();

                            Intent i = new Intent(rootView.getContext(), ScreenRecorderService.class);
                            i.setAction("com.jalvebex.miroro.ACTION_SYNC_REST");
                            rootView.getContext().startService(i);
                        } else {
                            // Otherwise the period and the countdown both restart at now with a
                            // full rest period.
                            animateFlip(displayMode == 0 ? onlineRestTimer : desktopView);
                            onlineRestTimer.stopPeriodTiming();
                            onlineRestTimer.startPeriodTiming(now, OnlineRestTimer.getRestPeriodMs());
                            onlineRestTimer.startTiming(now, OnlineRestTimer.getRestPeriodMs());
                        }
                    }
                }

                @Override
                public void onTimeLeft(OnlineRestTimer onlineRestTimer, long restTimeMs, long timeLeftMs) {
                    if (displayMode == 1) {
                        // Only the desktop look shows the text countdown.
                        timeTextView.setText(timeFormat.format(timeLeftMs));
                    }

                    if (timeLeftMs <= tipTriggerMs && !tipShown) {
                        tipShown = true;
                        long now = System.currentTimeMillis();
                        // Measured from the countdown's end, so with 10 minutes to the period end
                        // and 5 seconds left this is 9 minutes 55 seconds.
                        long touserTimeLeftMs = restTimeMs + OnlineRestTimer.getPeriodDurationMs() - (now + timeLeftMs);
                        // tipShown is already set, so returning here skips the tip for the rest of
                        // this countdown.
                        if (touserTimeLeftMs <= tipThresholdMs) {
                            return;
                        }

                        int colorId = R.drawable.csrec_online_rest_timer_end_tip_bg_left;
                        int xOff = rootView.getWidth();
                        // Centers the tip vertically on the root: with a 100 px root and a 40 px
                        // tip, yOff is -70, so the tip spans 30 to 70 px of the root's height.
                        int yOff = -(rootView.getHeight() + tipView.getMeasuredHeight()) / 2;
                        tipPopup.setAnimationStyle(R.style.csrec_PopupRestTipLeftAnimation);

                        // On the right half of the screen the tip sits to the overlay's left, with
                        // the right-side background and animation; otherwise it sits to the right.
                        if (layoutParams.x >= screenWidth / 2) {
                            colorId = R.drawable.csrec_online_rest_timer_end_tip_bg_right;
                            xOff = -tipView.getWidth();
                            tipPopup.setAnimationStyle(R.style.csrec_PopupRestTipRightAnimation);
                        }

                        tipPopup.update();
                        tipView.setBackgroundResource(colorId);
                        tipIcon.setImageResource(R.drawable.csrec_online_rest_timer_tip_horn);
                        tipText.setText(R.string.csrec_rest_time_out_tip);

                        tipPopup.showAsDropDown(rootView, xOff, yOff);
                    }
                }
            });
        }

        // The time text is refreshed on every call from the reloaded leftTimeMs.
        String timeLeftString = timeFormat.format(leftTimeMs);
        timeTextView.setText(timeLeftString);
        restTimer.setTimeText(timeLeftString);
    }

    /**
     * Turns the view edge-on and back, rotationY 0 to 90 then -90 to 0 in sequence; views that are
     * not visible are skipped.
     */
    private void animateFlip(final View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }

        v.clearAnimation();
        ObjectAnimator animA = ObjectAnimator.ofFloat(v, "rotationY", 0.0f, 90.0f);
        ObjectAnimator animB = ObjectAnimator.ofFloat(v, "rotationY", -90.0f, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.play(animA).before(animB);
        set.start();
    }

    /**
     * One-second linear fade from transparent; the caller must already have made the view visible.
     */
    private void fadeIn(View v) {
        v.clearAnimation();
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(1000);
        alpha.setInterpolator(new LinearInterpolator());

        v.startAnimation(alpha);
    }

    private void fadeOut(View v) {
        if (v == null) {
            return;
        }

        if (v.getVisibility() != View.VISIBLE) {
            return;
        }

        v.clearAnimation();

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(1000);
        alpha.setInterpolator(new LinearInterpolator());
        // At the end the view is set GONE, the state the attach methods check before switching
        // looks.
        alpha.setAnimationListener(new ViewAnimationListener(v) {
            @Override
            public void onAnimationEnd(Animation animation) {
                ((View) target).clearAnimation();
                ((View) target).setVisibility(View.GONE);
            }
        });
        v.startAnimation(alpha);
    }

    /**
     * If the stored period has already ended, a new one starts now with a full rest period and is
     * saved. A stored value not of the form "number_number" throws.
     */
    private void loadRestTime() {
        String[] times = AppPreferences.getInstance().getRestTimeAndLeft().split("_");
        startTimeMs = Long.parseLong(times[0]);
        leftTimeMs = Long.parseLong(times[1]);

        long now = System.currentTimeMillis();
        // With the period starting at 10:00 and lasting an hour, any read at 11:00 or later resets
        // it.
        if (now >= startTimeMs + OnlineRestTimer.getPeriodDurationMs()) {
            startTimeMs = now;
            leftTimeMs = OnlineRestTimer.getRestPeriodMs();
            AppPreferences.getInstance().setRestTimeAndLeft(startTimeMs + "_" + leftTimeMs);
        }
    }

    public void showLive(Context context) {
        displayMode = 0;

        initViews(context);
        attachLive(context);
    }

    public void showDesktop(Context context) {
        displayMode = 1;

        initViews(context);
        // The desktop look is shown only while counting; otherwise the tip is dismissed and both
        // views fade out.
        if (restTimer == null || !restTimer.isTiming()) {
            if (tipPopup != null && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }

            fadeOut(restTimer);
            fadeOut(desktopView);
            return;

        }

        attachDesktop(context);
    }

    /**
     * Shows the tip one second later, using whatever icon and text it last had.
     */
    private void showTipDelayed() {
        if (!attached) {
            return;
        }

        if (rootView == null) {
            return;
        }

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView == null || tipView == null) {
                    return;
                }

                int xOff = rootView.getWidth();
                int yOff = -(rootView.getHeight() + tipView.getMeasuredHeight()) / 2;

                // The horizontal offset adds the window's x to the root width.
                tipPopup.showAsDropDown(rootView, layoutParams.x + xOff, yOff);
            }
        }, 1000);
    }

    /**
     * Ends in mode 0 even when it returns early; with no time left, or with the live look already
     * up, nothing else changes.
     */
    public void attachLive(Context context) {
        initViews(context);
        displayMode = 0;

        if (leftTimeMs <= 0) {
            return;
        }

        if (desktopView.getVisibility() == View.GONE && restTimer.getVisibility() == View.VISIBLE) {
            return;
        }

        desktopView.clearAnimation();
        desktopView.setVisibility(View.GONE);
        restTimer.setVisibility(View.VISIBLE);
        fadeIn(restTimer);

        // The window is added only once; later calls only swap which child is visible inside it.
        if (!attached) {
            windowManager.addView(rootView, layoutParams);
            attached = true;

            // A one-shot layout listener removes itself on the first layout, so the tip is
            // scheduled once per add and after the root has a size.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (rootView == null) {
                        return;
                    }

                    ViewTreeObserver obs = rootView.getViewTreeObserver();
                    // Before API 16 only the older removal method exists.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                    showTipDelayed();
                }
            });
        }
    }

    /**
     * Mirrors attachLive for the desktop look, ending in mode 1.
     */
    public void attachDesktop(Context context) {
        initViews(context);
        displayMode = 1;

        if (leftTimeMs <= 0) {
            return;
        }

        if (desktopView.getVisibility() == View.VISIBLE && restTimer.getVisibility() == View.GONE) {
            return;
        }

        restTimer.clearAnimation();
        restTimer.setVisibility(View.GONE);
        desktopView.setVisibility(View.VISIBLE);
        fadeIn(desktopView);

        if (!attached) {
            windowManager.addView(rootView, layoutParams);
            attached = true;

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (rootView == null) {
                        return;
                    }

                    ViewTreeObserver obs = rootView.getViewTreeObserver();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        obs.removeGlobalOnLayoutListener(this);
                    } else {
                        obs.removeOnGlobalLayoutListener(this);
                    }
                    showTipDelayed();
                }
            });
        }
    }

    public void onOrientationChanged(int orientation) {
        if (!attached) {
            return;
        }

        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // Uses the longer side of the build-time metrics for landscape and the shorter for
            // portrait, so metrics of 1080x2340 give 2340 or 1080 without re-reading the display.
            screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } else {
            screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        snapToEdge();
    }

    /**
     * Needs a prior show or attach, since it reads restTimer and rootView directly. It reloads
     * saved progress and shows the desktop look only when stopped and enabled, and returns whether
     * it acted.
     */
    public boolean resumeTiming() {
        if (!restTimer.isTiming() && rootView.isEnabled()) {
            loadRestTime();
            restTimer.startTiming(startTimeMs, leftTimeMs);
            attachDesktop(desktopView.getContext());
            return true;
        }

        return false;
    }

    /**
     * Acts only while counting and enabled, and returns whether it stopped the countdown.
     */
    public boolean pauseTiming() {
        if (restTimer.isTiming() && rootView.isEnabled()) {
            fadeOut(desktopView);
            restTimer.stopTiming();
            return true;
        }

        return false;
    }

    public boolean isTiming() {
        if (restTimer == null) {
            return false;
        }
        return restTimer.isTiming();
    }

    /**
     * Reloading first resets a saved period that has already ended before its remaining time is
     * returned.
     */
    public long getRestTime() {
        loadRestTime();
        return leftTimeMs;
    }

    /**
     * Drops the views too: detaching cleared the timer's listener and the tip popup is gone, so
     * the next live builds them again.
     */
    public void release() {
        if (attached) {
            windowManager.removeView(rootView);
            attached = false;
        }

        // Both period and countdown timing stop, so no listener callbacks follow release.
        if (restTimer != null) {
            restTimer.stopPeriodTiming();
            restTimer.stopTiming();
        }

        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        rootView = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                touchDownTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                // While the tip is showing, a move snaps to the edge instead of dragging.
                if (tipPopup.isShowing()) {
                    snapToEdge();
                    break;
                }

                if (attached) {
                    // The window's corner is the raw finger position minus the touch offset inside
                    // the view, with y also reduced by the status bar: raw (500, 800), offset (20,
                    // 30) and a 60 px bar give (480, 710).
                    int x = (int) (event.getRawX() - touchDownX);
                    int y = (int) (event.getRawY() - touchDownY - statusBarHeight);

                    layoutParams.x = x;
                    layoutParams.y = y;

                    windowManager.updateViewLayout(rootView, layoutParams);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Only the live look toggles on a tap; a longer press is treated as a drag.
                if (displayMode == 0) {
                    long ms = System.currentTimeMillis() - touchDownTime;
                    // click
                    if (ms <= tapMaxMs) {
                        toggleTiming();
                    }
                }
                //no break
            case MotionEvent.ACTION_CANCEL:
                snapToEdge();
                break;
        }

        return true;
    }

    private void snapToEdge() {
        if (!attached) {
            return;
        }
        // Right of the middle snaps flush right, else flush left; with a 1080 px width, x 600
        // moves to 1080 minus the view width and x 540 moves to 0.
        if (layoutParams.x > screenWidth / 2) {
            layoutParams.x = screenWidth - rootView.getWidth();
        } else {
            layoutParams.x = 0;
        }
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    private void toggleTiming() {
        if (restTimer.isTiming()) {
            restTimer.stopTiming();
        } else {
            // Restarting reloads saved progress, so the countdown resumes from the last tick or a
            // fresh period.
            loadRestTime();
            restTimer.startTiming(startTimeMs, leftTimeMs);
        }
    }
}
