/*
 * A SurfaceView that takes the default size from its layout constraints and, on its first measure
 * after the camera's supported preview sizes are provided, picks one preview size for that view
 * size through CameraManager. Callers must call setSupportedPreviewSizes before measuring and read
 * the chosen size through getPreviewSize afterwards.
 */
package tv.miroro.record.customview.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.List;

import tv.miroro.record.utils.CameraManager;
import tv.miroro.zues.utils.LogUtils;

public class MiroRoSurfaceView extends SurfaceView {
    private Camera.Size previewSize = null;

    private List<Camera.Size> supportedPreviewSizes = null;

    public MiroRoSurfaceView(Context context) {
        super(context);
    }

    public MiroRoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiroRoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSupportedPreviewSizes(List<Camera.Size> supportedPreviewSizes) {
        this.supportedPreviewSizes = supportedPreviewSizes;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // getDefaultSize uses the spec's size for AT_MOST and EXACTLY and the suggested minimum
        // for UNSPECIFIED.
        int mMeasureWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int mMeasureHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(mMeasureWidth, mMeasureHeight);
        LogUtils.debug("", " surfaceCreated holder= my surface view width == "
                + mMeasureWidth + " height = " + mMeasureHeight);

        // The size is chosen only once. Later measure passes with different dimensions keep the
        // first choice, and no choice is made while the sizes list is null.
        if (supportedPreviewSizes != null && previewSize == null) {
            previewSize = CameraManager.getOptimalPreviewSize(supportedPreviewSizes, mMeasureWidth, mMeasureHeight);
        }
    }

    /**
     * Returns null until a measure pass has run with supported sizes set.
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

}
