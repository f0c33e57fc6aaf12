/*
 * Shows a draggable overlay icon over other apps and, on tap, a popup control menu for screen
 * recording, the face camera, privacy, chat and the rest timer. Touches on the icon go through
 * onTouch, which moves the window with the finger and, on release, docks it to the nearer side and
 * fires a click. onMenuClick turns that click into building the menu once and then toggling it.
 * Menu buttons either start ScreenRecorderService with an action string or post events on
 * EventBus. One Handler carries the menu auto-dismiss message, the recording-duration ticker and
 * short re-enable delays. show inflates and adds the icon; detach and reattach remove and re-add
 * that same view, and release tears everything down once.
 */
package tv.miroro.record.ui.floatingwindow;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.event.BooleanEvent;
import tv.miroro.record.event.FlagEvent;
import tv.miroro.record.event.ShareEvent;
import tv.miroro.record.customview.view.SmartHorScrollView;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.permission.PermissionChecker;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;

/**
 * 录屏控制悬浮窗
 */
public class FloatingControlWindow implements View.OnTouchListener {
    /**
     * 菜单自动收起消息
     */
    private static final int DEFAULT_TYPE = 0;
    /**
     * 菜单自动收起延时
     */
    private static final long AUTO_HIDE_ICON_DELAY = 4000;
    /**
     * 悬浮窗菜单弹窗
     */
    private PopupWindow menuPopup = null;
    /**
     * 窗口管理器
     */
    private WindowManager windowManager = null;
    /**
     * 窗口配置
     */
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * 顶部悬浮窗 View
     */
    private View rootView = null;
    /**
     * 窗口大小
     */
    private Point screenSize = new Point();
    private Context context = null;
    /**
     * 悬浮窗触摸事件开始时间
     */
    private long touchDownTime = 0;
    private CheckBox faceToggle = null;
    private CheckBox privacyToggle = null;
    private ImageButton recordButton = null;
    private boolean faceShown = false;
    private CheckBox restTimeToggle;
    private ImageView leftMask;
    private ImageView rightMask;
    private View menuView = null;
    private ImageView floatingIcon = null;
    private FloatingChatWindow chatWindow = null;
    private boolean attached = false;
    private CheckBox chatToggle = null;
    private boolean chatEnabled = false;
    private TextView durationText = null;
    /**
     * Made with the default constructor, so it is bound to the Looper of the thread that
     * constructs this window. Every delayed view update in this class runs on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A what of 0 is DEFAULT_TYPE, which scheduleAutoHide sends after AUTO_HIDE_ICON_DELAY
            // (4000 ms). The menu is dismissed only if it is still up when the delay runs out.
            if (msg.what == 0) {
                if (menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
            }
        }
    };
    /**
     * Shared by the four plain menu buttons wired in onMenuClick. Every branch closes the menu
     * first. The capture and back-to-live branches hand their work to ScreenRecorderService
     * through an Intent action.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.csrec_screen_capture_btn) {
                menuPopup.dismiss();
                Intent captureIntent = new Intent(context, ScreenRecorderService.class);
                captureIntent.setAction("com.jalvebex.miroro.FLOAT_SCREEN_CAPTURE");
                context.startService(captureIntent);
            } else if (viewId == R.id.csrec_start_live_page) {
                menuPopup.dismiss();
                Intent startIntent = new Intent(context, ScreenRecorderService.class);
                startIntent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_LIVE");
                context.startService(startIntent);
            } else if (viewId == R.id.csrec_hide_floating_btn) {
                menuPopup.dismiss();
            } else if (viewId == R.id.csrec_share_btn) {
                menuPopup.dismiss();
                // The throttle check comes after the dismiss, so a rapid second tap still closes
                // the menu but does not post a second share.
                if (ClickThrottle.getInstance().isFastClick()) {
                    return;
                }

                if (menuPopup != null) {
                    menuPopup.dismiss();
                }

                ShareEvent shareEvent = new ShareEvent(context, v);
                shareEvent.title = "1";
                // The content carries the room id from preferences as text, and the orientation
                // field asks for portrait.
                shareEvent.content = String.valueOf(AppPreferences.getInstance().getRoomId());
                shareEvent.type = "5";
                shareEvent.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                EventBus.post(shareEvent);
            }
        }
    };
    /**
     * 悬浮窗触摸事件按下时的坐标
     */
    Point touchDownPos = new Point();
    /**
     * 悬浮窗触摸事件按下时的全局坐标
     */
    PointF touchDownRaw = new PointF();
    /**
     * Set once release has run, so repeated calls return early.
     */
    private boolean released = false;
    private FloatingCameraView cameraView = null;
    private DurationTicker ticker = new DurationTicker();

    /**
     * The screen size is read before createWindowParams because that method places the icon at
     * half the screen height. Below API 17 the size stays 0 x 0, so the icon starts at y 0.
     */
    public FloatingControlWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(this.screenSize);
        }
        layoutParams = createWindowParams();
    }

    /**
     * Adds the icon only when overlay drawing is allowed, and records the result in attached so
     * detach and release remove only a view that was added. The chat window is created once.
     * Before the menu exists, chatToggle is null and the chat is shown directly. Otherwise the
     * toggle is set to chatEnabled, and its listener shows or hides the chat only if the checked
     * state actually changes.
     */
    public void show(boolean faceShown) {
        rootView = LayoutInflater.from(context).inflate(R.layout.csrec_floating_window_layout, null);
        floatingIcon = (ImageView) rootView.findViewById(R.id.csrec_floating_icon);
        rootView.setOnTouchListener(this);
        // onTouch consumes every event, so this listener runs only through the performClick that
        // onTouch makes on a short tap.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuClick(v);
            }
        });
        this.faceShown = faceShown;
        boolean added = StringUtils.canDrawOverlays(context);
        if (added) {
            windowManager.addView(rootView, layoutParams);
        }

        if (chatWindow == null) {
            chatWindow = new FloatingChatWindow(context);
        }
        if (chatToggle != null) {
            chatToggle.setChecked(chatEnabled);
        } else {
            chatWindow.show();
        }
        chatWindow.getGiftBarView().setGiftEnabled(true);

        attached = added;
    }

    /**
     * The first call builds the popup, wires every menu control and shows it; later calls close it
     * if it is showing and show it otherwise. The leading updateRecordButton(false) keeps the
     * record icon and ticker in step with the service. On the very first call recordButton is
     * still null and it returns at once, so the build step calls it again once the button exists.
     */
    private void onMenuClick(View v) {
        updateRecordButton(false);
        if (menuPopup == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.csrec_screen_recorder_control, null);
            menuView = contentView;
            // Measured with unspecified specs so the popup can be sized to the content's natural
            // width and height.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            menuPopup = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // setAttachedInDecor exists only from API 22.
                menuPopup.setAttachedInDecor(false);
            }
            // A background drawable is set so that setOutsideTouchable takes effect and a touch
            // outside the popup closes it.
            menuPopup.setBackgroundDrawable(new ColorDrawable(0));
            menuPopup.setOutsideTouchable(true);

            privacyToggle = (CheckBox) contentView.findViewById(R.id.csrec_cb_privacy_toggle);
            privacyToggle.setChecked(ScreenRecorderService.isPrivacyShowing());
            privacyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Posts the new privacy state on EventBus, then throttles the toggle against
                    // rapid repeat taps.
                    EventBus.post(new FlagEvent(isChecked));
                    ClickThrottle.getInstance().disableClick(buttonView);
                }
            });

            menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // A tap on the icon that closes the popup as an outside touch would otherwise
                    // reach onTouch and reopen the menu. Keeping the root unclickable for 300 ms
                    // makes onTouch skip performClick for that tap.
                    rootView.setClickable(false);
                    floatingIcon.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.setClickable(true);
                        }
                    }, 300);
                }
            });

            // Checked means the chat window is hidden, and chatEnabled stores that checked state.
            // When the chat window is missing, the crash report only records it and does not
            // create one.
            chatToggle = (CheckBox) contentView.findViewById(R.id.csrec_spit_btn);
            chatToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (chatWindow != null) {
                            chatWindow.hide();
                        } else {
                            CrashReport.postCatchedException(new Throwable("mChatRoomView == null"));
                        }
                    } else {
                        if (chatWindow == null) {
                            chatWindow = new FloatingChatWindow(context);
                        }
                        chatWindow.show();
                    }
                    chatEnabled = isChecked;
                }
            });
            // When the menu is rebuilt after detach, this restores the earlier checked state.
            // Through the listener, it hides the chat again if it had been hidden.
            chatToggle.setChecked(chatEnabled);

            contentView.findViewById(R.id.csrec_start_live_page).setOnClickListener(menuClickListener);

            contentView.findViewById(R.id.csrec_hide_floating_btn).setOnClickListener(menuClickListener);

            contentView.findViewById(R.id.csrec_screen_capture_btn).setOnClickListener(menuClickListener);

            contentView.findViewById(R.id.csrec_share_btn).setOnClickListener(menuClickListener);

            faceToggle = (CheckBox) contentView.findViewById(R.id.csrec_show_face_btn);
            // Set before the listener is attached, so seeding the toggle from faceShown does not
            // start the camera.
            faceToggle.setChecked(faceShown);
            faceToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        startCamera();
                    } else {
                        stopCamera();
                    }
                    // Disabled for 200 ms after each change so a quick second tap cannot start and
                    // stop the camera back to back.
                    faceToggle.setEnabled(false);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceToggle.setEnabled(true);
                        }
                    }, 200);
                }
            });

            restTimeToggle = (CheckBox) contentView.findViewById(R.id.csrec_cb_rest_time);
            // Mirrors FloatingWindowManager's timing state. Checking resumes the timer and
            // unchecking pauses it.
            restTimeToggle.setChecked(FloatingWindowManager.getInstance().isTiming());
            restTimeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        FloatingWindowManager.getInstance().resumeTiming();
                    } else {
                        FloatingWindowManager.getInstance().pauseTiming();
                    }
                    ClickThrottle.getInstance().disableClick(buttonView);
                }
            });

            this.durationText = (TextView) contentView.findViewById(R.id.csrec_tv_recording_duration);
            recordButton = (ImageButton) contentView.findViewById(R.id.csrec_screen_record_btn);
            // Runs now that recordButton and durationText exist, so an ongoing recording shows the
            // on icon and starts the ticker when the menu first opens.
            updateRecordButton(false);
            recordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ToastUtils.showLong(context, R.string.zeus_permission_write);
                        return;
                    }
                    // Starting is always allowed. Stopping is allowed only once hasMarkElapsed is
                    // true; otherwise a toast says the recording is too short.
                    // updateRecordButton(true) runs before the event is posted and, using the old
                    // isRecording, shows the state the toggle is heading to.
                    boolean isRecording = ScreenRecorderService.isRecording();
                    if (!isRecording || ScreenRecorderService.hasMarkElapsed()) {
                        updateRecordButton(true);
                        EventBus.post(new BooleanEvent(!isRecording));
                    } else {
                        ToastUtils.showShort(context, R.string.csrec_record_time_cannot_lt_5s);
                        return;
                    }

                }
            });

            SmartHorScrollView hs = (SmartHorScrollView) contentView.findViewById(R.id.csrec_hs);
            hs.setOnScrollListener(new SmartHorScrollView.OnScrollListener() {
                @Override
                public void onScrolled(int dx, int dy, boolean isScrolled, boolean isRight) {
                    // While isScrolled is true, dx > 0 shows the left mask and hides the right
                    // one, and dx <= 0 does the opposite. When isScrolled is false and dx > 0,
                    // both masks show; otherwise they keep their current state.
                    if (isScrolled) {
                        leftMask.setVisibility(dx > 0 ? View.VISIBLE : View.GONE);
                        rightMask.setVisibility(dx > 0 ? View.GONE : View.VISIBLE);
                    } else {
                        if (dx > 0) {
                            leftMask.setVisibility(View.VISIBLE);
                            rightMask.setVisibility(View.VISIBLE);
                        }

                    }

                }
            });

            // Looked up after the scroll listener is set; the listener reads these fields only
            // when it fires later.
            leftMask = (ImageView) contentView.findViewById(R.id.csrec_iv_left_mask);
            rightMask = (ImageView) contentView.findViewById(R.id.csrec_iv_right_mask);

            // The strip starts unscrolled, so only the right mask is visible at first.
            leftMask.setVisibility(View.GONE);
            showMenu(v);
        } else if (menuPopup.isShowing()) {
            menuPopup.dismiss();
            rootView.setVisibility(View.VISIBLE);
            // 取消菜单自动收起
            handler.removeMessages(0);
        } else {
            if (menuPopup != null && !menuPopup.isShowing()) {
                showMenu(v);
            }
        }
    }

    /**
     * clicked means the record button was just pressed and the service has not toggled yet. The
     * shown state is therefore the opposite of isRecording when clicked is true and equal to it
     * otherwise. For example, clicked true with isRecording false shows the on icon and starts the
     * ticker, while clicked false with isRecording false hides the timer and shows the off icon.
     */
    private void updateRecordButton(boolean clicked) {
        if (recordButton == null) {
            return;
        }
        boolean isRecording = ScreenRecorderService.isRecording();
        if ((clicked && !isRecording) || (!clicked && isRecording)) {
            handler.post(ticker);
            durationText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.csrec_fsc_toolbar_bottom_record_on_n);
        } else {
            handler.removeCallbacks(ticker);
            durationText.setVisibility(View.GONE);
            recordButton.setImageResource(R.drawable.csrec_fsc_toolbar_bottom_record_off_n);
        }
    }

    /**
     * Rotates the camera preview, re-reads the display size, then recenters the icon vertically
     * and docks it for the new dimensions. getRealSize needs API 17 and isAttachedToWindow needs
     * API 19, so older devices skip the repositioning. A detached icon is left alone because
     * updateViewLayout needs an attached view.
     */
    public void onOrientationChanged(int rotate) {
        if (cameraView != null) {
            cameraView.rotateLayout(rotate);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(this.screenSize);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (rootView != null && rootView.isAttachedToWindow()) {
                    layoutParams.y = this.screenSize.y / 2;
                    snapToEdge(rootView);
                }
            }
        }

    }

    /**
     * Removing any pending message first restarts the 4000 ms countdown instead of queuing a
     * second one.
     */
    private void scheduleAutoHide() {
        this.handler.removeMessages(DEFAULT_TYPE);
        this.handler.sendEmptyMessageDelayed(DEFAULT_TYPE, AUTO_HIDE_ICON_DELAY);
    }

    /**
     * Syncs the rest toggle first, then picks the slide animation by side. After snapToEdge, x is
     * either 0 (left) or the screen width minus the icon width (right). The negative y offset of
     * the anchor's height lifts the popup from below the icon up to its top edge.
     */
    private void showMenu(View v) {
        final int height = v.getMeasuredHeight();
        refreshRestTime();
        if (layoutParams.x > 0) {
            menuPopup.setAnimationStyle(R.style.csrec_PopupRightOutInAnimation);
            menuPopup.update();
            menuPopup.showAsDropDown(v, 0, -height);
        } else {
            menuPopup.setAnimationStyle(R.style.csrec_PopupLeftOutInAnimation);
            menuPopup.update();
            menuPopup.showAsDropDown(v, 0, -height);
        }
    }

    /**
     * Top-left gravity makes x and y absolute screen offsets, which onTouch, snapToEdge and
     * showMenu rely on.
     */
    private WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, RecordHelper.getOverlayWindowType(), 8, -3);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.y = screenSize.y / 2;
        return params;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returns true for every event, so the view's own click handling never runs. A click
        // happens only through the performClick on release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the window position and the finger's raw screen position; each move is
                // computed relative to both.
                touchDownPos.set(layoutParams.x, layoutParams.y);
                touchDownRaw.set(ev.getRawX(), ev.getRawY());
                touchDownTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                // 通过Raw坐标计算图标最新的XY坐标
                float rawX = ev.getRawX();
                float rawY = ev.getRawY();

                // For example, a window at (0, 960) with a touch down at raw (100, 800) and a move
                // to (150, 820) gives dx 50 and dy 20, so the window moves to (50, 980).
                int touchDx = (int) (rawX - touchDownRaw.x);
                int touchDy = (int) (rawY - touchDownRaw.y);
                moveTo(touchDownPos.x + touchDx, touchDownPos.y + touchDy);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 按下到抬起不足180毫秒且可点击则认为是单击事件
                if (System.currentTimeMillis() - touchDownTime < 180 && v.isClickable()) {
                    // Both branches dock the window, so a click sees the docked x that showMenu
                    // uses to choose its animation.
                    snapToEdge(v);
                    v.performClick();
                } else {
                    snapToEdge(v);
                }
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * 将悬浮窗靠边缘停泊
     *
     * @param v 悬浮窗 View
     */
    private void snapToEdge(View v) {
        // On a 1080 px wide screen with a 120 px icon, x 600 is at or past 540 and becomes 960,
        // while x 300 becomes 0.
        if (layoutParams.x >= screenSize.x / 2) {
            layoutParams.x = screenSize.x - v.getMeasuredWidth();
        } else {
            layoutParams.x = 0;
        }

        windowManager.updateViewLayout(v, layoutParams);
    }

    /**
     * No clamping is applied, so the window follows the finger even past the screen edges until
     * release docks x.
     */
    private void moveTo(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(rootView, layoutParams);
    }

    /**
     * Stops the ticker, closes the menu, removes the icon only if it was added, releases the chat
     * window and hides the camera.
     */
    public void release() {
        if (released) {
            return;
        }
        handler.removeCallbacks(ticker);
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (windowManager != null && rootView != null && attached) {
            windowManager.removeView(rootView);
        }
        if (chatWindow != null) {
            chatWindow.release();
        }
        if (cameraView != null) {
            cameraView.hide();
            cameraView = null;
        }
        released = true;
    }

    /**
     * Removes the icon immediately and hides the chat with gifts disabled, while keeping rootView
     * and the chat window for reattach. The popup is dropped only when it was showing, which makes
     * onMenuClick rebuild it on the next tap. Any camera preview is hidden and faceShown cleared.
     */
    public void detach() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        if (windowManager != null && rootView != null && attached) {
            windowManager.removeViewImmediate(rootView);
        }
        if (chatWindow != null) {
            chatWindow.hide();
            chatWindow.getGiftBarView().setGiftEnabled(false);
        }
        if (cameraView != null) {
            cameraView.hide();
            cameraView = null;
            faceShown = false;
        }
        attached = false;
    }

    /**
     * Re-adds the same rootView with the last layoutParams when overlay drawing is allowed. It
     * also unchecks the face toggle so the toggle matches the camera that detach hid. The chat
     * window is shown again unless the chat toggle was checked.
     */
    public void reattach() {

        boolean added = attached;
        if (windowManager != null && rootView != null && !attached) {
            added = StringUtils.canDrawOverlays(context);
            if (added) {
                windowManager.addView(rootView, layoutParams);
            }
            if (faceToggle != null) {
                faceToggle.setChecked(false);
            }
        }
        // Uses attached before it is set below, so chat changes only on a real reattach.
        if (chatWindow != null && !attached) {
            if (!chatEnabled) {
                chatWindow.show();
            } else {
                chatWindow.hide();
            }
            chatWindow.getGiftBarView().setGiftEnabled(true);
        }

        attached = added;
    }

    /**
     * True only while the icon view is added to the window manager.
     */
    public boolean isShowing() {
        return attached;
    }

    /**
     * If show fails, a dialog asks for camera permission and the toggle is unchecked. That
     * setChecked(false) fires the face listener, which runs stopCamera on the failed view before
     * it is cleared here.
     */
    private void startCamera() {
        if (cameraView == null) {
            cameraView = new FloatingCameraView(context);
        }

        if (!cameraView.show()) {
            DialogWindowUtils.showFloatingDialog(context, context.getString(R.string.csrec_check_camera_privilege));
            faceToggle.setChecked(false);
            cameraView = null;
        }
    }

    private void stopCamera() {
        if (cameraView != null) {
            cameraView.hide();
            cameraView = null;
        }
    }

    /**
     * Does the camera step of onOrientationChanged without moving the icon.
     */
    public void rotateCamera(int orientation) {
        if (cameraView != null) {
            cameraView.rotateLayout(orientation);
        }
    }

    /**
     * Setting the toggle fires its listener when the value changes, so this also posts a
     * FlagEvent.
     */
    public void setPrivacyChecked(boolean checked) {
        if (privacyToggle != null) {
            privacyToggle.setChecked(checked);
        }
    }

    /**
     * Reposts itself every 1000 ms until handler.removeCallbacks(ticker) runs in
     * updateRecordButton or release.
     */
    private class DurationTicker implements Runnable {
        @Override
        public void run() {
            // Shows the service's elapsed-time text, refreshed once per second.
            durationText.setText(ScreenRecorderService.getMarkElapsedText());
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * Brings the rest toggle in line with the rest timer (ACTION_SYNC_REST).
     */
    public void refreshRestTime() {
        // Setting the toggle to a different value fires its listener, which calls resumeTiming or
        // pauseTiming with the state the manager already reports.
        CheckBox toggle = this.restTimeToggle;
        if (toggle != null) {
            toggle.setChecked(FloatingWindowManager.getInstance().isTiming());
        }
    }
}
