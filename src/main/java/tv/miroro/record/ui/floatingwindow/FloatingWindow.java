package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.utils.LogUtils;

/**
 * Base class for overlay windows. Subclasses are set up through initialize and receive handler
 * messages through onMessage.
 */
public abstract class FloatingWindow {
    protected Context context;
    protected WindowManager windowManager = null;
    protected Point screenSize = new Point();
    protected WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            RecordHelper.getOverlayWindowType(),
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    protected View contentView;
    protected int defaultY = 0;
    protected int anchorX = 0;
    protected WindowManager.LayoutParams altLayoutParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            RecordHelper.getOverlayWindowType(),
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, PixelFormat.TRANSLUCENT);
    protected boolean initialized = false;
    protected int statusBarHeight = 0;

    /**
     * -1 marks a position as unset. A saved position is used only when both of its coordinates are
     * set.
     */
    public int altX = -1;
    public int altY = -1;
    public int savedX = -1;
    public int savedY = -1;

    protected boolean shown = false;
    protected View secondaryView = null;
    protected boolean secondaryShown = false;

    protected WeakHandler handler = new WeakHandler(this);

    /**
     * A null context does nothing. After the first call, only the context is replaced until reset
     * clears initialized.
     */
    protected void initialize(Context context){
        if(context == null)return;
        this.context = context;
        if(!initialized) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The real size includes system decorations such as the navigation bar.
            windowManager.getDefaultDisplay().getRealSize(screenSize);
            statusBarHeight = DialogWindowUtils.getStatusBarHeight(context);
            /* default anchor권은 상태바 밑으로 설치한다. */
            defaultY = statusBarHeight;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            /*대각선 길이 인치 값*/
            double diagonal = Math.sqrt(Math.pow(screenSize.x/metrics.xdpi, 2) + Math.pow(screenSize.y/metrics.ydpi, 2));
            double detectBorder = Math.round(diagonal*10);

            layoutParams.gravity = Gravity.START | Gravity.TOP;
            altLayoutParams.gravity = Gravity.START | Gravity.TOP;

            // Falls back to the left edge, just below the status bar.
            if(altX != -1 && altY != -1) {
                altLayoutParams.x = altX;
		        altLayoutParams.y = altY;
            }else{
                altLayoutParams.x = 0;
		        altLayoutParams.y = statusBarHeight;
            }

            if(savedX != -1 && savedY != -1){
                LogUtils.info("FloatOnlineWindow","get x = "+savedX+", y = "+savedY);
                layoutParams.x = savedX;
                layoutParams.y = savedY;
            }else{
                layoutParams.x = 0;
                layoutParams.y = statusBarHeight;
            }

            initialized = true;
        }
    }

    public void show(Context context){
        initialize(context);
    }

    public void refresh(Context context){
        initialize(context);
    }

    public void onOrientationChanged(int orientation){
        if(context == null || windowManager == null){
            return;
        }
        // Only the stored size is updated here; the layout params are not repositioned.
        windowManager.getDefaultDisplay().getRealSize(screenSize);
    }

    public boolean isShown(){
        return shown;
    }

    public void hideSecondary(){
        if(isShown() && secondaryView != null) {
            windowManager.removeView(secondaryView);
            shown = false;
        }
    }

    public void hideContentView(){
        if(isSecondaryShown() && contentView != null) {
            windowManager.removeView(contentView);
            secondaryShown = false;
        }
    }

    public boolean isSecondaryShown(){
        return secondaryShown;
    }

    /**
     * Clearing initialized makes the next initialize recompute positions from the saved
     * coordinates.
     */
    public void reset(boolean saveLayout){
        hideSecondary();
        hideContentView();
        contentView = null;
        secondaryView = null;
        initialized = false;
    }

    /**
     * Does nothing by default; subclasses override this to handle the handler's messages.
     */
    public void onMessage(int msg, Object info){
    }

    /**
     * Holds its owner weakly, so queued messages do not keep the window alive, and they are
     * dropped once it is collected. It is bound to the looper of the thread that constructs the
     * window.
     */
    protected static class WeakHandler extends Handler {
        public WeakReference<FloatingWindow> ownerRef;

        public WeakHandler(FloatingWindow owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;
            Object obj = msg.obj;
            FloatingWindow floatingWindow = ownerRef.get();
            if (floatingWindow == null) {
                return;
            }
            floatingWindow.onMessage(msgId, obj);
        }
    }


}
