/*
 * Shows a full-screen overlay that previews a captured screenshot with save, share and close
 * buttons, then builds the final share image on a worker thread. show() inflates a portrait or
 * landscape layout based on display rotation, and dismiss() plays a removal animation and detaches
 * the view when it ends. Button clicks or processScreenshot() set saveMode and call
 * startProcessing(), which checks screenBitmap, sets the volatile processing flag and runs this
 * object on a new Thread. run() stacks a scaled share-info drawable under the screenshot, draws a
 * QR code of the room URL onto it, writes a PNG, and hands a toast or share request to the
 * main-thread handler. screenBitmap is shared by both threads: run() recycles it when it finishes,
 * and dismiss() recycles it only while no processing is under way.
 */
package tv.miroro.record.ui.floatingwindow;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.MediaActionSound;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import tv.miroro.record.R;
import tv.miroro.record.event.ShareEvent;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.record.utils.DisplayUtils;
import tv.miroro.record.utils.RecordFileUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.permission.PermissionChecker;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * Implements OnTouchListener to dismiss on taps outside the content, and Runnable as the worker
 * body started by startProcessing().
 */
public class ScreenshotFloatWindow implements View.OnTouchListener, Runnable {

    private Context context = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private View floatView = null;
    /**
     * Set by the first show() and cleared when the dismiss animation ends, so refresh() re-shows
     * without replaying the shutter sound.
     */
    private boolean showing = false;
    private Bitmap screenBitmap;
    //默认屏幕方向竖屏
    private int sourceType = Configuration.ORIENTATION_PORTRAIT;

    /**
     * 二维码图像目标宽度-竖屏
     */
    private final int portraitSize = 152;

    /**
     * 二维码图像目标宽度-横屏
     */
    private final int landscapeSize = 120;

    /**
     * 二维码图像目标宽度
     */
    private int targetSize;

    /**
     * 生成二维码矩阵时使用的宽高
     */
    private final int qrCodeSize = 297;

    // 分享底图与截屏重叠部分的高度比例
    private float cropRatio;

    // 二维码图像在分享底图里的左上角位置比例
    private float qrOffsetYRatio;
    /**
     * Fraction of the scaled share image width used as the QR code's left edge; qrOffsetYRatio is
     * the matching fraction of its height, measured from the screenshot's bottom edge.
     */
    private float qrOffsetXRatio;

    /**
     * Volatile because the UI thread sets it and the worker clears it; while true, new requests
     * and share-info changes are rejected.
     */
    private volatile boolean processing = false;//是否正在处理截屏,当保存或者分享保存时的状态

    private ScreenshotCallback callback;//回调

    /**
     * A value of -1, or anything not above zero, makes run() fall back to the built-in share-info
     * drawable.
     */
    private int verticalShareInfoRes = -1;
    private int horizontalShareInfoRes = -1;

    /**
     * Created lazily on the first createQrBitmap() call, together with its encode hints.
     */
    private QRCodeWriter qrWriter;
    private Map<EncodeHintType, Object> qrHints = new HashMap<>();

    /**
     * Each array is read by run() in the order Y offset ratio, X offset ratio, crop ratio; the
     * landscape Y ratio is negative, so its QR code sits above the screenshot's bottom edge.
     */
    private final float[] verticalRatios = new float[]{144f/3360f, 95f/1800f, 0.31428573f};//竖屏二维码尺寸信息
    private final float[] horizontalRatios = new float[]{-114f/1080f, 0.0296875f, 320f/900f};//横屏二维码尺寸信息
    public static final int MODE_NONE = 0;
    public static final int MODE_SAVE = 1;
    public static final int MODE_SHARE = 2;
    /**
     * MODE_NONE writes the file and calls the callback but posts no message and skips the progress
     * toast and size checks.
     */
    private int saveMode = MODE_SAVE;
    /**
     * Created on first use in playShutterSound() and reused afterwards.
     */
    private MediaActionSound shutterSound = null;

    /**
     * Layout params are built once here and reused by every show() and refresh().
     */
    public ScreenshotFloatWindow(Context context) {
        this.context = context;
        initLayoutParams();
    }

    /**
     * Bound to the main looper so the toast and the EventBus post requested by run() happen on the
     * UI thread; what 1 carries a toast string and what 2 a saved file path.
     */
    private Handler handler = new Handler(android.os.Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            Object obj = msg.obj;
            if (context == null) {
                return;
            }

            switch (what) {
                case 1: {
                    RecordHelper.showAppToast((String) obj);
                    break;
                }
                case 2: {
                    String path = (String) obj;
                    ShareEvent shareEvent = new ShareEvent(context, null);
                    shareEvent.title = "6";
                    shareEvent.thumbnail = path;
                    shareEvent.type = "5";
                    shareEvent.content = String.valueOf(AppPreferences.getInstance().getRoomId());
                    shareEvent.orientation = sourceType;
                    EventBus.post(shareEvent);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };

    /**
     * Full-screen transparent overlay; RecordHelper picks the window type, and
     * FLAG_WATCH_OUTSIDE_TOUCH lets touches beyond the window be delivered.
     */
    private void initLayoutParams() {
        this.windowManager = DisplayUtils.getWindowManagerFrom(context);
        layoutParams = new WindowManager.LayoutParams();
        RecordHelper.setOverlayWindowType(layoutParams);
        layoutParams.alpha = 1;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.windowAnimations = android.R.anim.bounce_interpolator;

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;

        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    /**
     * 设置直播间类型,横竖屏
     */
    public void setSourceType(int sourceType){
        this.sourceType = sourceType;
    }

    /**
     * Null input is ignored. Each call inflates a fresh view and replaces floatView, so refresh()
     * removes the old view first.
     */
    public void show(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        this.screenBitmap = bitmap;
        if (!showing) {
            playShutterSound();
            showing = true;
        }

        // Layout choice follows the current display rotation, while run() later picks its ratios
        // from the bitmap's width and height.
        final int rotation = DisplayUtils.getRotation();

        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {//竖屏幕截屏
            floatView = LayoutInflater.from(context).inflate(R.layout.csrec_screen_capture_handle_window_portrait, null);

        } else {
            floatView = LayoutInflater.from(context).inflate(R.layout.csrec_screen_capture_handle_window_landscanp, null);//横屏幕截屏
        }
        floatView.setOnTouchListener(this);

        floatView.findViewById(R.id.csrec_save_screen_capture_picture).setOnClickListener(clickListener);
        floatView.findViewById(R.id.csrec_share_screen_capture_picture).setOnClickListener(clickListener);
        floatView.findViewById(R.id.csrec_close_share_screen_capture_btn).setOnClickListener(clickListener);
        ImageView imageView = (ImageView) floatView.findViewById(R.id.csrec_screen_capture_picture);

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.csrec_screen_capture_shrink);
        floatView.findViewById(R.id.csrec_window_content).startAnimation(animation);

        // Without overlay permission the view is inflated and wired but never attached to the
        // window manager.
        if (StringUtils.canDrawOverlays(context)) {
            windowManager.addView(floatView, layoutParams);
        }

        ((KeyWindow)floatView).setKeyEventListener(new KeyWindow.KeyEventListener() {
            @Override
            public void onKeyEvent(KeyEvent event) {
                int keyCode = event.getKeyCode();

                // Only the back key is handled. The cast above needs both layouts' root view to be
                // a KeyWindow.
                if (keyCode == event.KEYCODE_BACK) {
                    dismiss();
                }
            }
        });

        imageView.setImageBitmap(bitmap);
    }

    public void setVerticalShareInfo(int id) {
        // Ignored during processing so the worker does not see the resource id change partway
        // through a run.
        if (processing) {
            return;
        }

        this.verticalShareInfoRes = id;
    }

    public void setHorizontalShareInfo(int id) {
        if (processing) {
            return;
        }

        this.horizontalShareInfoRes = id;
    }

    public void saveScreenshot(Bitmap bitmap) {
        processScreenshot(bitmap, MODE_SAVE);
    }

    /**
     * Entry point for callers that supply their own bitmap; while a run is in progress it shows
     * the progress toast and drops the request.
     */
    public void processScreenshot(Bitmap bitmap, int saveMode) {
        if (processing) {
            RecordHelper.showAppToast(context.getString(R.string.csrec_save_screen_capture_mixing));
            return;
        }

        this.saveMode = saveMode;//保存或分享的状态
        this.screenBitmap = bitmap;
        startProcessing();
    }

    //开始处理保存的或者分享的图片
    private void startProcessing() {
        // Shown before the busy check, so a repeated click during processing still shows the
        // toast.
        if (saveMode != MODE_NONE) {
            RecordHelper.showAppToast(context.getString(R.string.csrec_save_screen_capture_mixing));
        }

        if (processing) {
            return;
        }

        // A null bitmap always fails; with MODE_NONE the recycled and zero-size checks are skipped
        // and no failure toast appears.
        if (screenBitmap == null || (screenBitmap.isRecycled() && saveMode != MODE_NONE)) {
            RecordHelper.showAppToast(context.getString(R.string.csrec_save_screen_capture_failure));
            return;
        }

        int oriWidth = screenBitmap.getWidth();
        int oriHeight = screenBitmap.getHeight();

        if ((oriWidth == 0 || oriHeight == 0) && saveMode != MODE_NONE) {
            RecordHelper.showAppToast(context.getString(R.string.csrec_save_screen_capture_failure));
            return;
        }

        // Set before the thread starts, so a second request arriving in between is rejected.
        processing = true;
        new Thread(this).start();
    }

    //生成二维码
    private Bitmap createQrBitmap(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        if (qrWriter == null) {
            qrWriter = new QRCodeWriter();
            qrHints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            qrHints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            qrHints.put(EncodeHintType.MARGIN, 0);
        }

        try {
            // 生成二维码矩阵
            BitMatrix matrix = qrWriter.encode(content, BarcodeFormat.QR_CODE, qrCodeSize, qrCodeSize, qrHints);
            // The enclosing rectangle is {left, top, width, height} of the set modules; cropping
            // to it removes any white border the encoder leaves.
            int[] rect = matrix.getEnclosingRectangle();
            int left = rect[0];//二维码的左上角位置
            int top = rect[1];
            int width = rect[2];//二维码的宽高
            int height = rect[3];

            // 将二维码矩阵转化为Bitmap
            int[] pixels = new int[width * height];
            // Starts all white and paints set modules opaque black, in row-major order with row
            // offset y * width.
            Arrays.fill(pixels, 0xFFFFFFFF);
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    if (matrix.get(left + x, top + y )) {
                        pixels[offset + x] = 0xFF000000;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            // targetSize has already been scaled in run(); for example, landscape 120 with
            // oriScale 1.5 becomes 180, so a 160-pixel matrix is scaled up to 180.
            if (width == targetSize) {
                return bitmap;
            } else {
                Bitmap sized = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, true);

                // createScaledBitmap can return its source when no scaling is needed, so only a
                // separate source is recycled.
                if (sized != bitmap) {
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                    }
                }

                return sized;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void run() {

        // Square or wider images keep the landscape settings below; only width < height switches
        // to portrait.
        int oriWidth = screenBitmap.getWidth();
        int oriHeight = screenBitmap.getHeight();

        // A positive override set through setHorizontalShareInfo wins over the bundled drawable;
        // the portrait branch applies the same rule.
        int shareInfoRes = horizontalShareInfoRes > 0 ? horizontalShareInfoRes : R.drawable.csrec_screen_capture_horizontal_share_info;
        qrOffsetYRatio = horizontalRatios[0];
        qrOffsetXRatio = horizontalRatios[1];
        cropRatio = horizontalRatios[2];
        targetSize = landscapeSize;

        if (oriWidth < oriHeight) {//竖屏
            shareInfoRes = verticalShareInfoRes > 0 ? verticalShareInfoRes : R.drawable.csrec_screen_capture_vertical_share_info;
            qrOffsetYRatio = verticalRatios[0];
            qrOffsetXRatio = verticalRatios[1];
            cropRatio = verticalRatios[2];
            targetSize = portraitSize;
        }

        // 创建分享底图
        BitmapFactory.Options options = new BitmapFactory.Options();
        //获取Resources用于读取drawable资源
        Resources res = context.getApplicationContext().getResources();
        //用以获得再将要被装载的图片的正常尺寸（未经调整的长宽）
        options.inJustDecodeBounds = true;
        // Bounds-only decode that reads the drawable's natural size without allocating its pixels.
        BitmapFactory.decodeResource(res, shareInfoRes, options);
        // 调整图片容器宽度为截屏宽度
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        // Scales the share image to the screenshot width. Example: a 1080-wide screenshot and a
        // 720x480 drawable give oriScale 1.5 and a 1080x720 target; with cropRatio 0.25,
        // resultHeight = (int)(480*0.25*1.5+0.5) = 180.
        float oriScale = oriWidth * 1.0f / outWidth;
        int targetWidth = (int) (oriScale * outWidth + 0.5f);
        int targetHeight = (int) (oriScale * outHeight + 0.5f);
        // resultHeight is how many rows of the scaled share image overlap the screenshot's bottom;
        // the output height is oriHeight + targetHeight - resultHeight, for example 1920 + 720 -
        // 180 = 2460.
        int resultHeight = (int) (outHeight * cropRatio * oriScale + 0.5f);

        Bitmap scaled = null;
        options.inJustDecodeBounds = false;
        // On OutOfMemoryError, scaled stays null, so composition is skipped but the cleanup below
        // still runs.
        try {
            Bitmap shareBitmap = BitmapFactory.decodeResource(res, shareInfoRes, options);
            scaled = Bitmap.createScaledBitmap(shareBitmap, targetWidth, targetHeight, false);
            if (scaled != shareBitmap) {
                shareBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
        }
        // 生成二维码
        targetSize *= oriScale;
        // The compound assignment truncates to int, and createQrBitmap reads this scaled size.
        Bitmap qrBitmap = createQrBitmap(AppPreferences.getInstance().getRoomUrl());

        // X is measured from the share image's left edge, and Y is added to oriHeight below, so it
        // is measured from the screenshot's bottom edge rather than from the share image's top.
        int qrLeft = (int) (targetWidth * qrOffsetXRatio + 0.5f);
        int qrTop = (int) (targetHeight * qrOffsetYRatio + 0.5f);

        // If any input is missing, no file is written and no message is posted, but bitmaps are
        // still recycled and processing is cleared.
        if (scaled != null && qrBitmap != null && screenBitmap != null && !screenBitmap.isRecycled() && oriWidth != 0 && oriHeight + targetHeight - resultHeight != 0) {
            // 创建输出图片的容器
            Bitmap result = Bitmap.createBitmap(oriWidth, oriHeight + targetHeight - resultHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // 将游戏截屏画到容器图上
            canvas.drawBitmap(screenBitmap, 0, 0, null);
            // 把分享底图画到截屏图底部，与截屏重叠resultHeight的高度
            canvas.drawBitmap(scaled, 0, oriHeight - resultHeight, null);
            // 在画好的底图上画上二维码
            canvas.drawBitmap(qrBitmap, qrLeft, oriHeight + qrTop, null);

            canvas.save();
            canvas.restore();

            // 生成成品
            FileOutputStream out = null;
            // True when the callback takes ownership of result; otherwise the finally block
            // recycles it.
            boolean consumed = false;

            try {
                String filePath = RecordFileUtils.createScreenshotPath();
                out = new FileOutputStream(filePath);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                result.compress(Bitmap.CompressFormat.PNG, 100, out);

                if (callback != null) {
                    // The callback runs on this worker thread, not the UI thread.
                    consumed = callback.onImageSaved(result, filePath);
                }

                // Scanning makes the saved file visible to the media library; MODE_SHARE sends the
                // path for a ShareEvent, and MODE_NONE posts nothing.
                if (saveMode == MODE_SAVE) {// 提示并刷新系统媒体库
                    Message msg = handler.obtainMessage(1, context.getString(R.string.csrec_save_screen_capture_success));
                    RecordFileUtils.scanMediaFile(context, filePath, "image/*");
                    msg.sendToTarget();
                } else if (saveMode == MODE_SHARE) {
                    handler.obtainMessage(2, filePath).sendToTarget();
                }
            } catch (Exception ex) {
                // Any failure here is only printed; no failure toast is posted.
                ex.printStackTrace();
            } finally {
                if (!consumed && !result.isRecycled()) {
                    result.recycle();
                }

                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }// 回收位图内存

        // Runs whether or not composition happened, releasing the intermediate bitmaps of this
        // run.
        if (scaled != null && !scaled.isRecycled()) {
            scaled.recycle();
        }

        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }

        // screenBitmap is recycled after every run, whatever the mode.
        processing = false;

        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
        }
    }

    /**
     * Expects floatView to be attached. It detaches it at once and calls show() again, which picks
     * the layout for the current rotation without replaying the shutter sound.
     */
    public void refresh() {
        windowManager.removeViewImmediate(floatView);
        show(screenBitmap);
    }

    /**
     * Every Throwable is swallowed so a sound failure never stops the preview from showing.
     */
    public void playShutterSound() {
        try {
            if (shutterSound == null) {
                shutterSound = new MediaActionSound();
            }

            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        } catch (Throwable ignored) {
        }
    }

    /**
     * On save and share, processing is started before dismiss(), so the dismiss animation's end
     * sees processing set and leaves screenBitmap for the worker.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ClickThrottle.getInstance().disableClick(view);
            int id = view.getId();
            if (id == R.id.csrec_save_screen_capture_picture) {
                saveMode = MODE_SAVE;
                startProcessing();
                dismiss();
            } else if (id == R.id.csrec_share_screen_capture_picture) {
                saveMode = MODE_SHARE;
                startProcessing();
                dismiss();
                // The permission check only shows a toast; processing has already started either
                // way.
                boolean hasPermission = true;
                if(context!=null) {
                    hasPermission = PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if(!hasPermission){
                    ToastUtils.showNoRepeat(context,R.string.zeus_permission_write);
                }
            } else if (id == R.id.csrec_close_share_screen_capture_btn) {
                dismiss();
            }
        }
    };

    /**
     * On ACTION_UP outside the content's hit rect it dismisses and consumes the event; a null
     * floatView is reported to the crash reporter instead.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rc = new Rect();
            if (floatView != null) {
                View windowContent = floatView.findViewById(R.id.csrec_window_content);
                windowContent.getHitRect(rc);
                if (!rc.contains((int) event.getX(), (int) event.getY())) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                return true;
            } else {
                Throwable throwable = new Throwable("mFloatView == null");
                CrashReport.postCatchedException(throwable);
            }
        }
        return false;
    }

    /**
     * Removal is deferred to onAnimationEnd; until then the view stays attached and floatView
     * stays set.
     */
    public void dismiss() {
        if (floatView == null) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.csrec_screen_capture_remove);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showing = false;

                if (floatView != null) {
                    floatView.clearAnimation();
                    windowManager.removeView(floatView);
                    floatView = null;
                }

                // Skipped while a worker is running, because run() still reads the bitmap and
                // recycles it itself.
                if (!processing && screenBitmap != null && !screenBitmap.isRecycled()) {
                    screenBitmap.recycle();
                    screenBitmap = null;
                }
            }
        });

        floatView.findViewById(R.id.csrec_window_content).startAnimation(animation);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The callback is called on the worker thread from run().
     */
    public void setCallback(ScreenshotCallback callback) {
        this.callback = callback;
    }

    public void release() {

    }

    /**
     * Returning true from onImageSaved keeps the composed bitmap alive and makes the receiver
     * responsible for it.
     */
    public interface ScreenshotCallback {
        /**
         * @param bitmap 保存的Bitmap对象
         * @return 是的返回true，则Bitmap不会回收；否则，Bitmap会回收。
         */
        boolean onImageSaved(Bitmap bitmap, String savePath);
    }
}
