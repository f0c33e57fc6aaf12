package tv.miroro.zues.widget.emanate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 送礼动画：每次 {@link #emit()} 从起点飘出一个礼物图片，向上飘并淡出
 */
public class EmanateView extends View {

    private static final long DURATION_MS = 1200;

    private static class Particle {
        final Drawable drawable;
        final float x;
        final float y;
        final long start;
        final float drift;

        Particle(Drawable drawable, float x, float y, long start, float drift) {
            this.drawable = drawable;
            this.x = x;
            this.y = y;
            this.start = start;
            this.drift = drift;
        }
    }

    private final List<Particle> particles = new ArrayList<>();
    private Drawable drawable;
    private float startX;
    private float startY;
    private int imageWidth;
    private int imageHeight;

    public EmanateView(Context context) {
        super(context);
    }

    public EmanateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartLocation(float x, float y) {
        startX = x;
        startY = y;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
    }

    /**
     * imageRes 为图片资源 id，按 width x height 显示
     */
    public void setGiftImage(int imageRes, int width, int height) {
        Drawable d = null;
        try {
            d = ContextCompat.getDrawable(getContext(), imageRes);
        } catch (Exception ignored) {
        }
        if (d != null) {
            drawable = d;
        }
        imageWidth = width;
        imageHeight = height;
    }

    public void emit() {
        if (drawable == null) {
            return;
        }
        float drift = (float) (Math.random() - 0.5) * getResources().getDisplayMetrics().density * 80;
        particles.add(new Particle(drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable().mutate() : drawable,
                startX, startY, SystemClock.uptimeMillis(), drift));
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        float rise = getResources().getDisplayMetrics().density * 160;
        Iterator<Particle> it = particles.iterator();
        while (it.hasNext()) {
            Particle p = it.next();
            float t = (now - p.start) / (float) DURATION_MS;
            if (t >= 1f) {
                it.remove();
                continue;
            }
            int w = imageWidth > 0 ? imageWidth : p.drawable.getIntrinsicWidth();
            int h = imageHeight > 0 ? imageHeight : p.drawable.getIntrinsicHeight();
            int left = (int) (p.x + p.drift * t);
            int top = (int) (p.y - rise * t);
            p.drawable.setBounds(left, top, left + Math.max(w, 1), top + Math.max(h, 1));
            p.drawable.setAlpha((int) (255 * (1f - t)));
            p.drawable.draw(canvas);
        }
        if (!particles.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
