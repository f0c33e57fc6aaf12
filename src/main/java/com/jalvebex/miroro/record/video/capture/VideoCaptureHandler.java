package com.jalvebex.miroro.record.video.capture;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.jalvebex.miroro.record.video.VideoWorker;
import com.jalvebex.miroro.record.video.b.ScreenCapture;

/**
 * Draws the screen capture, with the watermark on top, into the encoder's surface. A pending
 * bitmap (a privacy frame) replaces the watermark from the next frame on; null brings the
 * watermark back. A bitmap sink receives one copy of the next rendered frame (null on failure).
 */
public class VideoCaptureHandler implements CaptureCallback2 {

    public interface BitmapSink {
        void accept(Bitmap bitmap);
    }

    private final ScreenCapture capture;
    private final Bitmap watermark;
    private final ScreenCapture.SurfaceListener surfaceListener;

    private final Object lock = new Object();
    private Bitmap pendingBitmap;
    private boolean overlayChanged = false;
    private BitmapSink bitmapSink;

    public VideoCaptureHandler(ScreenCapture capture, Bitmap watermark, ScreenCapture.SurfaceListener listener) {
        this.capture = capture;
        this.watermark = watermark;
        this.surfaceListener = listener;
    }

    public void setPendingBitmap(Bitmap bitmap) {
        synchronized (lock) {
            pendingBitmap = bitmap;
            overlayChanged = true;
        }
    }

    public void setBitmapSink(BitmapSink sink) {
        synchronized (lock) {
            bitmapSink = sink;
        }
    }

    @Override
    public void start(VideoWorker.VideoConfig config, Surface surface) throws Exception {
        boolean started = capture.start(config.getWidth(), config.getHeight(), DisplayMetrics.DENSITY_DEFAULT,
                config.getFrameRate(), surface, watermark, surfaceListener);
        if (!started) {
            throw new IllegalStateException("screen capture start failed");
        }
    }

    @Override
    public void onFrame(boolean eos, long ptsNs) {
        Bitmap overlay = null;
        boolean changed;
        BitmapSink sink;
        synchronized (lock) {
            changed = overlayChanged;
            overlayChanged = false;
            if (changed) {
                overlay = pendingBitmap != null ? pendingBitmap : watermark;
            }
            sink = bitmapSink;
            bitmapSink = null;
        }

        if (changed) {
            if (overlay != null) {
                capture.setOverlay(overlay);
            } else {
                capture.clearOverlay();
            }
        }

        capture.renderFrame(ptsNs);

        if (sink != null) {
            sink.accept(capture.captureFrame());
        }
    }

    @Override
    public void release() {
        capture.stop();
    }
}
