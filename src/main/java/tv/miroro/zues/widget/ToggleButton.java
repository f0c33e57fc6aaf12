package tv.miroro.zues.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点一下切换（外部另设 OnClickListener 时由外部调用 {@link #toggle()}）
 */
public class ToggleButton extends View {

    public interface OnToggleListener {
        void onToggleChanged(boolean on, ToggleButton view);
    }

    private static final int OFF_COLOR = 0xFFDADADA;

    private boolean toggleOn;
    private int onColor = 0xFF4CD964;
    private OnToggleListener onToggleListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void toggle() {
        toggleOn = !toggleOn;
        invalidate();
        if (onToggleListener != null) {
            onToggleListener.onToggleChanged(toggleOn, this);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    /**
     * 打开时的颜色
     */
    public void setColor(int color) {
        onColor = color;
        invalidate();
    }

    public void setOnToggleListener(OnToggleListener listener) {
        onToggleListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(toggleOn ? onColor : OFF_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knob = radius - h * 0.08f;
        canvas.drawCircle(toggleOn ? w - radius : radius, radius, knob, paint);
    }
}
