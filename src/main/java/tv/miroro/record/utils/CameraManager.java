package tv.miroro.record.utils;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * The front camera shown in the anchor's floating camera bubble (Camera1 API).
 */
public class CameraManager {
    private static final CameraManager instance = new CameraManager();
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private PreviewSizeListener previewSizeListener;

    public interface PreviewSizeListener {
        void onPreviewSizeChanged(Camera camera);
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public void setPreviewSizeListener(PreviewSizeListener listener) {
        this.previewSizeListener = listener;
    }

    public boolean hasCamera() {
        return Camera.getNumberOfCameras() > 0;
    }

    public void setSurface(SurfaceHolder holder, SurfaceView surfaceView) {
        this.surfaceHolder = holder;
    }

    public void openCamera() {
        if (camera != null) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        if (previewSizeListener != null) {
            previewSizeListener.onPreviewSizeChanged(camera);
        }
    }

    public void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            RecordLogger.error("CameraManager", "preview failed: " + e);
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        surfaceHolder = null;
    }

    /**
     * The size whose aspect ratio is closest to width x height, preferring the one nearest in
     * height among equally close ratios.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes == null || sizes.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        double targetRatio = (double) Math.max(width, height) / Math.min(width, height);
        int targetHeight = Math.min(width, height);
        Camera.Size optimal = null;
        double bestRatioDiff = Double.MAX_VALUE;
        int bestHeightDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double ratioDiff = Math.abs(ratio - targetRatio);
            int heightDiff = Math.abs(Math.min(size.width, size.height) - targetHeight);
            if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && heightDiff < bestHeightDiff)) {
                optimal = size;
                bestRatioDiff = ratioDiff;
                bestHeightDiff = heightDiff;
            }
        }
        return optimal;
    }
}
