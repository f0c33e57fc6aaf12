/*
 * Converts raw touch events into pinch-scale, drag and fling callbacks on a
 * PhotoTransformListener. handleTouch passes every event to the ScaleGestureDetector first, then
 * updates which pointer is followed, then runs the drag and fling logic on that pointer's
 * coordinates. lastX and lastY hold the last reported position of the followed pointer, and a
 * VelocityTracker lives from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. A drag begins only once
 * the pointer has moved at least the system touch slop, and a fling can be reported only when a
 * drag ends.
 */
package tv.miroro.zues.widget.fresco.photo;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class PhotoTouchDetector implements ScaleGestureDetector.OnScaleGestureListener {

    private static final int INVALID_POINTER_ID = -1;

    private final ScaleGestureDetector scaleDetector;

    private final PhotoTransformListener listener;
    /**
     * touchSlop and minFlingVelocity come from ViewConfiguration scaled for the screen density, in
     * pixels and in pixels per second.
     */
    private final float touchSlop;
    private final float minFlingVelocity;

    float lastX;
    float lastY;

    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Index of the followed pointer within the current event; it is recomputed on every event
     * because indexes shift as pointers go down and up.
     */
    private int activePointerIndex = 0;
    private VelocityTracker velocityTracker;
    private boolean dragging;


    public PhotoTouchDetector(Context context, PhotoTransformListener listener) {
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.listener = listener;
        final ViewConfiguration config = ViewConfiguration.get(context);
        this.minFlingVelocity = config.getScaledMinimumFlingVelocity();
        this.touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        final float delta = detector.getScaleFactor();
        // Non-finite factors are not forwarded; returning false makes the detector keep measuring
        // from the last accepted span instead of this event's.
        if (Float.isNaN(delta) || Float.isInfinite(delta))
        {
            return false;
        }
        listener.onScale(delta, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector begin the gesture and deliver onScale calls.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd();
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Reads the followed pointer's x; if the index lookup throws, such as when the pointer is not
     * in this event, it falls back to the first pointer's x.
     */
    private float getSafeX(MotionEvent motionEvent) {
        try {
            return MotionEventCompat.getX(motionEvent, activePointerIndex);
        } catch (Exception e) {
            return motionEvent.getX();
        }
    }

    private float getSafeY(MotionEvent motionEvent) {
        try {
            return MotionEventCompat.getY(motionEvent, activePointerIndex);
        } catch (Exception e) {
            return motionEvent.getY();
        }
    }

    public boolean handleTouch(MotionEvent motionEvent) {
        // Every event goes to the scale detector as well as to the drag logic, so both run side by
        // side on the same stream.
        scaleDetector.onTouchEvent(motionEvent);

        final int action = MotionEventCompat.getActionMasked(motionEvent);

        // The pointer update must come first because handleAction reads coordinates through
        // activePointerIndex.
        updatePointer(action, motionEvent);
        handleAction(action, motionEvent);

        return true;
    }

    private void updatePointer(int action, MotionEvent motionEvent) {
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = MotionEventCompat.getActionIndex(motionEvent);
                final int pointerId = MotionEventCompat.getPointerId(motionEvent, pointerIndex);
                // When the followed finger lifts, the other of the first two pointers takes over
                // and lastX/lastY move to it, so the next move produces no sudden jump.
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = MotionEventCompat.getPointerId(motionEvent, newPointerIndex);
                    lastX = MotionEventCompat.getX(motionEvent, newPointerIndex);
                    lastY = MotionEventCompat.getY(motionEvent, newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_DOWN:
                activePointerId = motionEvent.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                break;
        }

        // With no followed pointer the index of pointer id 0 is looked up; a result of -1 is
        // covered by the fallbacks in getSafeX and getSafeY.
        activePointerIndex = MotionEventCompat.findPointerIndex(motionEvent,
                activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
    }

    private void handleAction(int action, MotionEvent motionEvent) {
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(motionEvent);
                }

                lastX = getSafeX(motionEvent);
                lastY = getSafeY(motionEvent);
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float x = getSafeX(motionEvent);
                final float y = getSafeY(motionEvent);
                final float dx = x - lastX;
                final float dy = y - lastY;

                // Until dragging starts, lastX/lastY stay at the down point, so the slop test
                // measures total distance: dx 3 and dy 4 give 5, which starts a drag only if
                // touchSlop is 5 or less.
                if (!dragging) {

                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy))>= touchSlop;
                }

                if (dragging) {
                    // Once dragging, every move reports its delta since the previous reported
                    // position.
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (null != velocityTracker) {
                        velocityTracker.addMovement(motionEvent);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getSafeX(motionEvent);
                        lastY = getSafeY(motionEvent);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(motionEvent);
                        // An argument of 1000 gives velocities in pixels per second, the same unit
                        // as minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity is greater than minVelocity, perform a fling
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // The fling starts at the final position with the velocity negated: vX
                            // 1200 and vY -300 are passed as -1200 and 300.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
    }

}
