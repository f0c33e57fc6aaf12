/*
 * Keeps one eagerly created instance that draws a draggable overlay icon during recording. When
 * tapped, the icon is swapped for a popup menu with a running timer, a privacy toggle and buttons
 * to return to recording, stop it or go back to the icon. init stores the context and recording
 * start time, measures the screen and shows the icon; the icon window and the menu are each built
 * lazily on first need. onTouch drags the window, docks it on release and then performs the click.
 * onClick routes every tap, so the icon and menu buttons share one throttle. The class itself is
 * the Runnable that refreshes the timer each second while the menu is open. release clears all
 * state, so init must run again before reuse.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Locale;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.event.FlagEvent;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.utils.StringUtils;

/**
 * 点击录制按钮之后的悬浮窗菜单
 */

public class FloatingRecordWindow implements View.OnClickListener, View.OnTouchListener, Runnable {

    /**
     * Created when the class initializes; it has no context until init supplies one.
     */
    private static FloatingRecordWindow instance = new FloatingRecordWindow();
    private final String tag = "FloatingRecordWindow";
    /**
     * 顶部悬浮窗 View
     */
    private View rootView = null;
    /**
     * 悬浮窗图标
     */
    private ImageView floatingIcon = null;
    /**
     * 悬浮窗菜单
     */
    private View menuView = null;
    /**
     * 悬浮窗菜单弹窗
     */
    private PopupWindow menuPopup = null;
    /**
     * 录制时间总时长
     */
    private TextView durationText = null;
    private Context context = null;
    /**
     * 窗口管理器
     */
    private WindowManager windowManager = null;
    /**
     * 窗口配置
     */
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * 状态栏高度
     */
    private int statusBarHeight = 0;
    /**
     * 触摸 offset 等于悬浮窗半径
     */
    private int touchOffsetX = 0;
    /**
     * 菜单高度
     */
    private int menuHeight = 0;
    /**
     * 菜单距离边缘 Offset 采用dimen.xml里面的值
     */
    private int menuOffset = 0;
    /**
     * 窗口大小
     */
    private Point screenSize = null;
    /**
     * 悬浮窗触摸事件开始时间
     */
    private long touchDownTime = 0;
    /**
     * 用来判断点击事件的时间间隔
     */
    private final long clickThresholdMs = 180;
    /**
     * 菜单布局
     */
    private View baseMenu = null;
    /**
     * 开始录制时间
     */
    private long startTime = 0;
    /**
     * Made in the private constructor, so it binds to the Looper of the thread that initializes
     * the class.
     */
    private Handler handler = null;
    private CheckBox privacyToggle = null;

    private FloatingRecordWindow() {
        privacyToggle = null;
        handler = new Handler();
        screenSize = new Point();
    }

    public static FloatingRecordWindow getInstance() {
        return instance;
    }

    /**
     * Builds and adds the icon window once per init; release nulls rootView so the next init
     * builds it again. After this, statusBarHeight holds the status bar height plus half the icon
     * width, the vertical counterpart of touchOffsetX. For example, a 60 px status bar and a 120
     * px icon give touchOffsetX 60 and statusBarHeight 120, so on a 1920 px tall screen the icon
     * starts at y 840.
     */
    private void createFloatView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.csrec_floating_window_layout, null);
            floatingIcon = (ImageView) rootView.findViewById(R.id.csrec_floating_icon);
            rootView.setOnTouchListener(this);
            rootView.setOnClickListener(this);
            layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, RecordHelper.getOverlayWindowType(), 8, -3);
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            int floatWidth = context.getResources().getDimensionPixelSize(R.dimen.csrec_w_5);
            touchOffsetX = floatWidth / 2;
            statusBarHeight += floatWidth / 2;
            layoutParams.y = screenSize.y / 2 - statusBarHeight;
            // Without overlay permission the view is inflated but never added. release checks
            // getParent and updateWindowPosition checks isAttachedToWindow before touching the
            // window.
            if (StringUtils.canDrawOverlays(context)) {
                windowManager.addView(rootView, layoutParams);
            }
        }
    }

    /**
     * Built on the first showMenu. menuHeight is measured once here, and showMenu uses it to
     * decide where the popup fits.
     */
    private void createMenu() {
        if (menuPopup == null) {
            menuView = LayoutInflater.from(context).inflate(R.layout.csrec_record_screen_tofile_popu, null);
            menuPopup = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            menuPopup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            menuPopup.setOutsideTouchable(true);

            // Any dismissal, including an outside touch, brings the icon back.
            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showFloatIcon();
                }
            });

            if (Build.VERSION.SDK_INT >= 22) {
                menuPopup.setAttachedInDecor(false);
            }

            // Used by showMenu as the horizontal shift of the popup when the icon is docked on the
            // right.
            menuOffset = context.getResources().getDimensionPixelSize(R.dimen.csrec_w_28);
            menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            menuHeight = menuView.getMeasuredHeight();
            ImageButton iconButton = (ImageButton) menuView.findViewById(R.id.csrec_btn_float_icon);
            ImageButton recordingButton = (ImageButton) menuView.findViewById(R.id.csrec_btn_recording);
            ImageButton stopRecordingButton = (ImageButton) menuView.findViewById(R.id.csrec_btn_stop_recording);
            privacyToggle = (CheckBox) menuView.findViewById(R.id.csrec_cb_privacy_toggle);
            durationText = (TextView) menuView.findViewById(R.id.csrec_tv_recording_duration);
            baseMenu = menuView.findViewById(R.id.csrec_base_menu);
            privacyToggle.setChecked(ScreenRecorderService.isPrivacyShowing());
            privacyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    EventBus.post(new FlagEvent(isChecked));
                    ClickThrottle.getInstance().disableClick(buttonView);
                }
            });

            iconButton.setOnClickListener(this);
            recordingButton.setOnClickListener(this);
            stopRecordingButton.setOnClickListener(this);
        }
    }

    public void init(Context context, long startTime) {
        this.context = context;
        this.startTime = startTime;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getRealSize(screenSize);
        // createFloatView later adds half the icon width to this value.
        statusBarHeight = DialogWindowUtils.getStatusBarHeight(context);
        showFloatIcon();
    }

    public void setPrivacyChecked(boolean checked) {
        if (privacyToggle != null) {
            privacyToggle.setChecked(checked);
        }
    }

    public void hideAll() {
        dismissMenu();
        hideFloatIcon();
    }

    /**
     * Hides everything, removes the icon window if it is attached, detaches listeners and nulls
     * the views, popup, sizes and context. It also drops pending timer runs so the singleton holds
     * nothing from this session.
     */
    public void release() {
        this.hideAll();
        if (rootView != null) {
            if (rootView.getParent() != null) {
                windowManager.removeView(rootView);
            }
            rootView.setOnClickListener(null);
            rootView.setOnTouchListener(null);
            rootView = null;
            floatingIcon = null;
            layoutParams = null;
            touchOffsetX = 0;
            statusBarHeight = 0;
            menuOffset = 0;
            windowManager = null;
        }
        if (menuPopup != null) {
            ImageButton iconButton = (ImageButton) menuView.findViewById(R.id.csrec_btn_float_icon);
            ImageButton recordingButton = (ImageButton) menuView.findViewById(R.id.csrec_btn_recording);
            ImageButton stopRecordingButton = (ImageButton) menuView.findViewById(R.id.csrec_btn_stop_recording);
            iconButton.setOnClickListener(null);
            recordingButton.setOnClickListener(null);
            stopRecordingButton.setOnClickListener(null);

            menuView = null;
            durationText = null;
            menuPopup = null;
        }
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        context = null;
        touchDownTime = 0;
        startTime = 0;
    }

    /**
     * context is null after release, so this is skipped until init runs again. Otherwise it
     * re-reads the screen size and moves the icon to the new vertical middle minus the offset,
     * docking x as well.
     */
    public void onOrientationChanged(int rotate) {
        if (context != null) {
            windowManager.getDefaultDisplay().getRealSize(screenSize);
            updateWindowPosition(screenSize.y / 2 - statusBarHeight);
        }
    }

    /**
     * Creates the icon window if needed; re-enabling the root lets touches reach onTouch again.
     */
    private void showFloatIcon() {
        createFloatView();
        floatingIcon.setVisibility(View.VISIBLE);
        rootView.setEnabled(true);
    }

    private void showMenu(View v) {
        RecordLogger.debug(tag, "showMenu initMenuConfig");
        createMenu();
        hideFloatIcon();
        int btnWidth = v.getMeasuredWidth();
        int btnHeight = v.getMeasuredHeight();
        // For example, with a 1920 px screen and statusBarHeight 120 the limit is 1800. At y 1500
        // with a 120 px icon and a 500 px menu, 1880 exceeds 1800, so the popup rises by its own
        // height. At y 900 the sum is 1280, so it rises only by the icon height.
        int realH = layoutParams.y - btnHeight + menuHeight > screenSize.y - statusBarHeight ? menuHeight : btnHeight;

        // onTouch docks the window before performClick, so x here is 0 or screenSize.x. On the
        // right, the popup is shifted left by menuOffset minus the icon width.
        if (layoutParams.x == 0) {
            menuPopup.showAsDropDown(v, 0, -realH);
            menuPopup.setAnimationStyle(R.style.csrec_PopupLeftOutInAnimation);
            menuPopup.update();
        } else if (layoutParams.x == screenSize.x) {
            menuPopup.showAsDropDown(v, -menuOffset + btnWidth, -realH);
            menuPopup.setAnimationStyle(R.style.csrec_PopupRightOutInAnimation);
            menuPopup.update();
        }
        // Starts the timer at once; run then reposts itself every second.
        handler.post(this);
    }

    /**
     * INVISIBLE keeps the view's size. A disabled view's touch listener is not called, so the icon
     * can't be dragged or tapped while the menu is open.
     */
    private void hideFloatIcon() {
        if (floatingIcon != null) {
            floatingIcon.setVisibility(View.INVISIBLE);
            rootView.setEnabled(false);
        }
    }

    private void dismissMenu() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }

    /**
     * Docks x to 0 or to the full screen width, whichever half it is in. A negative y keeps the
     * current y, which is how onTouch docks without moving vertically. For example, on a 1080 px
     * wide screen x 700 becomes 1080 and x 300 becomes 0.
     */
    private void updateWindowPosition(int y) {
        if (layoutParams.x >= screenSize.x / 2) {
            layoutParams.x = screenSize.x;
        } else {
            layoutParams.x = 0;
        }
        if (y >= 0) {
            layoutParams.y = y;
        }
        if (rootView != null && rootView.isAttachedToWindow()) {
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        // The throttle is checked before dispatch, so it covers the icon and every menu button
        // alike.
        if (ClickThrottle.getInstance().isFastClick()) {
            return;
        }

        if (view == rootView) {
            showMenu(view);
        } else if (viewId == R.id.csrec_btn_float_icon) {
            dismissMenu();
            showFloatIcon();
        } else if (viewId == R.id.csrec_btn_recording) {
            Intent intent = new Intent(context, ScreenRecorderService.class);
            intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_RECORDING");
            context.startService(intent);
        } else if (viewId == R.id.csrec_btn_stop_recording) {
            // Integer division truncates: 5999 ms gives 5 and is refused, while 6000 ms gives 6
            // and is allowed.
            boolean isLt5S = (System.currentTimeMillis() - startTime) / 1000 <= 5;
            if (isLt5S) {
                RecordHelper.showAppToast(context.getString(R.string.csrec_record_time_cannot_lt_5s));
            } else {
                // The icon and menu are hidden before the stop action is sent to the service.
                hideAll();
                Intent intent = new Intent(context, ScreenRecorderService.class);
                intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_STOP_RECORDING");
                context.startService(intent);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Docks before performClick, so onClick sees x at an edge.
                updateWindowPosition(-1);
                if (System.currentTimeMillis() - touchDownTime < clickThresholdMs && v.isClickable()) {
                    v.performClick();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // For example, raw (500, 900) with touchOffsetX 60 and statusBarHeight 120 moves
                // the window to (440, 780).
                layoutParams.x = (int) event.getRawX() - touchOffsetX;
                layoutParams.y = (int) event.getRawY() - statusBarHeight;
                windowManager.updateViewLayout(rootView, layoutParams);
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Elapsed seconds since startTime are split into minutes and seconds with no hour field, so
     * 125 s shows 02 : 05 and 3725 s shows 62 : 05. It reposts itself until dismissMenu or release
     * removes it.
     */
    @Override
    public void run() {
        long second = (System.currentTimeMillis() - startTime) / 1000;
        long min = second / 60;
        long s = second % 60;
        String duration = String.format(Locale.CHINA, "%02d : %02d", min, s);
        durationText.setText(duration);
        handler.postDelayed(this, 1000);
    }
}
