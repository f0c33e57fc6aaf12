package com.jalvebex.miroro.record.video.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.Surface;

/**
 * Draws bitmaps (ImageReader frames) scaled to the frame size into an output Surface through a
 * Canvas (a hardware canvas where the system has one, as encoder surfaces need).
 */
public class TextureRenderer {
    private Surface output;
    private final Rect frameRect = new Rect();

    public boolean initialize(int width, int height, Surface output) {
        if (output == null || !output.isValid() || width <= 0 || height <= 0) {
            return false;
        }
        this.output = output;
        frameRect.set(0, 0, width, height);
        return true;
    }

    /**
     * A null bitmap draws nothing.
     */
    public void draw(Bitmap bitmap) {
        if (output == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? output.lockHardwareCanvas() : output.lockCanvas(null);
        try {
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, frameRect, null);
        } finally {
            output.unlockCanvasAndPost(canvas);
        }
    }

    public void release() {
        output = null;
    }
}
