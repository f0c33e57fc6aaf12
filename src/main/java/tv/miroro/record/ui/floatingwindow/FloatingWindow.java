/*
 * Holds the shared state for two overlay views, a float view and an online view, each with its own
 * top-start layout parameters. onAttach reads the window manager, real screen size and status-bar
 * height once, then places each view at its saved coordinates or, while those are -1, at x 0 just
 * below the status bar. Nothing here adds a view or sets a showing flag to true; the hide methods
 * remove a view only while its flag is set. onHide resets everything so the next attach starts
 * over. Messages posted to the handler reach onMessage only while the window object is still
 * reachable.
 */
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
 * Base class for overlay windows. Subclasses are set up through onAttach and receive handler
 * messages through onMessage.
 */
public abstract class FloatingWindow {
    /**
     * Replaced on every onAttach with a non-null context; onOrientationChanged treats null as not
     * yet attached.
     */
    protected Context appContext;
    protected WindowManager windowManager = null;
    /**
     * Real display size in pixels, including system decorations, read on attach and again on each
     * orientation change.
     */
    protected Point screenSize = new Point();
    /**
     * Non-focusable, translucent, wrap-content overlay params for floatView; gravity and position
     * are filled in by onAttach.
     */
    protected WindowManager.LayoutParams floatParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            RecordHelper.getOverlayWindowType(),
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    protected View floatView;
    protected int topOffset = 0;
    protected int iconOffsetX = 0;
    /**
     * Same as floatParams but with FLAG_TRANSLUCENT_STATUS added, used for onlineView.
     */
    protected WindowManager.LayoutParams onlineParams = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            RecordHelper.getOverlayWindowType(),
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, PixelFormat.TRANSLUCENT);
    protected boolean initialized = false;
    protected int statusBarHeight = 0;
    protected int iconOffsetY = 0;

    /**
     * Saved positions, read only inside onAttach's first-time block; -1 marks a coordinate as
     * unset.
     */
    public int onlineX = -1;
    public int onlineY = -1;
    public int floatX = -1;
    public int floatY = -1;

    protected boolean onlineShowing = false;
    protected View onlineView = null;
    protected boolean floatShowing = false;

    /**
     * Created during construction, so it uses the looper of the thread that builds the window.
     */
    protected WeakHandler handler = new WeakHandler(this);

    /**
     * A null context does nothing. After the first call, only the context is replaced until onHide
     * clears initialized.
     */
    protected void onAttach(Context context){
        if(context == null)return;
        this.appContext = context;
        if(!initialized) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(screenSize);
            statusBarHeight = DialogWindowUtils.getStatusBarHeight(context);
            /* default anchor권은 상태바 밑으로 설치한다. */
            topOffset = statusBarHeight;
            iconOffsetY = statusBarHeight;

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            /*대각선 길이 인치 값*/
            double diagonal = Math.sqrt(Math.pow(screenSize.x/metrics.xdpi, 2) + Math.pow(screenSize.y/metrics.ydpi, 2));
            double detectBorder = Math.round(diagonal*10);

            floatParams.gravity = Gravity.START | Gravity.TOP;
            onlineParams.gravity = Gravity.START | Gravity.TOP;

            // Both coordinates must be set; one -1 discards the other, so onlineX 200 with onlineY
            // -1 places the view at (0, statusBarHeight).
            if(onlineX != -1 && onlineY != -1) {
                onlineParams.x = onlineX;
		        onlineParams.y = onlineY;
            }else{
                onlineParams.x = 0;
		        onlineParams.y = statusBarHeight;
            }

            // Same rule as the online view: both float coordinates must differ from -1 to be used.
            if(floatX != -1 && floatY != -1){
                LogUtils.info("FloatOnlineWindow","get x = "+floatX+", y = "+floatY);
                floatParams.x = floatX;
                floatParams.y = floatY;
            }else{
                floatParams.x = 0;
                floatParams.y = statusBarHeight;
            }

            initialized = true;
        }
    }

    public void showFloatWindow(Context context){
        onAttach(context);
    }

    public void showOnlineWindow(Context context){
        onAttach(context);
    }

    /**
     * Only the stored screen size is refreshed; views that are showing keep their positions.
     */
    public void onOrientationChanged(int orientation){
        if(appContext == null || windowManager == null){
            return;
        }
        windowManager.getDefaultDisplay().getRealSize(screenSize);
    }

    public boolean isOnlineWindowShowing(){
        return onlineShowing;
    }

    public void hideOnlineWindow(){
        // Needs both the flag and the view, and uses the window manager from onAttach, so it does
        // nothing on a window that was never attached and shown.
        if(isOnlineWindowShowing() && onlineView != null) {
            windowManager.removeView(onlineView);
            onlineShowing = false;
        }
    }

    public void hideFloatWindow(){
        if(isFloatWindowShowing() && floatView != null) {
            windowManager.removeView(floatView);
            floatShowing = false;
        }
    }

    public boolean isFloatWindowShowing(){
        return floatShowing;
    }

    /**
     * Clearing initialized makes the next onAttach recompute positions from the saved
     * coordinates.
     */
    public void onHide(boolean finish){
        // Views are removed before their references are dropped, because the hide methods need
        // them to call removeView.
        hideOnlineWindow();
        hideFloatWindow();
        floatView = null;
        onlineView = null;
        initialized = false;
    }

    /**
     * Does nothing by default; subclasses drop their data listeners here.
     */
    public void unregisterListeners(){
    }

    public void onMessage(int msg, Object info){
    }

    /**
     * Holds the window weakly, so a queued message does not keep a discarded window alive;
     * messages arriving after it is collected are dropped.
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
            // Passes the message's what and obj through unchanged.
            floatingWindow.onMessage(msgId, obj);
        }
    }


}
