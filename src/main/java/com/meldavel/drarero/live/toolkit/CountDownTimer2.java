/*
 * Counts down a fixed duration in one-second ticks on a java.util.Timer and calls a FinishListener
 * when the time runs out. start() schedules a TickTask, which subtracts one interval per tick.
 * pause() cancels the Timer but keeps the remaining time, so a later start() continues from it on
 * a new Timer. The total, the remaining time and the state are static, so all instances share
 * them, and constructing a new timer overwrites them.
 */
package com.meldavel.drarero.live.toolkit;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimer2 {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_FINISHED = 3;
    private static final String TAG = "MyCountDownTimer";
    private static final long INTERVAL_MS = 1000L;
    private Timer timer;
    private static long totalMillis;
    private static long remainingMillis;
    private TickTask task;
    private static int state;
    private FinishListener listener;

    static void resetTimer() {
        reset();
    }

    public CountDownTimer2(long totalMillis, FinishListener listener) {
        this.totalMillis = totalMillis;
        this.remainingMillis = totalMillis;
        this.listener = listener;
    }

    public void start() {
        scheduleTimer();
        state = STATE_RUNNING;
    }

    public void pause() {
        if (state != STATE_FINISHED) {
            timer.cancel();
            state = STATE_PAUSED;
        }
    }

    public void stop() {
        // Before the first start() there is no Timer, so stop() does nothing.
        if (null != timer) {
            timer.cancel();
            reset();
            state = STATE_FINISHED;
        }
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    private static void reset() {
        remainingMillis = totalMillis;
        state = STATE_IDLE;
    }

    private void scheduleTimer() {
        timer = new Timer();
        task = new TickTask(listener);
        // The first tick runs after one interval, so 3000 ms total finishes on the third tick,
        // about 3 s after start().
        timer.scheduleAtFixedRate(task, INTERVAL_MS, INTERVAL_MS);
    }

    public void release() {
        stop();

        if (task != null) {
            task.cancel();
            task = null;
        }

        timer = null;
        listener = null;
    }

    private static class TickTask extends TimerTask {
        private WeakReference<FinishListener> listenerRef;

        public TickTask(FinishListener listener) {
            if (null != listener) {
                // The listener is held weakly, so a pending task does not keep it reachable. A
                // null listener leaves listenerRef null, and the check in run() then skips the
                // callback.
                listenerRef = new WeakReference<FinishListener>(listener);
            }
        }

        @Override
        public void run() {
            // Example: with 2500 ms the ticks leave 1500, 500, then -500, so the countdown
            // finishes on the third tick. run() executes on the Timer's thread, so onFinish() is
            // called there.
            remainingMillis -= INTERVAL_MS;
            if (remainingMillis <= 0) {
                cancel();
                resetTimer();
                // resetTimer() sets the state to IDLE, so FINISHED has to be assigned after it.
                state = STATE_FINISHED;

                // 回调时，监听器不为空，且回调的对象不为空
                if (null != listenerRef && null != listenerRef.get()) {
                    listenerRef.get().onFinish();
                }
            }
        }
    }

    public interface FinishListener{
        void onFinish();
    }
}
