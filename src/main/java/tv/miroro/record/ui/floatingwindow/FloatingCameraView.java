/*
 * Shows a live camera preview in a small overlay window above other apps, which the user can drag
 * to move or drag near its bottom-right corner to resize. show() inflates the layout and adds it
 * through WindowManager; the surface callbacks then hand the holder to the shared CameraManager,
 * open the camera and start the preview, and hide() removes the window and releases the camera.
 * Touch handling edits the same layoutParams that rotateLayout() later swaps, and copies position
 * and size into fields that callers can read back and pass to setPositionAndSize() before the next
 * show(). The control buttons reappear on touch and fade out over three seconds after the finger
 * lifts.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import tv.miroro.record.R;
import tv.miroro.record.customview.view.MiroRoSurfaceView;
import tv.miroro.record.shortvideo.utils.DisplayUtils;
import tv.miroro.record.utils.CameraManager;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.StringUtils;

public class FloatingCameraView
        implements SurfaceHolder.Callback, View.OnTouchListener {

    private static final String TAG = "f";
    private static final int PREVIEW_WIDTH = 1280;
    private static final int PREVIEW_HEIGHT = 960;
    private static final int TARGET_FPS = 15;
    /**
     * A value of -1 means no saved position; createLayoutParams uses a saved position only when
     * both coordinates differ from -1, otherwise it places the window at 0,0.
     */
    public int positionX = -1;
    public int positionY = -1;
    /**
     * Window origin and raw finger position captured on ACTION_DOWN; a move sets the origin to
     * this start plus the total raw delta, so rounding errors do not build up across events.
     */
    Point initialWindowPosition = new Point();
    PointF touchDownPoint = new PointF();
    /**
     * Decided once on ACTION_DOWN and kept for every move of that gesture.
     */
    boolean isResizing;
    private MiroRoSurfaceView surfaceView = null;
    private View rootView = null;
    private Context context = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private int width = 0;
    private int height = 0;
    private CameraManager cameraManager = null;
    /**
     * Resize keeps the clamped side between baseWidthDp and maxWidthDp once converted to px, and
     * derives the other side with the baseHeightDp/baseWidthDp ratio.
     */
    private int maxWidthDp = 206;
    private int baseWidthDp = 118; //基础大小
    private int baseHeightDp = 148;
    private boolean controlsVisible = true;        // are the control buttons visible?
    private AlphaAnimation fadeAnimation;
    private ImageView closeButton;
    private ImageView scaleButton;
    /**
     * Raw coordinates of the previous event; resizing adds the per-event delta to the current
     * size, unlike moving, which works from the ACTION_DOWN start.
     */
    private int lastRawX;
    private int lastRawY;
    private boolean pendingRedraw = false;
    private boolean attached = false;
    private static int sCounter;

    private Camera camera;
    private boolean previewing;
    private float scale;
    private int cameraId;

    public FloatingCameraView(Context context) {
        this.context = context;
        int desiredWidth = context.getResources().getDimensionPixelSize(R.dimen.csrec_floating_camera_width);
        int desiredHeight = context.getResources().getDimensionPixelSize(R.dimen.csrec_floating_camera_height);
        width = desiredWidth;
        height = desiredHeight;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        cameraManager = CameraManager.getInstance();
        // Passes the camera's supported preview sizes to surfaceView, which initViews() assigns
        // before the surface can exist and open the camera.
        cameraManager.setPreviewSizeListener(new CameraManager.PreviewSizeListener() {
            @Override
            public void onPreviewSizeChanged(Camera camera) {
                surfaceView.setSupportedPreviewSizes(camera.getParameters().getSupportedPreviewSizes());
            }
        });

    }

    private CloseListener closeListener;
    public void setCloseListener(CloseListener listener){
        this.closeListener = listener;
    }

    /**
     * A w or h of -1 keeps the current size, while x and y are stored as given, so -1 restores the
     * default origin; the values only take effect when show() next builds layout params.
     */
    public void setPositionAndSize(int x, int y, int w, int h) {
        LogUtils.info("FloatingCameraView", "set x = " + x + ", y = " + y + ", width = " + w +
                ", height = " + h);
        positionX = x;
        positionY = y;
        if (w != -1 && h != -1) {
            width = w;
            height = h;
        }
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Builds the overlay params at the stored position and swaps width and height when the display
     * is rotated 90 or 270 degrees, e.g. 300x400 becomes 400x300; at 0 or 180 they stay as passed.
     */
    private WindowManager.LayoutParams createLayoutParams(int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = width;
        params.height = height;

        RecordHelper.setOverlayWindowType(params);

        // FLAG_NOT_FOCUSABLE keeps key input going to the windows behind the overlay.
        params.flags = 0x04000000 | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        if (positionX != -1 && positionY != -1) {
            params.x = positionX;
            params.y = positionY;
        } else {
            params.x = 0;
            params.y = 0;
        }

        params.gravity = Gravity.TOP | Gravity.LEFT;

        int orientation = windowManager.getDefaultDisplay().getRotation();
        if (orientation == Surface.ROTATION_270) {
            int a = params.width;
            params.width = params.height;
            params.height = a;
        } else if (orientation == Surface.ROTATION_90) {
            int a = params.height;
            params.height = params.width;
            params.width = a;
        }

        return params;
    }

    /**
     * Returns false if already attached, if CameraManager reports no camera, or if overlay
     * permission is missing; initViews() runs before those last two checks, so each call
     * re-inflates rootView.
     */
    public boolean show() {

        if (attached) {
            return false;
        }
        initViews();
        if (cameraManager.hasCamera() && !attached) {
            layoutParams = createLayoutParams(width, height);
            if (StringUtils.canDrawOverlays(context)) {
                windowManager.addView(rootView, layoutParams);
                attached = true;
            } else {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Only acts while attached, so repeated calls are harmless; the camera is released here rather
     * than when the surface is destroyed.
     */
    public void hide() {
        if (attached) {
            windowManager.removeView(rootView);
            cameraManager.releaseCamera();
            attached = false;
        }
    }

    public void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.csrec_activity_texture_from_camera, null);
        surfaceView = (MiroRoSurfaceView) rootView.findViewById(R.id.csrec_cameraOnTexture_surfaceView);
        // The surface callbacks below drive camera open and preview start, so the camera only runs
        // once the window is added and its surface exists.
        surfaceView.getHolder().addCallback(this);

        scaleButton = (ImageView) rootView.findViewById(R.id.float_iv_camera_scale);
        closeButton = (ImageView) rootView.findViewById(R.id.float_iv_camera_close);
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClose();
            }

        });

        rootView.setOnTouchListener(this);

    }

    /**
     * Returns true when the touch lies within 100 px of both the right and bottom edges, e.g. in a
     * 300x400 view a touch at (250,350) resizes while (250,100) moves the window.
     */
    protected boolean isAtMinimumSize(View parent, int x, int y) {

        int minGap = 100;

        int targetWidth = parent.getRight() - parent.getLeft();
        int targetHeight = parent.getBottom() - parent.getTop();

        if (targetWidth - x < minGap && targetHeight - y < minGap) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.debug("", " touch down");
                cancelFadeOut();
                controlsVisible = true;
                if (closeButton.getVisibility() == View.GONE) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                if (scaleButton.getVisibility() == View.GONE) {
                    scaleButton.setVisibility(View.VISIBLE);
                }
                setTransparentBackground(true);

                // Captures the start of the gesture for both the move and resize paths.
                initialWindowPosition.set(layoutParams.x, layoutParams.y);
                touchDownPoint.set(event.getRawX(), event.getRawY());
                isResizing = isAtMinimumSize(view, (int) event.getX(), (int) event.getY());
                lastRawY = (int) event.getRawY();
                lastRawX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.debug("", " touch move");
                cancelFadeOut();
                controlsVisible = true;
                if (closeButton.getVisibility() == View.GONE) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                if (scaleButton.getVisibility() == View.GONE) {
                    scaleButton.setVisibility(View.VISIBLE);
                }
                setTransparentBackground(true);

                if (isResizing) {
                    int xDiff = (int) event.getRawX() - lastRawX;
                    int yDiff = (int) event.getRawY() - lastRawY;
                    int targetWidth = layoutParams.width + xDiff;
                    int targetHeight = layoutParams.height + yDiff;
                    int screenOrientation = context.getResources().getConfiguration().orientation;

                    // In portrait only the horizontal drag counts, because the height is
                    // overwritten with the widened width; in landscape the vertical drag drives
                    // the size.
                    if (screenOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                        targetHeight = targetWidth;
                    }

                    //最大
                    if (targetHeight > DisplayUtils.dpToPx(maxWidthDp)) {
                        targetHeight = DisplayUtils.dpToPx(maxWidthDp);
                    }
                    //最小
                    else if (targetHeight < DisplayUtils.dpToPx(baseWidthDp)) {
                        targetHeight = DisplayUtils.dpToPx(baseWidthDp);
                    }
                    //设置大小
                    layoutParams.width = targetHeight;
                    // Integer division truncates; e.g. at density 2 a 300 px wide window dragged
                    // 20 px right gives 320, inside 236..412, so the height becomes 148*320/118 =
                    // 401.
                    layoutParams.height = baseHeightDp * targetHeight / baseWidthDp;
                    //横屏交换
                    if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layoutParams.width = layoutParams.height;
                        layoutParams.height = targetHeight;
                    }
                    width = layoutParams.width;
                    height = layoutParams.height;
                } else {
                    // Both the live params and the public position fields get the same offset so a
                    // later show() reopens the window at this place.
                    layoutParams.x = initialWindowPosition.x + (int) (event.getRawX() - touchDownPoint.x);
                    layoutParams.y = initialWindowPosition.y + (int) (event.getRawY() - touchDownPoint.y);

                    positionX = initialWindowPosition.x + (int) (event.getRawX() - touchDownPoint.x);
                    positionY = initialWindowPosition.y + (int) (event.getRawY() - touchDownPoint.y);

                }

                // Applies either the new size or the new position to the attached window.
                windowManager.updateViewLayout(rootView, layoutParams);

                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Cancel is treated like a release so the controls still fade.
                startFadeOut();
                break;

        }
        return true;
    }

    /**
     * Any running fade is cancelled first, and one animation instance is shared by both buttons so
     * they fade together; fill-after holds them invisible until onAnimationEnd sets them GONE.
     */
    private void startFadeOut() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }

        fadeAnimation = new AlphaAnimation(1, 0);
        fadeAnimation.setDuration(3000);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                controlsVisible = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeButton.setVisibility(View.GONE);
                scaleButton.setVisibility(View.GONE);
                // A touch during the fade sets controlsVisible back to true, so the opaque
                // background is restored only if the fade ran undisturbed.
                if (!controlsVisible) {
                    setTransparentBackground(false);
                }
            }
        });

        if (closeButton != null && closeButton.getVisibility() == View.VISIBLE) {
            closeButton.startAnimation(fadeAnimation);
        }

        if (scaleButton != null && scaleButton.getVisibility() == View.VISIBLE) {
            scaleButton.startAnimation(fadeAnimation);
        }

    }

    /**
     * Nulls the reference so the next startFadeOut builds a fresh animation instead of reusing a
     * cancelled one.
     */
    private void cancelFadeOut() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
    }

    /**
     * true applies the _trans background used while the user touches the window, false the normal
     * camera background; nothing happens before initViews() sets surfaceView.
     */
    private void setTransparentBackground(boolean isTouch) {
        if (isTouch) {
            if (surfaceView != null) {
                surfaceView.setBackgroundResource(R.drawable.csrec_bg_camera_trans);
            }
        } else {
            if (surfaceView != null) {
                surfaceView.setBackgroundResource(R.drawable.csrec_bg_camera);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.debug(TAG, "surfaceCreated holder=" + holder);

        if (cameraManager != null) {
            cameraManager.setSurface(holder, surfaceView);
            // The holder and view must be registered before openCamera so the preview has a
            // surface to render into.
            cameraManager.openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

        if (cameraManager != null) {
            // Runs on every surface size change, including each resize during a drag.
            cameraManager.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the fade is stopped here; the camera stays with CameraManager until hide() releases
        // it.
        cancelFadeOut();
    }

    /**
     * Landscape swaps only when the window is taller than wide, but portrait swaps
     * unconditionally, so two portrait calls restore the original shape; the width and height
     * fields are left unchanged, and layoutParams and rootView come from show().
     */
    public void rotateLayout(int type) {
        if (type == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutParams.height > layoutParams.width) {
                int tmp = layoutParams.width;
                layoutParams.width = layoutParams.height;
                layoutParams.height = tmp;
            }
        } else if (type == Configuration.ORIENTATION_PORTRAIT) {
            int tmp = layoutParams.height;
            layoutParams.height = layoutParams.width;
            layoutParams.width = tmp;
        }
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * Called from the close button; this class does not hide itself, so the listener decides
     * whether to call hide().
     */
    public interface CloseListener{
        void onClose();
    }
}
