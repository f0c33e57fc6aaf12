/*
 * Shows a square, round countdown of the rest time left within a repeating period, with a spinning
 * pointer while the countdown runs. startTiming checks its arguments, may reset the period, starts
 * the pointer and posts MSG_START to TimerHandler. TimerHandler then runs two loops on its queue:
 * a one-second tick that subtracts the wall-clock time actually passed from leftRestTimeMs and
 * updates the text, and a slower refresh that reports to the listener. stopTiming queues MSG_STOP
 * to pause both loops. startPeriodTiming separately schedules PeriodCheckRunnable at each period
 * boundary to refill the rest budget. restPeriodMs and periodDurationMs are static, so every
 * instance shares them.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import tv.miroro.record.R;
import tv.miroro.zues.utils.LogUtils;

public class OnlineRestTimer extends RelativeLayout {

    private static final String TAG = "OnlineRestTimer";

    /**
     * Message codes for TimerHandler: START begins the tick and refresh loops, TICK counts down,
     * REFRESH reports to the listener, and STOP pauses both loops.
     */
    private static final int MSG_START = 1;
    private static final int MSG_TICK = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_REFRESH = 4;

    /**
     * onTick is also fired for period resets, clamping and stops, not only from the refresh loop;
     * onTimeLeft fires on every counted tick.
     */
    public interface TimingListener {
        void onTimingStart(OnlineRestTimer view, long periodStartTimeMs, long leftRestTimeMs);
        void onTick(OnlineRestTimer view, long periodStartTimeMs, long leftRestTimeMs);
        void onPeriodStart(OnlineRestTimer view, long periodStartTimeMs, long leftRestTimeMs);
        void onTimingStop(OnlineRestTimer view, long periodStartTimeMs, long leftRestTimeMs);
        void onTimeLeft(OnlineRestTimer view, long periodStartTimeMs, long leftRestTimeMs);
    }

    private TimingListener listener;

    private ImageView pointView;
    private TextView timeText;
    private TextView hintText;

    /**
     * Wall-clock start of the current period; a period ends at this value plus periodDurationMs.
     */
    private long periodStartTimeMs = 0L;
    private TimerHandler handler;

    /**
     * Static, so the setters below change the budget for every instance; the defaults give 15
     * minutes of rest in each 60-minute period.
     */
    private static long restPeriodMs = 15 * 60 * 1000; // millis-seconds
    private static long periodDurationMs = 60 * 60 * 1000; // millis-seconds
    /**
     * Copied from restPeriodMs when the instance is created, so a later setRestPeriodMs leaves it
     * alone until a period reset refills it.
     */
    private long leftRestTimeMs = restPeriodMs;
    /**
     * The UTC zone makes a millisecond count format as a plain duration, e.g. 900000 becomes
     * "15:00"; only minutes and seconds show, so 3600000 wraps to "00:00".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
    {
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public OnlineRestTimer(Context context) {
        this(context, null);
    }

    public OnlineRestTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds all children in code: the background, the pointer (hidden until timing starts) and a
     * centred column holding the time and the hint.
     */
    public OnlineRestTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ImageView bgView = new ImageView(getContext());
        bgView.setImageResource(R.drawable.csrec_online_rest_timer_bg);
        addView(bgView);

        pointView = new ImageView(getContext());
        pointView.setImageResource(R.drawable.csrec_online_rest_timer_point);
        addView(pointView);
        pointView.setVisibility(INVISIBLE);

        LinearLayout textView = new LinearLayout(getContext());
        LayoutParams layoutParams = (LayoutParams) generateDefaultLayoutParams();
        layoutParams.addRule(CENTER_IN_PARENT);
        textView.setOrientation(LinearLayout.VERTICAL);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setLayoutParams(layoutParams);

        timeText = new TextView(getContext());
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timeText.setTextSize(15);
        timeText.setLayoutParams(tvParams);
        timeText.setTextColor(Color.WHITE);
        // Starts by showing the full budget, "15:00" with the default rest period.
        timeText.setText(timeFormat.format(leftRestTimeMs));
        textView.addView(timeText);

        hintText = new TextView(getContext());
        hintText.setTextSize(6.5F);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hintText.setTextColor(Color.parseColor("#B2FFFFFF"));
        hintText.setText(getResources().getString(R.string.csrec_online_rest_timer));
        hintParams.setMargins(0, TypedValue.complexToDimensionPixelSize(2, metrics), 0,0);
        hintText.setLayoutParams(hintParams);
        textView.addView(hintText);

        addView(textView);
        handler = new TimerHandler(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view to its larger measured side, so 100x80 becomes 100x100; the rotation
        // pivot in startTiming is taken from these measured sizes.
        int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    public void setHintText(String text) {
        hintText.setText(text);
    }

    public void setTimeText(String text) {
        timeText.setText(text);
    }

    public long getLeftRestTimeMs() {
        return leftRestTimeMs;
    }

    public void setListener(TimingListener listener) {
        this.listener = listener;
    }

    public static long getRestPeriodMs() {
        return restPeriodMs;
    }

    public static void setRestPeriodMs(long restPeriodMs) {
        OnlineRestTimer.restPeriodMs = restPeriodMs;
    }

    public static long getPeriodDurationMs() {
        return periodDurationMs;
    }

    public static void setPeriodDurationMs(long periodDurationMs) {
        OnlineRestTimer.periodDurationMs = periodDurationMs;
    }

    /**
     * If the wall clock is already past the end of the given period, a new period starts now with
     * the full budget and listeners get onTick. Otherwise the caller's values are kept. Example:
     * start 10:00 with 60-minute periods and now 11:05 resets; now 10:40 keeps them.
     */
    private void updatePeriod(long periodStartTimeMs, long leftRestTimeMs) {
        long currentTimeMs = System.currentTimeMillis();
        if(currentTimeMs >= periodStartTimeMs + periodDurationMs) {
            LogUtils.debug(TAG, "out of pre period, reset period");
            this.periodStartTimeMs = currentTimeMs;
            this.leftRestTimeMs = restPeriodMs;

            if(listener != null) {
                listener.onTick(this, this.periodStartTimeMs, this.leftRestTimeMs);
            }
        } else {
            this.periodStartTimeMs = periodStartTimeMs;
            this.leftRestTimeMs = leftRestTimeMs;
        }
    }


    /**
     * Ignored while already timing, and rejected unless leftRestTimeMs lies in 0..restPeriodMs.
     * onTimingStart fires before MSG_START is queued, so the listener sees the resolved values
     * before the first tick.
     */
    public void startTiming(long periodStartTimeMs, long leftRestTimeMs) {
        if(timing) {
            Log.w(TAG, "startTiming: timing is started");
            return;
        }

        if(leftRestTimeMs < 0 || leftRestTimeMs > restPeriodMs) {
            Log.w(TAG, "startTiming: invalid params, periodStartTimeMs = " + periodStartTimeMs
                    + ",leftRestTimeMs = " + leftRestTimeMs);
            return;
        }

        timing = true;
        updatePeriod(periodStartTimeMs, leftRestTimeMs);

        pointView.setVisibility(VISIBLE);
        // The pivot is half the measured width and height, which is the centre of the square view
        // once it has been measured.
        int pointMidX = getMeasuredWidth();
        int pointMidY = getMeasuredHeight();
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, pointMidX / 2F, pointMidY / 2F);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // One full turn every 3 seconds, repeated until stopTiming clears the animation.
        rotateAnimation.setDuration(3000);
        pointView.startAnimation(rotateAnimation);

        if(listener != null) {
            listener.onTimingStart(this, this.periodStartTimeMs, this.leftRestTimeMs);
        }

        handler.sendEmptyMessage(MSG_START);
    }

    public void stopTiming() {
        if(!timing) {
            Log.w(TAG, "startTiming: timing is not started");
            return;
        }

        // MSG_STOP is handled later on the handler's queue, where it sets paused and removes
        // pending TICK and REFRESH messages.
        handler.sendEmptyMessage(MSG_STOP);

        timing = false;
        pointView.clearAnimation();
        pointView.setVisibility(INVISIBLE);

        // Clamped so listeners never get a negative remaining time.
        if(leftRestTimeMs < 0) {
            leftRestTimeMs = 0;
        }
        if(listener != null) {
            listener.onTick(this, this.periodStartTimeMs, leftRestTimeMs);
            listener.onTimingStop(this, this.periodStartTimeMs, leftRestTimeMs);
        }
    }

    /**
     * 直播期间间隔period进行timer重置
     * @param periodStartTimeMs
     * @param leftRestTimeMs
     */
    private boolean periodTiming = false;
    private PeriodCheckRunnable periodCheckRunnable = new PeriodCheckRunnable();
    /**
     * Resolves the period the same way as startTiming, then posts PeriodCheckRunnable to run at
     * the period's end. It throws if that end is not later than now. Example: start 10:00,
     * 60-minute periods, now 10:45 gives a 15-minute delay. It does not start the countdown
     * itself.
     */
    public void startPeriodTiming(long periodStartTimeMs, long leftRestTimeMs) {
        if(periodTiming) {
            Log.w(TAG, "startPeriodTiming is periodTiming");
            return;
        }
        periodTiming = true;
        updatePeriod(periodStartTimeMs, leftRestTimeMs);
        long periodEndTimeMs = this.periodStartTimeMs + periodDurationMs;
        long currentTimeMs = System.currentTimeMillis();
        if(periodEndTimeMs <= currentTimeMs) {
            throw new IllegalArgumentException("invalid timestamp : periodEndTimeMs = " + periodEndTimeMs
            + ", currentTimeMs = " + currentTimeMs);
        }
        // The runnable's field holds the start of the next period, which is this period's end.
        periodCheckRunnable.periodStartMs = periodEndTimeMs;
        postDelayed(periodCheckRunnable, periodEndTimeMs - currentTimeMs);
    }

    /**
     * Only cancels the boundary check; a running countdown keeps going.
     */
    public void stopPeriodTiming() {
        if(!periodTiming) {
            Log.w(TAG, "startPeriodTiming is not periodTiming");
            return;
        }
        periodTiming = false;
        removeCallbacks(periodCheckRunnable);
    }

    public boolean isPeriodTiming() {
        return periodTiming;
    }

    public boolean isTiming() {
        return timing;
    }

    private boolean timing = false;

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending boundary check, every queued handler message and the listener, so no
        // callbacks run after detach; the timing flags are left unchanged.
        super.onDetachedFromWindow();
        removeCallbacks(periodCheckRunnable);
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /**
     * Static with a weak reference, so messages waiting in the queue do not hold the view
     * strongly.
     */
    private static class TimerHandler extends Handler {

        private WeakReference<OnlineRestTimer> timerRef;
        /**
         * Set by MSG_STOP and cleared by MSG_START; both loops check it before posting their next
         * message.
         */
        private boolean paused;
        /**
         * Written only on MSG_START and read only in the backward-clock log.
         */
        private long lastTickMs;
        private TimerHandler() {}

        public TimerHandler(OnlineRestTimer timer) {
            timerRef = new WeakReference<>(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            OnlineRestTimer timer = timerRef.get();
            switch(msg.what) {
                case MSG_START:{
                    paused = false;
                    lastTickMs = System.currentTimeMillis();
                    // Each tick carries in msg.obj the time it counts from; the refresh loop
                    // starts at the same moment.
                    sendMessage(obtainMessage(MSG_TICK, lastTickMs));
                    sendEmptyMessage(MSG_REFRESH);
                    break;
                }
                case MSG_REFRESH: {
                    if(timer.listener != null) {
                        timer.listener.onTick(timer, timer.periodStartTimeMs, timer.leftRestTimeMs);
                    }
                    if(paused) {
                        break;
                    }
                    // The refresh interval is 5% of the rest period, e.g. 45000 ms for 15 minutes.
                    int period = (int) (restPeriodMs * 0.05F);
                    sendEmptyMessageDelayed(MSG_REFRESH, period);
                    break;
                }
                case MSG_STOP: {
                    paused = true;
                    removeMessages(MSG_TICK);
                    removeMessages(MSG_REFRESH);
                    break;
                }
                case MSG_TICK: {
                    long tickMs = (long) msg.obj;
                    long currentTimeMs = System.currentTimeMillis();
                    // A negative gap means the wall clock moved backwards, and timing stops.
                    long timePassMs = currentTimeMs - tickMs;
                    SimpleDateFormat format = timer.timeFormat;
                    if(timePassMs < 0) {
                        timer.stopTiming();
                        Log.w(TAG, "timePass invalid : startTime = " + format.format(new Date(lastTickMs))
                        + ", currentTime = " + format.format(new Date(currentTimeMs)));
                        break;
                    }
                    // Subtracts the real elapsed time rather than a fixed second, so handler
                    // delays do not drift the countdown: 5000 left and 1030 ms passed gives 3970.
                    timer.leftRestTimeMs -= timePassMs;

                    // At zero the value is clamped, onTimeLeft reports 0, and stopTiming queues
                    // the stop and fires onTick and onTimingStop.
                    if(timer.leftRestTimeMs <= 0) {
                        timer.leftRestTimeMs = 0;
                        if(timer.listener != null) {
                            timer.listener.onTimeLeft(timer, timer.periodStartTimeMs, timer.leftRestTimeMs);
                        }
                        timer.stopTiming();
                        Log.w(TAG, "Rest TimeOut : left time = " + format.format(timer.leftRestTimeMs));
                        break;
                    }
                    timer.timeText.setText(format.format(timer.leftRestTimeMs));
                    if(timer.listener != null) {
                        timer.listener.onTimeLeft(timer, timer.periodStartTimeMs, timer.leftRestTimeMs);
                    }
                    if(paused) {
                        break;
                    }
                    // The next tick counts from this tick's clock reading.
                    sendMessageDelayed(obtainMessage(MSG_TICK, currentTimeMs), 1000);
                    break;
                }
            }
        }
    }


    /**
     * Runs at each period boundary while periodTiming is on. It moves the period start to the
     * scheduled boundary, refills the budget and notifies the listener. It then either shows the
     * refilled time or restarts a running countdown, and reschedules itself for the next boundary.
     */
    private class PeriodCheckRunnable implements Runnable {
        private long periodStartMs;

        public PeriodCheckRunnable(){}

        @Override
        public void run() {
            if(!periodTiming) {
                LogUtils.debug(TAG, "PeriodCheckRunnable is not periodTiming, stop check");
                return;
            }
            periodStartTimeMs = periodStartMs;
            leftRestTimeMs = restPeriodMs;

            long periodEndTimeMs = periodStartTimeMs + periodDurationMs;
            long currentTimeMs = System.currentTimeMillis();
            // If the boundary is already past, for example after a long delay, the new period
            // starts from now instead.
            if(periodEndTimeMs <= currentTimeMs) {
                Log.w(TAG, "PeriodCheckRunnable.run : invalid timestamp , periodEndTimeMs = " + periodEndTimeMs
                        + ", currentTimeMs = " + currentTimeMs);
                periodStartTimeMs = currentTimeMs;
                periodEndTimeMs = periodStartTimeMs + periodDurationMs;
            }
            if(listener != null) {
                listener.onTick(OnlineRestTimer.this, periodStartTimeMs, leftRestTimeMs);
                listener.onPeriodStart(OnlineRestTimer.this, periodStartTimeMs, leftRestTimeMs);
            }
            if(!isTiming()) {
                timeText.setText(timeFormat.format(leftRestTimeMs));
            } else {
                // Stop comes first because startTiming returns early while timing; restarting
                // makes the countdown continue from the refilled budget.
                stopTiming();
                startTiming(periodStartTimeMs, leftRestTimeMs);
            }
            // The end of this period becomes the start of the next one.
            periodStartMs = periodEndTimeMs;

            postDelayed(this, periodEndTimeMs - currentTimeMs);
        }
    }
}
