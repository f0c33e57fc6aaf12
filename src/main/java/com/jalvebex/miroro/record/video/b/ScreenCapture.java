/*
 * Feeds screen frames into a caller-supplied output Surface in one of three modes chosen at
 * construction. start() picks a target for the screen image: the output itself, an ImageReader
 * whose frames are copied to bitmaps and drawn by TextureRenderer, or a SurfaceTexture whose
 * texture GlRenderer draws with an optional overlay. bindSurface then attaches that target to a
 * MediaProjection virtual display, or on KitKat hands it to the SurfaceListener. The frame
 * callbacks only raise the shared frameAvailable flag, and the caller does the drawing by calling
 * renderFrame repeatedly; in GL mode this also paces output to fps by repeating frames. stop()
 * releases everything and, if benchmarking is enabled, logs the counters.
 */
package com.jalvebex.miroro.record.video.b;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

/**
 * Capture RGB frames from android screen or GL thread
 */
public class ScreenCapture implements SurfaceTexture.OnFrameAvailableListener, ImageReader.OnImageAvailableListener {
    /**
     * The virtual display draws straight into the output Surface, so renderFrame does nothing in
     * this mode.
     */
    public static final int MODE_SURFACE = 0;
    /**
     * Frames pass through an ImageReader and are redrawn one at a time on each renderFrame call.
     */
    public static final int MODE_IMAGE_READER = 1;
    /**
     * Frames land in a SurfaceTexture, and GlRenderer draws them at the requested fps with overlay
     * support.
     */
    public static final int MODE_GL = 2;
    private static final String VIRTUAL_DISPLAY_NAME = "jalvebex_display";
    private static final long NANOS_PER_SECOND = (long) 1E9;
    private static final long NANOS_PER_MILLI = (long) 1E6;

    /**
     * Set only after start succeeds; it guards renderFrame and the overlay calls and makes a
     * second start return false.
     */
    private boolean started = false;

    private int mode = MODE_SURFACE;
    private MediaProjection mediaProjection = null;

    private VirtualDisplay virtualDisplay = null;
    /**
     * Raised by the ImageReader or SurfaceTexture callback and cleared by the render path that
     * consumes the frame; a raise while it is already set means the earlier frame was never
     * consumed.
     */
    private boolean frameAvailable = false;
    private SurfaceListener surfaceListener = null;

    private int width = 0;
    private int height = 0;
    private int dpi = 0;

    //MODE_IMAGE_READER
    private ImageReader imageReader = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextureRenderer imageProcessor = null;

    //MODE_GL
    private int fps = 30;
    /**
     * Nanosecond clock origin, set on the first GL render; presentation times are nanoseconds
     * since this point, and -1 means not yet set.
     */
    private long startNanos = -1;
    /**
     * Presentation time of the last drawn GL frame on the startNanos clock; -1 until the first
     * frame is drawn.
     */
    private long lastRenderPts = -1;
    /**
     * 4x4 texture transform read from the SurfaceTexture after each update and reused for repeated
     * frames.
     */
    private float[] texMatrix = new float[16];
    private GlRenderer glRenderer = null;
    private SurfaceTexture surfaceTexture = null;
    private Surface surface = null;


    private boolean benchmarkEnabled = false;
    private int receivedFrameCount = 0;
    private int processedFrameCount = 0;
    private int renderedFrameCount = 0;
    private int droppedFrameCount = 0;
    private int interpolatedFrameCount = 0;
    private long maxProcessMillis = 0;
    /**
     * Starts at Integer.MAX_VALUE so the first measured time replaces it; it is logged unchanged
     * if no frame was processed.
     */
    private long minProcessMillis = Integer.MAX_VALUE;
    private long avgProcessMillis = 0;
    private long totalProcessMillis = 0;

    public ScreenCapture(int mode, MediaProjection mediaProjection, boolean benchmarkEnabled) {
        this.mode = mode;
        this.mediaProjection = mediaProjection;
        this.benchmarkEnabled = benchmarkEnabled;
    }

    /**
     * @param width  frame width
     * @param height frame height
     * @param dpi    density dots per inch relative to 160dpi(mdpi)
     * @param fps    frame rate
     * @param output Surface to consume RGBA frame data
     * @return false on failure, true on success
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean start(int width, int height, int dpi, int fps, Surface output, Bitmap overlay, SurfaceListener listener) {
        // All checks run before any field is written, so a rejected call leaves the instance
        // untouched.
        if (started) {
            return false;
        }
        //check parameters
        if ((mode != MODE_SURFACE) && (MODE_IMAGE_READER != mode) && (MODE_GL != mode)) {
            return false;
        }
        // From Lollipop on, the virtual display needs a MediaProjection; on KitKat the surface
        // goes to the listener instead, so the listener is required there.
        if (isLollipop() && null == mediaProjection) {
            return false;
        }
        if (isKitKat() && null == listener) {
            return false;
        }
        if ((width <= 0) || (height <= 0) || (fps <= 0) || (null == output)) {
            return false;
        }

        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.fps = fps;
        this.surfaceListener = listener;

        if (MODE_SURFACE == mode) {
            bindSurface(output);
        } else if (MODE_IMAGE_READER == mode) {
            // RGBA_8888 with a queue of two images; callbacks are posted on the main looper
            // through handler.
            imageReader = ImageReader.newInstance(this.width, this.height, PixelFormat.RGBA_8888, 2);
            imageReader.setOnImageAvailableListener(this, handler);
            imageProcessor = new TextureRenderer();
            // The processor must be ready to draw into output before the reader's surface starts
            // receiving frames; on failure stop() frees what was created so far.
            boolean ret = imageProcessor.initialize(this.width, this.height, output);
            if (!ret) {
                stop();
                return false;
            }
            bindSurface(imageReader.getSurface());
        } else if (MODE_GL == mode) {
            glRenderer = new GlRenderer();
            // The renderer is created first because the SurfaceTexture below wraps its texture id.
            boolean ret = glRenderer.init(this.width, this.height, 0, output, overlay);
            if (!ret) {
                stop();
                return false;
            }

            int textureId = glRenderer.getTextureId();
            surfaceTexture = new SurfaceTexture(textureId);
            // Sizes the producer buffers to the capture size so incoming frames match width and
            // height.
            surfaceTexture.setDefaultBufferSize(this.width, this.height);
            surfaceTexture.setOnFrameAvailableListener(this);

            surface = new Surface(surfaceTexture);
            bindSurface(surface);
        }
        started = true;

        return true;
    }

    /**
     * Releases the virtual display, which writes into the surfaces, first, then consumers and
     * renderers, then the projection. Because the projection is stopped and cleared, a later start
     * on Lollipop or newer returns false.
     */
    public void stop() {
        if (null != virtualDisplay) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }
        if (null != surface) {
            surface.release();
            surface = null;
        }
        if (null != surfaceTexture) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (null != imageProcessor) {
            imageProcessor.release();
            imageProcessor = null;
        }
        if (null != glRenderer) {
            glRenderer.release();
            glRenderer = null;
        }
        if (null != mediaProjection) {
            mediaProjection.stop();
            mediaProjection = null;
        }

        started = false;
        startNanos = -1;
        lastRenderPts = -1;

        if (benchmarkEnabled) {
            // Integer division, e.g. 100 ms over 30 frames gives 3 ms.
            avgProcessMillis = processedFrameCount > 0 ? (totalProcessMillis / processedFrameCount) : 0;
            Log.e("ScreenCapture",
                    "*************** ScreenCapture Benchmark ***************\n" +
                            " Basic info: w = " + width +
                            ", h = " + height +
                            ", dpi = " + dpi +
                            ", fps = " + fps + "\n" +
                            " Received frame count = " + receivedFrameCount + "\n" +
                            " Processed frame count = " + processedFrameCount + "\n" +
                            " Rendered frame count = " + renderedFrameCount + "\n" +
                            " Dropped frame count = " + droppedFrameCount + "\n" +
                            " Interpolated frame count = " + interpolatedFrameCount + "\n" +
                            " Max Process time = " + maxProcessMillis + " ms\n" +
                            " Min Process time = " + minProcessMillis + " ms \n" +
                            " Ave Process time = " + avgProcessMillis + " ms\n" +
                            " ******************** Benchmark End ********************"
            );
        }
    }

    /**
     * The consumer must call this repeatedly, since nothing else draws in ImageReader or GL mode.
     * consumerPts is used only in GL mode, where it is compared directly with lastRenderPts, so it
     * has to be in nanoseconds on the same clock.
     */
    public void renderFrame(long consumerPts) {
        if (!started) {
            return;
        }
        if (MODE_IMAGE_READER == mode) {
            processLatestImage();
        } else if (MODE_GL == mode) {
            renderGlFrame(consumerPts);
        }
    }

    public void setOverlay(Bitmap overlay) {
        if (!started) {
            return;
        }
        // Only GlRenderer supports overlays; other modes ignore the call.
        if (MODE_GL == mode) {
            glRenderer.setOverlay(overlay);
        }
    }

    public void clearOverlay() {
        if (!started) {
            return;
        }
        if (MODE_GL == mode) {
            glRenderer.clearOverlay();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindSurface(Surface output) {
        // Below KitKat nothing is bound, so no frames arrive.
        if (isLollipop()) {
            virtualDisplay = mediaProjection.createVirtualDisplay(VIRTUAL_DISPLAY_NAME,
                    width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    output, null, null);
        } else if (isKitKat() && (null != surfaceListener)) {
            surfaceListener.onSurfaceReady(output);
        }
    }

    private void processLatestImage() {
        // Returns without drawing when no new image has arrived since the last call, so repeated
        // calls do not redraw the same frame.
        if (!frameAvailable) {
            return;
        }
        frameAvailable = false;
        Bitmap sourceBitmap = null;
        long start = System.currentTimeMillis();

        Image image = imageReader.acquireLatestImage();
        if (null != image) {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows may be wider than the image. E.g. width 1080, pixelStride 4 and rowStride 4352
            // give rowPadding 32 bytes, so the temporary bitmap is 32/4 + 1080 = 1088 pixels wide
            // to match the buffer layout, and the crop below trims it back to 1080.
            int rowPadding = rowStride - pixelStride * imageWidth;
            Bitmap tempBitmap = Bitmap.createBitmap(rowPadding / pixelStride + imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            tempBitmap.copyPixelsFromBuffer(buffer);
            sourceBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, imageWidth, imageHeight);
            tempBitmap.recycle();

            // Closing returns the image to the reader's two-image queue, and it happens only after
            // the pixels have been copied.
            image.close();
        }

        // Called even when acquireLatestImage returned null, so draw then receives null; only
        // frames with a bitmap count toward the timing stats.
        imageProcessor.draw(sourceBitmap);
        if (null != sourceBitmap) {
            sourceBitmap.recycle();
            long diff = System.currentTimeMillis() - start;
            totalProcessMillis += diff;
            maxProcessMillis = maxProcessMillis < diff ? diff : maxProcessMillis;
            minProcessMillis = minProcessMillis > diff ? diff : minProcessMillis;
            processedFrameCount++;
        }
    }

    /**
     * Reads the currently bound GL framebuffer, so it must run on a thread with a current GL
     * context, and it uses the width and height given to start. Returns null if bitmap creation
     * throws, for example when called before start with a zero size.
     */
    public Bitmap captureFrame() {
        int[] pixelBuffer = new int[width * height];
        int[] pixelBufferNew = Arrays.copyOf(pixelBuffer, pixelBuffer.length);
        IntBuffer intBuffer = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intBuffer);
        intBuffer.get(pixelBuffer);
        final int frameWidth = width;
        final int frameHeight = height;
        int pixel;
        // flip vertically and swap the red and blue channels
        for (int i = 0; i < pixelBuffer.length; i++) {
            pixel = pixelBuffer[i];
            // glReadPixels rows start at the bottom, so row r moves to row height-1-r. E.g. with
            // width 4 and height 3, i = 5 is x 1, row 1, and stays at index 5, while i = 0 is x 0,
            // row 0, and goes to row 2, index 8.
            int x_pos = i % frameWidth;
            int y_pos = frameHeight - i / frameWidth - 1;
            int new_index = x_pos + y_pos * frameWidth;
            // Keeps bits 24-31 and 8-15 and swaps the low byte with bits 16-23, e.g. 0x11223344
            // becomes 0x11443322.
            pixelBufferNew[new_index] = (pixel & 0xff00ff00) | ((pixel & 0x000000ff) << 16) | ((pixel & 0x00ff0000) >> 16);
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(pixelBufferNew, width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {}
        return bitmap;
    }

    private void renderGlFrame(long consumerPts) {
        // There is nothing to draw until the first frame has arrived; after that, calls with no
        // new frame can still repeat the last one.
        if ((lastRenderPts < 0) && (!frameAvailable)) {
            return;
        }

        long start = System.currentTimeMillis();
        boolean hasContent = false;
        boolean contentRendered = false;
        boolean gotNewContent = false;

        if (frameAvailable) {
            frameAvailable = false;
            try {
                // Latches the newest frame into the GL texture. A RuntimeException here is
                // swallowed, and the transform is still read and the frame treated as new.
                surfaceTexture.updateTexImage();
            } catch (RuntimeException re) {
            }
            surfaceTexture.getTransformMatrix(texMatrix);
            hasContent = true;
            gotNewContent = true;
        }

        // Frame interval in nanoseconds: at fps 30 it is 1,000,000,000 / 30 = 33,333,333.
        long desiredInterval = (1000 * NANOS_PER_MILLI) / fps;

        if (startNanos < 0) {
            startNanos = System.nanoTime();
        }
        long now = System.nanoTime() - startNanos;

        //render first frame when start
        if (hasContent) {
            // The first frame is drawn at once and fixes the start of the timeline.
            if (lastRenderPts < 0) {
                lastRenderPts = now;
                glRenderer.drawFrame(texMatrix, lastRenderPts);
                contentRendered = true;
                gotNewContent = true;
                hasContent = true;
                renderedFrameCount++;
            } else {
                //render the new frame only once the frame interval has elapsed
                if (now >= lastRenderPts + desiredInterval) {
                    // When more than four intervals (about 133 ms at 30 fps) have passed, the
                    // timeline jumps to now instead of stepping; otherwise it advances by exactly
                    // one interval, keeping timestamps on an even grid.
                    if (now - lastRenderPts > 4 * desiredInterval) {
                        lastRenderPts = now;
                        Log.e("ScreenCapture", "abnormal timespan happens 222");
                    } else {
                        lastRenderPts += desiredInterval;
                    }
                    glRenderer.drawFrame(texMatrix, lastRenderPts);
                    contentRendered = true;
                    gotNewContent = true;
                    hasContent = true;
                    renderedFrameCount++;
                }
            }
        }

        //unless the consumer lags behind, repeat the last frame for every missed interval
        boolean isConsumerLagging = (lastRenderPts - consumerPts) > (4 * desiredInterval);
        if (isConsumerLagging && (consumerPts > 0)) {
            Log.e("ScreenCapture", "isConsumerLagging = " + isConsumerLagging +
                    ", consumerPts = " + consumerPts / NANOS_PER_MILLI +
                    ", lastRenderPts = " + lastRenderPts / NANOS_PER_MILLI +
                    ", field1 = " + (lastRenderPts - consumerPts) / NANOS_PER_MILLI +
                    ", field2 = " + 4 * desiredInterval / NANOS_PER_MILLI);
        }
        // Fills each whole interval that has passed since the last draw with a copy of the current
        // texture. E.g. at 30 fps, with now 70 ms past lastRenderPts, it draws twice, at +33.3 and
        // +66.7 ms, and stops because +100 ms is still ahead.
        while ((!isConsumerLagging) && (now >= lastRenderPts + desiredInterval)) {
            if (now - lastRenderPts > 4 * desiredInterval) {
                lastRenderPts = now;
                Log.e("ScreenCapture", "abnormal timespan happens 333");
            } else {
                lastRenderPts += desiredInterval;
            }
            glRenderer.drawFrame(texMatrix, lastRenderPts);
            hasContent = true;
            interpolatedFrameCount++;
            renderedFrameCount++;
        }

        // Timing stats cover calls that latched a new frame or drew a repeat.
        if (hasContent) {
            long diff = System.currentTimeMillis() - start;
            totalProcessMillis += diff;
            maxProcessMillis = maxProcessMillis < diff ? diff : maxProcessMillis;
            minProcessMillis = minProcessMillis > diff ? diff : minProcessMillis;
            processedFrameCount++;
            // A frame that arrived before its interval elapsed was latched but not drawn; later
            // repeats draw the texture, which by then holds that frame.
            if (gotNewContent && !contentRendered) {
                droppedFrameCount++;
            }
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // A second image that arrives before processLatestImage consumed the first counts as
        // dropped.
        if (frameAvailable) {
            droppedFrameCount++;
        }
        frameAvailable = true;
        receivedFrameCount++;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only raises the flag; the frame is latched later by updateTexImage in renderGlFrame.
        frameAvailable = true;
        receivedFrameCount++;
    }

    public boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True only for API 19 and 20; from 21 isLollipop applies, so on KitKat and later exactly one
     * of the two holds.
     */
    public boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Receives the capture surface on KitKat, where MediaProjection is unavailable, so the caller
     * can route screen content into it.
     */
    public interface SurfaceListener {
        void onSurfaceReady(Surface surface);
    }
}
