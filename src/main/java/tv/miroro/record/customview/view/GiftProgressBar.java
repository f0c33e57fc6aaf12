/*
 * Draws a vertical gift progress bar: tick lines along the right edge, a rounded gradient bar
 * rising from a bottom baseline up to progressY, and a rounded label with a pointer tail that
 * follows the bar's top and shows indicatorText. setProgressInternal turns a progress value into
 * targetY. progressY then either jumps there or is moved frame by frame by a ProgressAnimation,
 * whose listener rewrites the shared progressY before each redraw. Setting progress to zero runs a
 * long animation that counts the label down to 0 and then fires the CompleteListener. Touches
 * inside giftRect are forwarded to the click listener.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import tv.miroro.record.R;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.utils.LogUtils;

/**
 * 送礼进度条
 */
public class GiftProgressBar extends View {
    private static final int STATE_IDLE = 1;
    private static final int STATE_RUNNING = 2;
    private static final float DEFAULT_TEXT_SIZE = 14f;

    private String logTag = GiftProgressBar.class.getSimpleName();

    /**
     * Pixel sizes and colors that the constructor overwrites from the styled attributes, falling
     * back to the same or similar defaults.
     */
    private float progressWidth = 20f;
    private float shadowWidth = 12f;
    private int graduationCount = 10;
    private int graduationColor = Color.GREEN;
    private float graduationHeight = 1f;
    private float graduationWidth = 50f;
    private float indicatorTextWidth = 80f;
    private float indicatorTextHeight = 60f;
    private int gradientStartColor = Color.parseColor("#e9cd07");
    private int gradientEndColor = Color.parseColor("#fe585c");
    private float indicatorTextSize = DEFAULT_TEXT_SIZE;
    private int indicatorTextColor = Color.WHITE;
    /**
     * Derived from the default indicatorTextHeight at field initialisation, giving 30; the
     * constructor replaces it with the attribute value.
     */
    private float indicatorCornerRadius = indicatorTextHeight/2;
    private String indicatorText = "0";
    private int indicatorBackgroundColor = Color.RED;
    private float textPaddingLeft = 0;
    private float textPaddingRight = 0;

    private CompleteListener completeListener = null;
    private RectF giftRect = new RectF();
    private Path indicatorPath = new Path();

    private Paint progressPaint = null;
    private Paint textPaint = null;
    private Paint indicatorPaint = null;
    private Paint graduationPaint = null;


    /**
     * Set true only when the zero-progress animation reaches its end with a listener present;
     * every setProgressInternal call clears it.
     */
    private boolean isCompleted = false; // 进度是否恢复为0
    private boolean isLocked = false;
    /**
     * Makes the first drawProgress place the bar's top at the bottom baseline, because the
     * measured height is only known once drawing starts.
     */
    private boolean isFirstDraw = true;

    /**
     * Y of the bar's top and of the label's centre, in view pixels. The bottom baseline is height
     * - indicatorTextHeight/2, and smaller values mean more progress.
     */
    private float progressY = 0f;
    /**
     * Vertical span in pixels from progressY over which the gradient runs; below it the CLAMP mode
     * holds the end color.
     */
    private float gradientLength = 100f;
    private float targetY = progressY;
    private ProgressAnimation progressAnimation = null;

    /**
     * Length in milliseconds of the zero-progress countdown animation; setAnimationDuration
     * changes it before the next run.
     */
    private long animationDuration = 8000;
    /**
     * Created once in initPaints with a 1000 ms linear timing, and reused for every nonzero
     * animated update with a fresh listener.
     */
    private ProgressAnimation resetAnimation = null;

    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Number counted down on the label while the zero animation runs; it is seeded from the
     * previous progress value.
     */
    private int displayValue = 0;


    /**
     * 0 equals View.VISIBLE. GONE or INVISIBLE only makes the label paints transparent; the bar
     * and ticks still draw.
     */
    private int visibility = 0;

    private OnClickListener clickListener = null;

    public GiftProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both defStyleAttr and defStyleRes are passed as 0, so values come only from attrs and
        // the theme.
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GiftProgressBar,
                0, 0);
        progressWidth = mTypedArray.getDimension(R.styleable.GiftProgressBar_progressWidth, 20f);
        shadowWidth = mTypedArray.getDimension(R.styleable.GiftProgressBar_shadowWidth, 12f);
        graduationCount = mTypedArray.getInteger(R.styleable.GiftProgressBar_graduationCount, 10);
        graduationWidth = mTypedArray.getDimension(R.styleable.GiftProgressBar_graduationWidth, 50f);
        graduationColor = mTypedArray.getColor(R.styleable.GiftProgressBar_graduationColor, Color.GREEN);
        graduationHeight = mTypedArray.getDimension(R.styleable.GiftProgressBar_graduationHeight, 1f);
        indicatorTextWidth = mTypedArray.getDimension(R.styleable.GiftProgressBar_indicatorTextWidth, 80f);
        indicatorTextHeight = mTypedArray.getDimension(R.styleable.GiftProgressBar_indicatorTextHeight, 60f);
        indicatorTextSize = mTypedArray.getDimension(R.styleable.GiftProgressBar_indicatorTextSize, DEFAULT_TEXT_SIZE);
        indicatorTextColor = mTypedArray.getColor(R.styleable.GiftProgressBar_indicatorTextColor, Color.WHITE);
        indicatorCornerRadius = mTypedArray.getDimension(R.styleable.GiftProgressBar_indicatorTextCornerRadius, 30);
        indicatorBackgroundColor = mTypedArray.getColor(R.styleable.GiftProgressBar_indicatorTextBackground, Color.WHITE);
        indicatorTextColor = mTypedArray.getColor(R.styleable.GiftProgressBar_indicatorTextColor, Color.RED);
        textPaddingLeft = mTypedArray.getDimension(R.styleable.GiftProgressBar_textPaddingLeft, 0f);
        textPaddingRight = mTypedArray.getDimension(R.styleable.GiftProgressBar_textPaddingRight, 0f);
        mTypedArray.recycle();
        // Runs after the attributes are read, so the shadow, stroke and text sizes use the XML
        // values.
        initPaints();
    }


    public GiftProgressBar(Context context) {
        this(context, null);
    }

    public GiftProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setAntiAlias(true);
        // A shadow layer on shapes needs software rendering in a hardware-accelerated window, so
        // the whole view draws on a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, progressPaint);
        progressPaint.setShadowLayer(shadowWidth, 0, 0, Color.BLACK);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(progressWidth);

        textPaint = new Paint();
        // drawIndicator sets these colors again on every frame, so a later setIndicatorVisibility
        // still takes effect.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            textPaint.setColor(Color.TRANSPARENT);
        } else {
            textPaint.setColor(indicatorTextColor);
        }

        textPaint.setTextSize(indicatorTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            indicatorPaint.setColor(Color.TRANSPARENT);
        } else {
            indicatorPaint.setColor(indicatorBackgroundColor);
        }

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        graduationPaint = new Paint();
        graduationPaint.setColor(graduationColor);
        graduationPaint.setAntiAlias(true);
        graduationPaint.setStyle(Paint.Style.FILL);
        graduationPaint.setStrokeWidth(graduationHeight);

        resetAnimation = new ProgressAnimation();
        resetAnimation.setInterpolator(new LinearInterpolator());
        resetAnimation.setDuration(1000);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);


        LogUtils.debug("", " onMeasure coming width == " + widthSize + " height == " + heightSize);

        int minW = (int) (indicatorTextWidth + progressWidth + shadowWidth + indicatorTextWidth / 3);
        int minH = (int) indicatorTextHeight;
        if (wMode == MeasureSpec.UNSPECIFIED) {
            widthSize = minW;
        } else if (wMode == MeasureSpec.EXACTLY && widthSize < minW) {
            widthSize = minW;
        }

        if (hMode == MeasureSpec.UNSPECIFIED) {
            heightSize = minH;
        } else if (hMode == MeasureSpec.EXACTLY && heightSize < minH) {
            heightSize = minH;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogUtils.debug("", "onMeasure onLayout");
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        LogUtils.debug("", "onMeasure layout");

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order matters: ticks first, then the bar over them, then the label on top.
        drawGraduations(canvas);
        drawProgress(canvas);
        drawIndicator(canvas);
    }

    /**
     * Lines are spaced by getGraduationSpacing upward from the bottom baseline. With height 560,
     * label height 60 and 10 ticks, the spacing is 50 and the lines fall at y 530, 480 and so on
     * up to 80, one spacing below the top baseline at 30. Each line spans graduationWidth at the
     * right edge.
     */
    private void drawGraduations(Canvas canvas) {
        float height = getGraduationSpacing();
        for (int i = 0; i < graduationCount; i++) {
            float startY = getMeasuredHeight() - i * height - indicatorTextHeight / 2;
            float stopY = getMeasuredHeight() - i * height - indicatorTextHeight / 2;
            canvas.drawLine(getMeasuredWidth() - graduationWidth, startY, getMeasuredWidth(), stopY, graduationPaint);
        }
    }

    private void drawIndicator(Canvas canvas) {
        float centerY = progressY;
        // The label box keeps the fixed indicatorTextWidth unless the measured text plus both
        // paddings is wider; then the box grows to fit the text.
        float textWidth = textPaint.measureText(indicatorText, 0, indicatorText.length());
        textWidth += textPaddingLeft + textPaddingRight;
        float left = getMeasuredWidth() - shadowWidth - progressWidth - indicatorTextWidth - indicatorTextWidth / 3;
        float top = centerY - indicatorTextHeight / 2;
        float right = left + indicatorTextWidth;
        if (textWidth > indicatorTextWidth) {
            left = getMeasuredWidth() - shadowWidth - progressWidth - indicatorTextWidth / 3 - textWidth;
            right = left + textWidth;
        }
        float bottom = top + indicatorTextHeight;
        // giftRect keeps the box, with its left edge placed relative to the bar and shadow widths.
        // Its width sizes the drawn path, and onTouchEvent uses it as the touch target.
        giftRect.set(left, top, right, bottom);
        // Must run after giftRect.set, because buildIndicatorPath reads giftRect.width().
        Path path = buildIndicatorPath(centerY);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            indicatorPaint.setColor(Color.TRANSPARENT);
        } else {
            indicatorPaint.setColor(indicatorBackgroundColor);
        }
        int count = canvas.save();
        // Shifts the drawing so the pointer tip, at x = width + indicatorTextHeight/4 in path
        // coordinates, lands at the left end of the tick lines (measured width - graduationWidth).
        canvas.translate(getMeasuredWidth() - indicatorTextHeight / 4 - giftRect.width() - graduationWidth, 0);
        canvas.drawPath(path, indicatorPaint);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            textPaint.setColor(Color.TRANSPARENT);
        } else {
            textPaint.setColor(indicatorTextColor);
        }

        RectF rectF;
        if (textWidth > indicatorTextWidth) {
            rectF = new RectF(0, centerY - indicatorTextHeight / 2, textWidth, centerY + indicatorTextHeight / 2);
        } else {
            rectF = new RectF(0, centerY - indicatorTextHeight / 2, indicatorTextWidth, centerY + indicatorTextHeight / 2);
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Vertically centres the text: baseline = box top + (box height - font height)/2 -
        // fontMetrics.top. With a 60 px box, top -20 and bottom 5, that gives box top + 17.5 + 20
        // = box top + 37.5.
        float y = rectF.top + (rectF.bottom - rectF.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        canvas.drawText(indicatorText, rectF.centerX(), y, textPaint);
        canvas.restoreToCount(count);
    }

    /**
     * Builds a rounded rectangle from x 0 to giftRect's width, centred on centerY, plus a
     * triangular tail on its right edge. The tail spans 3/8 to 5/8 of the height and its tip sits
     * a quarter-height to the right: with height 60, y offsets 22.5 to 37.5 and a tip 15 px out.
     */
    private Path buildIndicatorPath(float centerY) {
        Path path = new Path();
        RectF rectF = new RectF();
        rectF.set(0, centerY - indicatorTextHeight / 2, giftRect.width(), centerY + indicatorTextHeight / 2);
        path.addRoundRect(rectF, indicatorCornerRadius, indicatorCornerRadius, Path.Direction.CW);
        path.moveTo(giftRect.width(), centerY - indicatorTextHeight / 2 + indicatorTextHeight / 8 * 3);
        path.lineTo(giftRect.width() + (int) (indicatorTextHeight / 4), centerY - indicatorTextHeight / 2 + indicatorTextHeight / 2);
        path.lineTo(giftRect.width(), centerY - indicatorTextHeight / 2 + indicatorTextHeight / 8 * 5);
        path.close();
        indicatorPath = path;
        return path;
    }


    /**
     * The bar runs from progressY down to the bottom baseline at the right edge, with corner
     * radius progressWidth. The gradient is rebuilt each frame and anchored at progressY, so the
     * bar's top always starts at the start color.
     */
    private void drawProgress(Canvas canvas) {
        if (isFirstDraw) {
            progressY = (float) getMeasuredHeight() - indicatorTextHeight / 2;
            isFirstDraw = false;
        }
        int count = canvas.save();
        
        progressPaint.setShader(new LinearGradient(0f, progressY, progressWidth, progressY + gradientLength, Color.parseColor("#e9cd07"), Color.parseColor("#fe585c"), Shader.TileMode.CLAMP));
        canvas.translate(getMeasuredWidth() - progressWidth, 0);
        canvas.drawRoundRect(new RectF(0, progressY, progressWidth, getMeasuredHeight() - indicatorTextHeight / 2), progressWidth, progressWidth, progressPaint);
        canvas.restoreToCount(count);
    }

    private Shader createShader() {
        return null;
    }

    /**
     * Splits the height between the top and bottom baselines evenly by graduationCount. The
     * numerator is a float, so a count of 0 yields infinity instead of throwing.
     */
    public float getGraduationSpacing() {
        return (getMeasuredHeight() - indicatorTextHeight) * 1 / getGraduationCount();
    }

    public int getGraduationCount() {
        return graduationCount;
    }

    /**
     * Computes targetY first. For zero it cancels the short animation and runs the long countdown
     * from the current progressY. For other values it runs the 1 s animation over progressY -
     * targetY, which ends exactly at targetY.
     */
    public void setProgressWithAnimation(final int progress) {
        setProgressInternal(progress);
        if (progress == 0) {
            if (resetAnimation != null) {
                resetAnimation.cancel();
            }
            runProgressAnimation();
        } else {
            runResetAnimation(progressY, progressY - targetY);
        }
    }

    /**
     * Jumps straight to targetY without a countdown. targetY comes from the measured height, so
     * this is only meaningful after measurement.
     */
    public void setProgressImmediately(int progress) {
        setProgressInternal(progress);
        this.progressY = targetY;
        invalidate();
    }


    /**
     * Dispatches to the animated or the immediate path; both share setProgressInternal.
     */
    public void setProgress(final int progress, boolean animated) {
        if (animated) {
            setProgressWithAnimation(progress);
        } else {
            setProgressImmediately(progress);
        }
    }



    /**
     * Values above the maximum are clamped, but there is no lower clamp. On zero, displayValue
     * first keeps the old progress so the countdown can start from it.
     */
    public void setProgressInternal(final int progress) {

        if (progress == 0) {
            displayValue = getProgress();
        }

        if (progress > getMaxProgress()) {
            this.progress = getMaxProgress();
        } else {
            this.progress = progress;
        }
        isCompleted = false;

        // Maps full progress to the top tick line and zero to the bottom baseline. With height
        // 560, label height 60, spacing 50, max 100 and progress 40: 0.6*(560-60-50) + 50 + 30 =
        // 350; progress 100 gives 80.
        this.targetY = (1 - this.progress * 1.0f / getMaxProgress()) * (getMeasuredHeight() * 1.0f - indicatorTextHeight - getGraduationSpacing()) + getGraduationSpacing() + indicatorTextHeight / 2;
        LogUtils.debug("", " mfloat height == " + this.progressY + " measured height == " + getMeasuredHeight());

        // 回退到原点
        if (this.progress == 0) {
            this.targetY = (float) getMeasuredHeight() - indicatorTextHeight / 2;
        }
    }

    /**
     * startY and distance are captured once, so progressY moves linearly from the start position
     * to targetY. setIndicatorText's invalidate redraws each frame with the new progressY.
     */
    private void runProgressAnimation() {
        progressAnimation = new ProgressAnimation();
        progressAnimation.setDuration(animationDuration);
        progressAnimation.setInterpolator(new LinearInterpolator());
        final float distance = targetY - progressY;
        final float startY = progressY;
        progressAnimation.setListener(new ProgressListener() {
            @Override
            public void onProgress(float process) {
                progressY = startY + distance * process;
                if (displayValue > 0 && targetY - progressY > 0) {
                    // Each frame subtracts displayValue divided by the remaining pixels, truncated
                    // to int: 40 with 200 px left becomes 39. Once no distance remains, 0 is
                    // shown.
                    displayValue = (int) (displayValue - displayValue / (targetY - progressY));
                    setIndicatorText(String.valueOf(displayValue));
                } else {
                    displayValue = 0;
                    setIndicatorText(String.valueOf(displayValue));
                }
                // Completion fires only at exactly the last frame, while progress is still zero
                // and a listener is set. It snaps progressY to targetY; without a listener
                // isCompleted stays false.
                if (process == 1f && getProgress() == 0 && null != completeListener) {
                    progressY = targetY;
                    completeListener.onComplete();
                    isCompleted = true;
                }
            }
        });
        startAnimation(progressAnimation);
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    /**
     * Applies no transformation itself; it only forwards the interpolated time 0..1 to the
     * listener while the framework draws the animating view.
     */
    public class ProgressAnimation extends Animation {

        private ProgressListener listener = null;

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (listener != null) {
                listener.onProgress(interpolatedTime);
            }
        }

        public void setListener(ProgressListener listener) {
            this.listener = listener;
        }

    }

    /**
     * clearAnimation stops any running countdown first. The shared resetAnimation then gets a new
     * listener, so each run uses its own start and distance.
     */
    private void runResetAnimation(final float startY, final float distance) {

        clearAnimation();
        resetAnimation.setListener(new ProgressListener() {
            @Override
            public void onProgress(float process) {
                // At process 1, progressY = startY - distance, which is the target the caller
                // passed.
                progressY = startY - process * distance;
                invalidate();
            }
        });
        startAnimation(resetAnimation);
    }


    /**
     * progressY is recomputed and redrawn only when the new max is larger and the current one is
     * not 100. progressToY maps progress over height - height/graduationCount, with zero at the
     * bottom of that span: height 560 with 10 ticks gives 504*(1 - p/max). targetY is left
     * unchanged. Otherwise only the value is stored, with no redraw.
     */
    public void setMaxProgress(int maxProgress) {

        if (maxProgress > this.maxProgress && this.maxProgress != 100) {
            this.maxProgress = maxProgress;
            this.progressY = progressToY(getProgress());
            invalidate();
        } else {
            this.maxProgress = maxProgress;
        }

        RecordLogger.info(logTag, " current max progress = " + this.maxProgress);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    private float progressToY(int progress) {
        return (1 - progress * 1.0f / getMaxProgress()) * (getMeasuredHeight() * 1.0f - getMeasuredHeight() * 1.0f / graduationCount);
    }

    private float computeBottomY() {
        return getMeasuredHeight() - indicatorTextHeight / 2;
    }

    public interface ProgressListener {
        public void onProgress(float process);
    }

    public float getIndicatorHalfHeight() {
        return indicatorTextHeight / 2;
    }

    /**
     * 设置提示
     */
    public void setIndicatorText(String text) {
        indicatorText = text;
        invalidate();
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * Does not invalidate; drawIndicator picks up the value on the next draw.
     */
    public void setIndicatorVisibility(final int visibility) {
        this.visibility = visibility;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * Returns a new rect from x 0, indicatorTextWidth wide and centred on progressY. Unlike
     * giftRect, it ignores widening for long text.
     */
    public RectF getGiftRect() {
        RectF rectF = new RectF();
        rectF.set(0, progressY - indicatorTextHeight / 2, indicatorTextWidth, progressY + indicatorTextHeight / 2);
        return rectF;
    }

    public void setOnGiftClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 完成回调
     */
    public interface CompleteListener {
        public void onComplete();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // resetAnimation always exists after construction, so any animation attached to the view
        // is cleared on detach.
        if(progressAnimation != null || resetAnimation != null){
            this.clearAnimation();
        }
    }

    /**
     * Calls the click listener for every event inside giftRect, including down, move and up, not
     * only on release. The event still goes to the default handling afterwards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.debug("", " event x == " + event.getX() + " event Y == " + event.getY() + " gift rect = " + giftRect);
        if (giftRect.contains(event.getX(), event.getY())) {
            LogUtils.debug("", " event x == comming ");
            if (clickListener != null) {
                clickListener.onClick(this);
            }
        }
        return super.onTouchEvent(event);
    }
}
