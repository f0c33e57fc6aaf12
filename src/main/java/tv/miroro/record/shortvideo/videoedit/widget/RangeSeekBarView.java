package tv.miroro.record.shortvideo.videoedit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The trim bar laid over the frame strip: two knobs choose a range of the visible window, which
 * spans absoluteMin..absoluteMax milliseconds. The parts outside the range are shaded. Listeners get
 * action 0 on press, 2 while dragging and 1 on release.
 */
public class RangeSeekBarView extends View {
    public enum Thumb {
        MIN, MAX
    }

    public interface RangeChangeListener {
        void onRangeChanged(RangeSeekBarView rangeSeekBarView, long leftP, long rightP, int action,
                            boolean isRightKnob, Thumb thumb);
    }

    private static final int ACTION_DOWN = 0;
    private static final int ACTION_UP = 1;
    private static final int ACTION_MOVE = 2;

    private final long absoluteMin;
    private final long absoluteMax;
    private final TextView startLabel;
    private final TextView endLabel;
    private long selectedMin;
    private long selectedMax;
    private long minRange;
    private boolean notifyWhileDragging;
    private boolean touchLocked;
    private RangeChangeListener listener;
    private Thumb pressedThumb;
    private final Paint shadePaint = new Paint();
    private final Paint thumbPaint = new Paint();
    private final float thumbWidth;

    public RangeSeekBarView(Context context, long absoluteMin, long absoluteMax, TextView startLabel, TextView endLabel) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = Math.max(absoluteMax, absoluteMin + 1);
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        this.selectedMin = absoluteMin;
        this.selectedMax = this.absoluteMax;
        shadePaint.setColor(Color.parseColor("#99000000"));
        thumbPaint.setColor(Color.parseColor("#FFFFC107"));
        thumbWidth = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setSelectedMinValue(long value) {
        selectedMin = clamp(value);
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = clamp(value);
        invalidate();
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    public void setMinRange(long minRange) {
        this.minRange = minRange;
    }

    public void setNotifyWhileDragging(boolean notify) {
        this.notifyWhileDragging = notify;
    }

    public void setOnRangeChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public void setTouchLocked(boolean locked) {
        this.touchLocked = locked;
    }

    /**
     * Shows the range ends, in seconds, as m:ss under the bar.
     */
    public void updateTimeLabels(long startSeconds, long endSeconds) {
        if (startLabel != null) {
            startLabel.setText(String.format("%d:%02d", startSeconds / 60, startSeconds % 60));
        }
        if (endLabel != null) {
            endLabel.setText(String.format("%d:%02d", endSeconds / 60, endSeconds % 60));
        }
    }

    private long clamp(long value) {
        return Math.max(absoluteMin, Math.min(absoluteMax, value));
    }

    private float toX(long value) {
        float usable = getWidth() - 2 * thumbWidth;
        return thumbWidth + usable * (value - absoluteMin) / (absoluteMax - absoluteMin);
    }

    private long toValue(float x) {
        float usable = Math.max(1, getWidth() - 2 * thumbWidth);
        return clamp(absoluteMin + (long) ((x - thumbWidth) / usable * (absoluteMax - absoluteMin)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (thumbWidth * 6) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = toX(selectedMin);
        float right = toX(selectedMax);
        canvas.drawRect(0, 0, left, getHeight(), shadePaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(left - thumbWidth, 0, left, getHeight(), thumbPaint);
        canvas.drawRect(right, 0, right + thumbWidth, getHeight(), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchLocked || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = Math.abs(x - toX(selectedMin)) <= Math.abs(x - toX(selectedMax)) ? Thumb.MIN : Thumb.MAX;
                notifyListener(ACTION_DOWN);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == null) {
                    return false;
                }
                long value = toValue(x);
                if (pressedThumb == Thumb.MIN) {
                    selectedMin = Math.min(value, selectedMax - minRange);
                    selectedMin = Math.max(absoluteMin, selectedMin);
                } else {
                    selectedMax = Math.max(value, selectedMin + minRange);
                    selectedMax = Math.min(absoluteMax, selectedMax);
                }
                invalidate();
                if (notifyWhileDragging) {
                    notifyListener(ACTION_MOVE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    notifyListener(ACTION_UP);
                }
                pressedThumb = null;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeChanged(this, selectedMin, selectedMax, action, pressedThumb == Thumb.MAX, pressedThumb);
        }
    }
}
