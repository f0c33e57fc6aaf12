package tv.miroro.zues.widget.fresco.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import java.lang.ref.WeakReference;

/**
 * 给 DraweeView 加双指缩放、拖动和双击缩放；视图绘制时应用 {@link #getDrawMatrix()}
 */
public class PhotoAttacher implements View.OnTouchListener, PhotoTransformListener {

    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final WeakReference<DraweeView<GenericDraweeHierarchy>> viewRef;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final PhotoTouchDetector touchDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;
    private OnViewTapListener viewTapListener;

    public PhotoAttacher(DraweeView<GenericDraweeHierarchy> view) {
        viewRef = new WeakReference<>(view);
        view.setOnTouchListener(this);
        touchDetector = new PhotoTouchDetector(view.getContext(), this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new PhotoGestureListener(this));
    }

    public DraweeView<GenericDraweeHierarchy> getDraweeView() {
        return viewRef.get();
    }

    public Matrix getDrawMatrix() {
        return matrix;
    }

    public OnPhotoTapListener getPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    public OnViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    public float getMidScale() {
        return MID_SCALE;
    }

    public float getMaxScale() {
        return MAX_SCALE;
    }

    public float getScale() {
        matrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * 以 (focusX, focusY) 为中心缩放到 scale；不做动画
     */
    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        float delta = scale / getScale();
        matrix.postScale(delta, delta, focusX, focusY);
        checkBoundsAndInvalidate();
    }

    /**
     * 图片当前显示的区域（视图坐标），没有视图时为 null
     */
    public RectF getDisplayRect() {
        DraweeView<GenericDraweeHierarchy> view = getDraweeView();
        if (view == null) {
            return null;
        }
        RectF rect = new RectF();
        view.getHierarchy().getActualImageBounds(rect);
        if (rect.isEmpty()) {
            rect.set(0, 0, view.getWidth(), view.getHeight());
        }
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchDetector.handleTouch(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkBoundsAndInvalidate();
        }
    }

    @Override
    public void onScaleEnd() {
        if (getScale() < MIN_SCALE) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                setScale(MIN_SCALE, rect.centerX(), rect.centerY(), true);
            }
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        DraweeView<GenericDraweeHierarchy> view = getDraweeView();
        if (view == null) {
            return;
        }
        matrix.postTranslate(dx, dy);
        checkBoundsAndInvalidate();
        ViewParent parent = view.getParent();
        if (parent != null) {
            // 放大时拖动由图片处理，不交给外层（如 ViewPager）
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    private void checkBoundsAndInvalidate() {
        DraweeView<GenericDraweeHierarchy> view = getDraweeView();
        if (view == null) {
            return;
        }
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0;
            float dy = 0;
            int width = view.getWidth();
            int height = view.getHeight();
            if (rect.width() <= width) {
                dx = (width - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < width) {
                dx = width - rect.right;
            }
            if (rect.height() <= height) {
                dy = (height - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < height) {
                dy = height - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        view.invalidate();
    }
}
