package tv.miroro.record.customview.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * A bitmap drawn with round corners; with CENTER_INSIDE it keeps its aspect ratio inside the
 * bounds.
 */
public class RoundedBitmapDrawable extends BitmapIconDrawable {
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public RoundedBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidateSelf();
    }

    @Override
    protected RectF drawRect() {
        Rect b = getBounds();
        if (scaleType != ImageView.ScaleType.CENTER_INSIDE || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return new RectF(b);
        }
        float scale = Math.min(1f, Math.min((float) b.width() / bitmap.getWidth(), (float) b.height() / bitmap.getHeight()));
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        return new RectF(b.centerX() - w / 2, b.centerY() - h / 2, b.centerX() + w / 2, b.centerY() + h / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = drawRect();
        float radius = Math.min(rect.width(), rect.height()) / 4;
        Path clip = new Path();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restore();
    }
}
