/*
 * Manages two overlay windows shown during a live screen broadcast: a small draggable floating
 * icon, and a larger online panel with a toolbar, a button menu and a chat message list. A tap on
 * the icon turns its screen position into a panel position, hides the icon and shows the panel
 * expanded with its menu. Collapsing the menu while message display is off goes back to the icon,
 * placed at the side anchor that updateSideIcon records. While the panel is attached,
 * RoomMessageManager feeds message batches into MsgAdapter and the gift bar, ChatMsgManager pushes
 * popularity counts, and a ticker redraws the live duration. UI work posted through the inherited
 * handler arrives in onMessage, and both touch listeners share the touch-down fields and the
 * dragging flag.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.R;
import tv.miroro.record.ScreenRecorderService;
import tv.miroro.record.customview.view.MultiStateButton;
import tv.miroro.record.datastruct.BangInfo;
import tv.miroro.record.datastruct.GiftInfo;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.event.FlagEvent;
import tv.miroro.record.event.ShareEvent;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.ChatMsgManager;
import tv.miroro.record.network.RoomMessageManager;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.ClickThrottle;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.toolkit.richtext.RichText;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.NumberFormatUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.widget.span.DrawableSpan;
import tv.miroro.zues.widget.span.SpanBuilder;

/**
 * 直播中的屏幕录制直播状态浮窗管理类
 */
public class FloatOnlineWindow extends FloatingWindow implements View.OnClickListener {

    private static final String TAG = "FloatOnlineWindow";
    /**
     * Window flag sets written to onlineParams.flags; the focusable set is applied when the
     * message panel with the edit box opens, the other when it closes.
     */
    public static final int FLAGS_FOCUSABLE = 65952;
    public static final int FLAGS_NOT_FOCUSABLE = 65960;
    /**
     * Eagerly created single instance; because the constructor is private, getInstance is the only
     * way to reach it, and every field initializer below runs once here.
     */
    private static FloatOnlineWindow instance = new FloatOnlineWindow();

    private FloatOnlineWindow() {
    }

    public static FloatOnlineWindow getInstance() {
        return instance;
    }

    @Override
    protected void onAttach(Context context) {
        // The superclass step runs first, then four resource colors are cached from appContext.
        super.onAttach(context);

        lastMsgColor = appContext.getResources().getColor(R.color.csrec_float_chat_room_user_color);
        userNickColor = appContext.getResources().getColor(R.color.csrec_density_btn_p);
        myMsgColor = appContext.getResources().getColor(R.color.csrec_float_chat_room_my_msg_color);
        broadcastColor = appContext.getResources().getColor(R.color.csrec_float_broadcast_color);
    }

    @Override
    public void showFloatWindow(Context context) {
        // The superclass step runs first; the icon view is then built lazily and added to the
        // window manager only when it is not already showing.
        super.showFloatWindow(context);

        // The service reference is kept only when the caller is the recorder service; the
        // indicator logic reads hasPending from it.
        if (context instanceof ScreenRecorderService) {
            recorderService = (ScreenRecorderService) context;
        }
        if (floatView == null) {
            floatView = LayoutInflater.from(appContext).inflate(R.layout.csrec_new_floating_window_layout, null);
            applyIndicatorView = floatView.findViewById(R.id.iv_apply_indicator);
            floatView.setOnTouchListener(floatTouchListener);
            floatView.setOnClickListener(this);

            // The view is not laid out yet, so it is measured with unspecified specs to get its
            // natural size for the offsets and slop below.
            floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = floatView.getMeasuredWidth();
            int height = floatView.getMeasuredHeight();

            // Half the icon size is used to keep a dragged icon centered under the finger;
            // iconOffsetY is added onto its current value while iconOffsetX is replaced.
            iconOffsetY += height / 2;
            iconOffsetX = width / 2;

            // Sets the drag threshold to a third of the shorter side, e.g. a 120x90 px icon gives
            // a slop of 30 px.
            touchSlop = Math.min(width, height) / 3;
        }
        // Adding a view that is already attached makes WindowManager throw, so the showing flag
        // guards the add.
        if (!isFloatWindowShowing()) {
            windowManager.addView(floatView, floatParams);
            floatShowing = true;
        }

        // The indicator refresh is queued through the handler rather than run inline.
        requestRefreshIndicator();
    }

    /**
     * 显示悬浮窗并绘制布局
     * <p/>
     * Position layout
     *
     * @param context: 上下文对象
     */
    @Override
    public void showOnlineWindow(Context context) {
        // The panel view, its child views, listeners and the gift bar are built only on the first
        // call, because onlineView is kept once inflated.
        super.showOnlineWindow(context);

        if (context instanceof ScreenRecorderService) {
            recorderService = (ScreenRecorderService) context;
        }

        if (onlineView == null) {
            onlineView = LayoutInflater.from(context).inflate(R.layout.csrec_float_online_window, null);
            toolbarLayout = (LinearLayout) onlineView.findViewById(R.id.ll_toolbar);
            toolbarLayout.setOnTouchListener(panelTouchListener);
            toolbarLayout.setOnClickListener(this);

            lastMsgView = (TextView) onlineView.findViewById(R.id.tv_last_msg);
            lastMsgView.setText(context.getString(R.string.csrec_float_online_default_text));
            liveTimeView= (TextView) onlineView.findViewById(R.id.tv_live_time);
            divider = onlineView.findViewById(R.id.diver);
            onlineNumsView = (TextView) onlineView.findViewById(R.id.tv_online_nums_left);
            arrowCheckBox = (CheckBox) onlineView.findViewById(R.id.cb_arrow);
            arrowCheckBox.setChecked(false);
            // Seeds the online count from ChatMsgManager's current popularity until a listener
            // delivers a newer value.
            onlineNumsView.setText(appContext.getString(R.string.csrec_current_person_num, NumberFormatUtils.format(String.valueOf(ChatMsgManager.getInstance().popularity))));

            // Sizes in px: a 320dp panel width, a 55dp collapsed height and a 0dp edge offset, so
            // the edge offset always works out to 0.
            expandedWidth = RecordHelper.dpToPx(320.0F, context.getResources());
            collapsedHeight = RecordHelper.dpToPx(55.0F, context.getResources());
            edgeOffset = RecordHelper.dpToPx(0.0F, context.getResources());

            menuLayout = (LinearLayout) onlineView.findViewById(R.id.ll_menu);
            leftIconView = onlineView.findViewById(R.id.rl_icon_left);
            leftIndicatorView = onlineView.findViewById(R.id.iv_apply_indicator_left);
            rightIconView = onlineView.findViewById(R.id.rl_icon_right);
            rightIndicatorView = onlineView.findViewById(R.id.iv_apply_indicator_right);
            leftIconView.setOnClickListener(this);
            rightIconView.setOnClickListener(this);
            leftIconView.setOnTouchListener(panelTouchListener);
            rightIconView.setOnTouchListener(panelTouchListener);
            onlineView.findViewById(R.id.btn_home).setOnClickListener(buttonClickListener);
            msgShowButton = (MultiStateButton) onlineView.findViewById(R.id.btn_msg_show);
            msgShowButton.setOnClickListener(buttonClickListener);
            msgShowButton.setSelected(ScreenRecorderService.isMsgShowEnabled());
            privacyButton = (MultiStateButton) onlineView.findViewById(R.id.btn_privacy);
            privacyButton.setOnClickListener(buttonClickListener);
            cameraButton = (MultiStateButton) onlineView.findViewById(R.id.btn_camera);
            cameraButton.setOnClickListener(buttonClickListener);
            onlineView.findViewById(R.id.btn_capture).setOnClickListener(buttonClickListener);
            onlineView.findViewById(R.id.btn_share).setOnClickListener(buttonClickListener);
            // The menu adds 155dp of height when shown, so the expanded-menu panel is 55 + 155 =
            // 210dp tall.
            menuHeight = RecordHelper.dpToPx(155.0F, context.getResources());
            menuLayout.setVisibility(View.GONE);

            msgLayout = (LinearLayout) onlineView.findViewById(R.id.ll_msg);
            msgRecyclerView = (RecyclerView) onlineView.findViewById(R.id.rv_msg);
            msgEditText = (EditText) onlineView.findViewById(R.id.edit_msg);
            // The keyboard's send action is routed to the send button, so both paths share its
            // throttle and empty-text check.
            msgEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        onlineView.findViewById(R.id.btn_send).performClick();
                        return true;
                    }
                    return false;
                }
            });
            onlineView.findViewById(R.id.btn_send).setOnClickListener(this);
            msgRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            msgAdapter = new MsgAdapter();
            msgRecyclerView.setAdapter(msgAdapter);
            // The message panel adds 210dp, giving a 55 + 210 = 265dp panel when it is open.
            msgExpandedHeight = RecordHelper.dpToPx(210.0F, context.getResources());
            msgLayout.setVisibility(View.GONE);

            divider.setVisibility(View.GONE);

            // Only the width is fixed here; the height is reset each time the window is attached
            // and changed by every expand or collapse.
            onlineParams.width = expandedWidth;
            onlineListener = new RoomMessageManager.BangListener() {
                @Override
                public void onBgInfoChanged(RoomMessageManager.LiveBgInfo bgInfo) {
                    // Counts of zero or below are ignored, so the last shown number stays.
                    if (bgInfo.onlineCount > 0) {
                        onlineNumsView.setText(appContext.getString(R.string.csrec_current_person_num, NumberFormatUtils.format(String.valueOf(bgInfo.onlineCount))));
                    }
                }

                @Override
                public void onBangChanged(BangInfo bangInfo, List<GiftInfo> gifts) {
                }

                @Override
                public void onMessagesTrimmed(List<UserMsgInfo> messages, int removed) {
                    if (messages == null) {
                        return;
                    }
                    // The adapter trims removed entries from the head before appending, and the
                    // collapsed preview then shows the newest message.
                    msgAdapter.appendMessages(messages, removed);
                    updateLastMsg();
                    // Scrolls to the end only when the list is open and the user is not scrolling,
                    // with a 500 ms delay; onMessage checks both conditions again when it fires.
                    if (isMsgShowing() && msgRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        handler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM, 500);
                    }

                    // 悬浮礼物栏显示礼物
                    for (UserMsgInfo msg : messages) {
                        // Only broadcast messages that have meta info with the roll barrage style
                        // are handed to the gift bar.
                        if (msg == null || msg.type != UserMsgInfo.BROADCAST_MSG || msg.metaInfo == null) {
                            continue;
                        }
                        if (msg.metaInfo.barrageStyle == UserMsgInfo.MetaInfo.BARRAGE_STYLE_ROLL) {
                            giftBarView.showGift(msg);
                        }
                    }
                }

                @Override
                public void onMessagesAdded(List<UserMsgInfo> messages) {

                }

                @Override
                public void onPointsUpdated(int addedPoints, int userPoints, BangInfo lastBang, BangInfo bang) {

                }
            };
            // The gift bar sits in its own window, laid out for a third of the screen height;
            // onHide removes it and clears the field.
            giftBarView = new FloatingGiftBarView(appContext);
            giftBarParams = giftBarView.createLayoutParams(screenSize.y / 3);
            windowManager.addView(giftBarView, giftBarParams);
        }
        if (!isOnlineWindowShowing()) {
            // Each attach starts collapsed, with neither menu nor message list adding height.
            onlineParams.height = collapsedHeight;
            windowManager.addView(onlineView, onlineParams);
            onlineShowing = true;

            // The current message snapshot is loaded before the listener is registered, so
            // incremental batches append onto a complete list.
            msgAdapter.replaceMessages(RoomMessageManager.getInstance().getMessages());
            RoomMessageManager.getInstance().setListener(onlineListener);
            RoomMessageManager.getInstance().start(AppPreferences.getInstance().getRoomId());
            // Starts the one-second duration ticker; it reposts itself until onHide clears the
            // handler.
            handler.post(timeTicker);
        }
        updateLastMsg();
        updateSideIcon();
        requestRefreshIndicator();
        // Aligns the camera button with the service's camera flag by simulating a tap, which runs
        // the open or close path in buttonClickListener.
        if (ScreenRecorderService.isCameraEnabled() != cameraButton.isSelected()) {
            cameraButton.performClick();
        }

        // A new popularity listener is created and registered on each call, and polling is
        // started; onHide removes the listener held in onlineCountListener.
        onlineCountListener = new ChatMsgManager.PopularityListener() {
            @Override
            public void onPopularityChanged(int popularity) {
                onlineNumsView.setText(appContext.getString(R.string.csrec_current_person_num, NumberFormatUtils.format(String.valueOf(popularity))));

            }
        };
        ChatMsgManager.getInstance().addPopularityListener(onlineCountListener);
        ChatMsgManager.getInstance().startPopularityPoll();
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // After the superclass step, each visible window is moved to the left edge at topOffset.
        super.onOrientationChanged(newOrientation);

        if (isOnlineWindowShowing()) {
            onlineParams.y = topOffset;
            onlineParams.x = 0;
            windowManager.updateViewLayout(onlineView, onlineParams);
            // Recomputes which side icon shows and the side anchor for the new position.
            updateSideIcon();
        }
        if (isFloatWindowShowing()) {
            floatParams.y = topOffset;
            floatParams.x = 0;
            windowManager.updateViewLayout(floatView, floatParams);
        }

        if (giftBarView != null) {
            // The gift bar is disabled while it is re-laid out for the new screen height, then
            // enabled again.
            giftBarView.setGiftEnabled(false);
            giftBarParams = giftBarView.createLayoutParams(screenSize.y / 3);
            windowManager.updateViewLayout(giftBarView, giftBarParams);
            giftBarView.setGiftEnabled(true);
        }

        if (cameraView != null) {
            cameraView.rotateLayout(newOrientation);
        }
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        RoomMessageManager.getInstance().stop();
        RoomMessageManager.getInstance().setListener(null);
    }

    public void resetPositions() {
        // -1 is the starting value of every saved position and size field; the camera fields are
        // passed to the camera view when it is next created.
        cameraX = -1;
        cameraY = -1;
        onlineX = -1;
        onlineY = -1;
        floatX = -1;
        floatY = -1;
        cameraWidth = -1;
        cameraHeight = -1;
    }

    @Override
    public void onHide(boolean finish) {
        // Clears the service reference and, if a camera view exists, saves its geometry before
        // hiding it so the next camera open can reuse it.
        super.onHide(finish);

        autoHide();
        recorderService = null;
        if (cameraView != null) {
            cameraX = cameraView.getPositionX();
            cameraY = cameraView.getPositionY();
            cameraWidth = cameraView.getWidth();
            cameraHeight = cameraView.getHeight();
            LogUtils.info("FloatingCameraView", "get x = " + cameraX + ", y = " + cameraY);
            cameraView.hide();
            cameraView = null;
        }

        // The gift bar's window is removed here, and the field is nulled so a later check sees it
        // as gone.
        if (giftBarView != null) {
            windowManager.removeView(giftBarView);
            giftBarView = null;
        }

        ChatMsgManager.getInstance().removePopularityListener(onlineCountListener);
        // Clears every pending handler message and callback, including the duration ticker and any
        // delayed scroll.
        handler.removeCallbacksAndMessages(null);

        // When finish is false the geometry saved above is discarded right away, so it only
        // survives a hide with finish set.
        if (!finish) {
            resetPositions();
        }
    }

    /**
     * 发送结果到主线程处理
     *
     * @param success : 是否成功
     * @param msg     : 消息体
     */
    public void postResult(boolean success, String msg) {
        // Packs the result as a {Boolean, String} array; the MSG_NOTIFY_MSG branch in onMessage
        // unpacks it in the same order and hands it to handleResult on the handler's thread.
        Message message = handler.obtainMessage(MSG_NOTIFY_MSG);
        message.obj = new Object[]{success, msg};
        message.sendToTarget();
    }

    private void handleResult(boolean success, String msg) {
        if (dragging) {
            return;
        }

        if (!isFloatWindowShowing() && !isOnlineWindowShowing()) {
            return;
        }
    }

    public void autoHide() {
    }

    private void updateIndicatorVisibility() {
        // The side-icon badges are hidden while the menu is open; otherwise they follow the
        // service's pending state, and they are hidden when there is no service.
        if (isMenuShowing()) {
            leftIndicatorView.setVisibility(View.GONE);
            rightIndicatorView.setVisibility(View.GONE);
        } else {
            if (recorderService != null && recorderService.hasPending()) {
                leftIndicatorView.setVisibility(View.VISIBLE);
                rightIndicatorView.setVisibility(View.VISIBLE);
            } else {
                leftIndicatorView.setVisibility(View.GONE);
                rightIndicatorView.setVisibility(View.GONE);
            }
        }
    }

    public void requestRefreshIndicator() {
        // Queues MSG_REFRESH so that refreshApplyIndicator runs from the handler, whatever thread
        // called this.
        handler.obtainMessage(MSG_REFRESH).sendToTarget();
    }

    /**
     * 更新上麦红标
     */
    public void refreshApplyIndicator() {
        // The floating icon takes priority; the panel's side badges are updated only when the icon
        // is not showing.
        if (isFloatWindowShowing()) {
            if (recorderService != null && recorderService.hasPending()) {
                applyIndicatorView.setVisibility(View.VISIBLE);
            } else {
                applyIndicatorView.setVisibility(View.GONE);
            }
        } else if (isOnlineWindowShowing()) {
            updateIndicatorVisibility();
        }
    }

    @Override
    public void onMessage(int what, Object obj) {
        super.onMessage(what, obj);

        if (what == MSG_CHECK_HIDE) {
            // Runs autoHide only when the current time has reached nextHideTime.
            if (System.currentTimeMillis() >= nextHideTime) {
                autoHide();
            }
        } else if (what == MSG_NOTIFY_MSG) {
            Object[] objs = (Object[]) obj;
            handleResult((boolean) objs[0], (String) objs[1]);
        } else if (what == MSG_SCROLL_BOTTOM) {
            // 不在消息展开页禁止滚动
            if (!isMsgShowing()) {
                return;
            }
            if (msgRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return;
            }
            // Scrolls to the last index, e.g. 8 items scroll to position 7; the post lets it run
            // after the pending layout pass.
            final int position = msgAdapter.getItemCount();
            if (position > 0) {
                msgRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        msgRecyclerView.smoothScrollToPosition(position - 1);
                    }
                });
            }
        } else if (what == MSG_REFRESH) {
            refreshApplyIndicator();
        }
    }

    /**
     * Redraws the push duration and reposts itself every 1000 ms;
     * handler.removeCallbacksAndMessages in onHide is what stops it.
     */
    private class LiveTimeTicker implements Runnable {
        @Override
        public void run() {
            liveTimeView.setText(ScreenRecorderService.getPushDurationText());
            handler.postDelayed(this, 1000);
        }
    }

    private boolean isMenuShowing() {
        return menuLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isMsgShowing() {
        return msgLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isMsgShowEnabled() {
        // Before the panel is built, message display counts as enabled.
        if (msgShowButton == null) {
            return true;
        }
        return msgShowButton.isSelected();
    }

    /**
     * 更新最后一条消息的显示
     */
    private void updateLastMsg() {
        // Does nothing while the panel is detached; the preview is redrawn the next time the panel
        // is shown.
        if (!isOnlineWindowShowing()) {
            return;
        }

        requestRefreshIndicator();

        lastMsgView.setTextColor(userNickColor);
        // Three states: display off shows the default text with no arrow; an open list shows the
        // talk prompt with the arrow checked; otherwise the newest message, or the prompt when
        // there is none.
        if (!isMsgShowEnabled()) {
            arrowCheckBox.setVisibility(View.GONE);
            lastMsgView.setText(appContext.getString(R.string.csrec_float_online_default_text));
        } else {
            if (isMsgShowing()) {
                arrowCheckBox.setVisibility(View.VISIBLE);
                arrowCheckBox.setChecked(true);
                lastMsgView.setText(appContext.getString(R.string.csrec_talk));
            } else {
                arrowCheckBox.setVisibility(View.VISIBLE);
                arrowCheckBox.setChecked(false);
                UserMsgInfo msgInfo = msgAdapter.getLastMessage();
                if (msgInfo == null) {
                    lastMsgView.setText(appContext.getString(R.string.csrec_talk));
                } else {
                    bindMsg(lastMsgView, msgInfo);
                }
            }
        }
    }

    private void onMsgPanelOpened() {

    }

    private void refreshMenuButtons() {
        // Menu buttons are synced with the service's privacy and camera flags each time the menu
        // opens.
        updateIndicatorVisibility();
        privacyButton.setSelected(ScreenRecorderService.isPrivacyShowing());
        cameraButton.setSelected(ScreenRecorderService.isCameraEnabled());
    }

    @Override
    public void onClick(View view) {
        if (view == floatView) {
            int[] indices = new int[2];
            // The icon's on-screen position is the starting point for placing the panel so it
            // opens where the icon was.
            floatView.getLocationOnScreen(indices);

            onlineParams.x = indices[0];
            int center = screenSize.x / 2;
            // When a panel starting at the icon would reach past the screen center, it is shifted
            // left so its right edge lines up with the icon's right edge, e.g. screen 1080, icon
            // at 900 with iconOffsetX 60, width 960: 900+480 > 540, so x = 900-960+120 = 60.
            if (onlineParams.x + expandedWidth / 2 > center) {
                onlineParams.x = onlineParams.x - expandedWidth + (edgeOffset + iconOffsetX * 2);
            } else {
                onlineParams.x = onlineParams.x - edgeOffset;
            }
            // Screen coordinates are turned into window coordinates by subtracting topOffset.
            onlineParams.y = indices[1] - topOffset;
            hideFloatWindow();
            showOnlineWindow(appContext);

            // The panel opens with its menu expanded, so a tap on the icon lands straight on the
            // menu.
            onlineParams.height = collapsedHeight + menuHeight;
            menuLayout.setVisibility(View.VISIBLE);

            divider.setVisibility(View.VISIBLE);
            windowManager.updateViewLayout(onlineView, onlineParams);
            refreshMenuButtons();
        } else {
            if (view.getId() == R.id.rl_icon_left || view.getId() == R.id.rl_icon_right) {
                if (!isOnlineWindowShowing()) {
                    return;
                }
                // A tap on a side icon first closes an open message list and takes back window
                // focus.
                if (isMsgShowing()) {
                    msgLayout.setVisibility(View.GONE);
                    onlineParams.flags = FLAGS_NOT_FOCUSABLE;
                }
                if (isMenuShowing()) {
                    // With message display off, closing the menu returns to the floating icon,
                    // placed at the side anchor from updateSideIcon.
                    if (!isMsgShowEnabled()) {
                        unregisterListeners();
                        showFloatWindow(appContext);
                        floatParams.x = sideAnchor.x;
                        floatParams.y = sideAnchor.y;
                        windowManager.updateViewLayout(floatView, floatParams);
                        return;
                    }
                    // Otherwise the menu collapses to the toolbar-only height.
                    onlineParams.height = collapsedHeight;
                    menuLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    windowManager.updateViewLayout(onlineView, onlineParams);
                    updateLastMsg();
                } else {
                    // With the menu closed, the tap opens it and resyncs its buttons.
                    onlineParams.height = collapsedHeight + menuHeight;
                    menuLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    windowManager.updateViewLayout(onlineView, onlineParams);
                    updateLastMsg();
                    refreshMenuButtons();
                }
            } else if (view.getId() == R.id.ll_toolbar) {
                if (!isOnlineWindowShowing()) {
                    return;
                }
                // The toolbar tap toggles the message list, and the menu is always closed first so
                // the two never expand together.
                menuLayout.setVisibility(View.GONE);
                if (msgLayout.getVisibility() != View.VISIBLE) {
                    msgLayout.setVisibility(View.VISIBLE);
                    onlineParams.height = collapsedHeight + msgExpandedHeight;
                    divider.setVisibility(View.VISIBLE);
                    // The window becomes focusable so the edit box can take input, and a scroll to
                    // the newest message is queued.
                    onlineParams.flags = FLAGS_FOCUSABLE;
                    handler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM, 500);
                    onMsgPanelOpened();
                } else {
                    onlineParams.height = collapsedHeight;
                    msgLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    onlineParams.flags = FLAGS_NOT_FOCUSABLE;
                }
                windowManager.updateViewLayout(onlineView, onlineParams);
                updateLastMsg();
            } else if (view.getId() == R.id.btn_send) {
                // The button is throttled before the check, so empty taps are throttled too.
                ClickThrottle.getInstance().disableClick(view);
                String content = msgEditText.getText().toString();
                // Only the trimmed text is checked for emptiness; the content is sent as typed,
                // and the box is cleared only once sending succeeds.
                if (!TextUtils.isEmpty(content.trim())) {
                    ApiClient.getInstance().sendChatMessage(AppPreferences.getInstance().getRoomId(), content, new UploadListener() {
                        @Override
                        public void onSuccess(Object data) {
                            msgEditText.setText("");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            RecordHelper.showCustomToast(appContext, msg);
                        }
                    });
                    // The keyboard is hidden right after the request goes out, without waiting for
                    // the reply.
                    RecordHelper.hideSoftInput(msgEditText);
                } else {
                    RecordHelper.showCustomToast(appContext, appContext.getString(R.string.csrec_reply_comment_not_empty));
                }
            }
        }
    }

    private void updateSideIcon() {
        if (!isOnlineWindowShowing()) {
            return;
        }
        // The side is chosen by which half of the screen the panel's center lies in; the icon and
        // background on that side are used.
        int center = screenSize.x / 2;
        View expandedView;
        if (center > onlineParams.x + expandedWidth / 2) {
            leftIconView.setVisibility(View.VISIBLE);
            rightIconView.setVisibility(View.GONE);
            onlineView.setBackgroundResource(R.drawable.csrec_float_online_window_left_bg);
            expandedView = leftIconView;
        } else {
            leftIconView.setVisibility(View.GONE);
            rightIconView.setVisibility(View.VISIBLE);
            onlineView.setBackgroundResource(R.drawable.csrec_float_online_window_right_bg);
            expandedView = rightIconView;
        }
        if (expandedView != null) {
            int[] indices = new int[2];
            // The visible icon's position, less topOffset, becomes the anchor where the floating
            // icon is placed when the panel collapses back to it.
            expandedView.getLocationOnScreen(indices);
            sideAnchor.x = indices[0];
            sideAnchor.y = indices[1] - topOffset;
            lastSideView = expandedView;
        }
    }

    /**
     * Holds the single text view of a chat row layout.
     */
    static class MsgViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;

        public MsgViewHolder(View itemView) {
            super(itemView);

            contentView = (TextView) itemView.findViewById(R.id.csrec_msg_owner_msg_content);
        }
    }

    /**
     * Keeps the chat rows in arrival order; rows are trimmed from the head and appended at the
     * tail.
     */
    private class MsgAdapter extends RecyclerView.Adapter<MsgViewHolder> {
        private ArrayList<UserMsgInfo> messages = new ArrayList<>();

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public void onBindViewHolder(MsgViewHolder holder, int position) {
            bindMsgViewHolder(holder, position);
        }

        @Override
        public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMsgViewHolder(parent, viewType);
        }

        /**
         * Trims only when 0 < removeCount <= size, e.g. 100 rows, remove 20, add 5: rows 0..19 go,
         * the 5 go in at 80, leaving 85. An empty batch changes nothing, and its trim is skipped
         * too.
         */
        public void appendMessages(List<UserMsgInfo> msgs, int removeCount) {
            if (msgs == null || msgs.size() == 0) {
                return;
            }
            int position = messages.size();
            if (position >= removeCount && removeCount > 0) {
                messages.subList(0, removeCount).clear();
                notifyItemRangeRemoved(0, removeCount);
                position = messages.size();
            }
            messages.addAll(msgs);
            notifyItemRangeInserted(position, msgs.size());
        }

        public void replaceMessages(List<UserMsgInfo> msgs) {
            // The old count is read before clearing so the removal notice covers every row that
            // was there.
            int size = getItemCount();
            messages.clear();
            notifyItemRangeRemoved(0, size);
            if (msgs == null || msgs.size() == 0) {
                return;
            }
            messages.addAll(msgs);
            notifyItemRangeInserted(0, getItemCount());
        }

        private UserMsgInfo getMessage(int position) {
            return messages.get(position);
        }

        public UserMsgInfo getLastMessage() {
            if (messages != null && messages.size() > 0) {
                return messages.get(messages.size() - 1);
            }
            return null;
        }

        /**
         * Every view type inflates the same row layout.
         */
        public MsgViewHolder createMsgViewHolder(ViewGroup parent, int viewType) {
            return new MsgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.csrec_float_chat_room_msg_item, parent, false));
        }

        public void bindMsgViewHolder(MsgViewHolder holder, int position) {
            UserMsgInfo msg = getMessage(position);
            bindMsg(holder.contentView, msg);
        }

        @Override
        public int getItemViewType(int position) {
            // The message type is the view type, so rows of different types are recycled
            // separately even though they share a layout.
            return getMessage(position).type;
        }
    }

    private void bindMsg(TextView textView, UserMsgInfo msg) {
        // Dispatches on the message type to one of the three binders; gift messages first get
        // their content rebuilt.
        if (msg.type == UserMsgInfo.OTHER_COMMON_MSG) {
            bindRichMsg(textView, msg);
            return;
        }

        if (msg.type == UserMsgInfo.MY_COMMON_MSG) {
            bindChatMsg(textView, msg);
            return;
        }

        if (msg.type == UserMsgInfo.GIFT_MSG) {
            // Builds the content as the text plus a space, then the gift icon image, then a combo
            // count only when ucombo is above 0. The result is stored back on the message each
            // time it is bound.
            ArrayList<RichText> contentRichTexts = new ArrayList<>(3);
            RichText contentText = new RichText();
            contentText.text = msg.msgContent + " ";
            contentRichTexts.add(contentText);
            RichText iconText = new RichText();
            iconText.type = RichText.TYPE_IMAGE;
            iconText.imageUrl = msg.metaInfo.giftIconUrl;
            contentRichTexts.add(iconText);
            if (msg.metaInfo.ucombo > 0) {
                RichText comboText = new RichText();
                comboText.type = RichText.TYPE_COUNT;
                comboText.count = msg.metaInfo.ucombo;
                contentRichTexts.add(comboText);
            }
            msg.contentRichTexts = contentRichTexts;
            bindRichMsg(textView, msg);
            return;
        }

        if (msg.type == UserMsgInfo.GIFT_MSG_BROADCAST) {
            bindRichMsg(textView, msg);
            return;
        }

        if (msg.type == UserMsgInfo.SYSTEM_MSG) {
            bindNotice(textView, msg);
        } else if (msg.type == UserMsgInfo.SYSTEM_MSG_LOCAL) {
            bindNotice(textView, msg);
        } else if (msg.type == UserMsgInfo.BROADCAST_MSG) {
            bindNotice(textView, msg);
        }
    }

    private void bindRichMsg(TextView msgTV, UserMsgInfo msg) {
        Preconditions.checkNotNull(msgTV);
        Preconditions.checkNotNull(msg);
        Context context = msgTV.getContext();
        // Other users' messages use the default nickname and content colors at the shared text
        // size.
        int nickColor = context.getResources().getColor(R.color.csrec_fsc_float_msg_default_nickname);
        int msgColor = context.getResources().getColor(R.color.csrec_fsc_float_msg_default_content);
        int textSize = getMsgTextSize();
        msgTV.setTextColor(msgColor);

        SpanBuilder span = new SpanBuilder();
        if (msg.nickRichTexts != null && !msg.nickRichTexts.isEmpty()) {
            RichTextHelper.appendRichTexts(context, span, msg.nickRichTexts, textSize, nickColor, msgTV);
            // The separator takes the color of the first foreground span from the rendered
            // nickname, so it matches the nickname's own color.
            final ForegroundColorSpan[] spans = span.getSpans(0, span.length(), ForegroundColorSpan.class);
            int color = spans[0].getForegroundColor();
            span.appendWithSpan(": ", new ForegroundColorSpan(color));
        } else {
            span.appendWithSpan(msg.userNickName + ": ", new ForegroundColorSpan(nickColor));
        }
        if (msg.contentRichTexts != null && !msg.contentRichTexts.isEmpty()) {
            RichTextHelper.appendRichTexts(context, span, msg.contentRichTexts, textSize, msgColor, msgTV);
        } else {
            span.appendWithSpan(msg.msgContent, new ForegroundColorSpan(msgColor));
        }

        // For these types the finished builder is passed through RecordHelper.clearForegroundSpans
        // before it is shown.
        if (msg.type == UserMsgInfo.SYSTEM_MSG || msg.type == UserMsgInfo.GIFT_MSG_BROADCAST) {
            RecordHelper.clearForegroundSpans(span);
        }
        msgTV.setText(span);
    }

    /* 聊天信息 */
    private void bindChatMsg(TextView msgTV, UserMsgInfo msg) {
        Preconditions.checkNotNull(msgTV);
        Preconditions.checkNotNull(msg);

        Context context = msgTV.getContext();
        int msgColor = context.getResources().getColor(R.color.csrec_float_chat_room_my_msg_color);
        int textSize = getMsgTextSize();

        SpanBuilder span = new SpanBuilder();
        if (msg.contentRichTexts != null && !msg.contentRichTexts.isEmpty()) {
            RichTextHelper.appendRichTexts(context, span, msg.contentRichTexts, textSize, msgColor, msgTV);
        } else {
            span.appendWithSpan(msg.msgContent, new ForegroundColorSpan(msgColor));
        }

        msgTV.setText(span);
    }

    /**
     * Notices show the content without a nickname; local system notices get a leading icon.
     */
    private void bindNotice(TextView msgTV, UserMsgInfo msg) {
        Preconditions.checkNotNull(msgTV);
        Preconditions.checkNotNull(msg);
        Context context = msgTV.getContext();
        int textSize = getMsgTextSize();
        int contentColor = context.getResources().getColor(R.color.csrec_fsc_float_msg_default_content);
        SpanBuilder span = new SpanBuilder();

        // 类型41的消息前加通知图标
        if (msg.type == UserMsgInfo.SYSTEM_MSG_LOCAL) {
            // A new drawable from the constant state gets its own bounds, leaving other users of
            // the same resource unchanged.
            Drawable drawable = appContext.getResources().getDrawable(R.drawable.csrec_icon_living_notifation).getConstantState().newDrawable();
            int widthImg = drawable.getIntrinsicWidth();
            int heightImg = drawable.getIntrinsicHeight();
            // The icon height is textSize + 3 = 14 dp in px, and the width keeps the aspect ratio,
            // e.g. a 40x30 icon at 42 px high is 40*42/30 = 56 px wide; multiplying first avoids
            // integer rounding.
            int fontSize = (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textSize + 3, appContext);
            drawable.setBounds(0, 0, widthImg * fontSize / heightImg, fontSize);
            DrawableSpan dSpan = new DrawableSpan(drawable);
            span.appendWithSpan("", dSpan);
            span.append(" ");
        }
        if (msg.contentRichTexts != null && !msg.contentRichTexts.isEmpty()) {
            RichTextHelper.appendRichTexts(context, span, msg.contentRichTexts, textSize, contentColor, msgTV);
        } else {
            span.appendWithSpan(msg.msgContent, new ForegroundColorSpan(contentColor));
        }

        if (msg.type == UserMsgInfo.SYSTEM_MSG || msg.type == UserMsgInfo.GIFT_MSG_BROADCAST || msg.type == UserMsgInfo.BROADCAST_MSG) {
            RecordHelper.clearForegroundSpans(span);
        }
        msgTV.setText(span);
    }

    /**
     * Fixed size shared by all three binders; bindNotice treats it as dp when scaling its icon.
     */
    private int getMsgTextSize() {
        return 11;
    }

    /**
     * Handles the menu buttons; each branch either acts through the service, posts a bus event, or
     * toggles a button and its service flag.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int vId = view.getId();
            if (vId == R.id.btn_home) {
                if (appContext != null) {
                    // Asks the recorder service, by an action string, to go back to the live
                    // screen.
                    Intent intent = new Intent(appContext, ScreenRecorderService.class);
                    intent.setAction("com.jalvebex.miroro.ACTION_BACK_TO_LIVE");
                    appContext.startService(intent);
                }
            } else if (vId == R.id.btn_msg_show) {
                msgShowButton.setSelected(!msgShowButton.isSelected());
                // The toolbar is clickable only while display is on; the panel touch listener
                // performs a click only on clickable views.
                toolbarLayout.setClickable(msgShowButton.isSelected());
                ScreenRecorderService.setMsgShowEnabled(msgShowButton.isSelected());
                updateLastMsg();
            } else if (vId == R.id.btn_privacy) {
                ClickThrottle.getInstance().disableClick(view);
                // Flips the privacy button and posts the new state as a FlagEvent.
                boolean pubStream = !privacyButton.isSelected();
                privacyButton.setSelected(pubStream);
                EventBus.post(new FlagEvent(pubStream));
            } else if (vId == R.id.btn_camera) {
                if (!cameraButton.isSelected()) {// 开启摄像头
                    // The camera view is created lazily with the saved position and size, which
                    // start at -1 until onHide records them.
                    if (cameraView == null) {
                        cameraView = new FloatingCameraView(appContext);
                        cameraView.setPositionAndSize(cameraX, cameraY, cameraWidth, cameraHeight);
                        cameraView.setCloseListener(cameraStateListener);
                    }
                    // If the camera cannot be shown, a dialog is raised and the view dropped, and
                    // the button stays unselected.
                    if (!cameraView.show()) {
                        DialogWindowUtils.showFloatingDialog(appContext, appContext.getString(R.string.csrec_check_camera_privilege));
                        cameraView = null;
                    } else {// 开启摄像头
                        cameraButton.setSelected(true);
                        ScreenRecorderService.setCameraEnabled(true);
                    }
                } else {// 关闭摄像头
                    cameraButton.setSelected(false);
                    ScreenRecorderService.setCameraEnabled(false);
                    if (cameraView != null) {
                        cameraView.hide();
                        cameraView = null;
                    }
                }
            } else if (vId == R.id.btn_capture) {
                // Simulates a tap on the left side icon, running the same side-icon path as
                // onClick, before the capture request goes to the service.
                leftIconView.performClick();
                if (appContext != null) {
                    Intent intent = new Intent(appContext, ScreenRecorderService.class);
                    intent.setAction("com.jalvebex.miroro.FLOAT_SCREEN_CAPTURE");
                    appContext.startService(intent);
                }
            } else if (vId == R.id.btn_share) {
                // Runs the same side-icon tap before posting a share event that carries the room
                // id.
                leftIconView.performClick();
                if (appContext != null) {
                    ShareEvent event = new ShareEvent(appContext, view);
                    event.type = "1";
                    event.content = String.valueOf(AppPreferences.getInstance().getRoomId());
                    event.orientation = 5;
                    EventBus.post(event);
                }
            }
        }
    };

    private View applyIndicatorView;
    private TextView lastMsgView;
    private TextView liveTimeView;
    private View divider;
    private TextView onlineNumsView;
    private CheckBox arrowCheckBox;

    private LiveTimeTicker timeTicker = new LiveTimeTicker();


    private LinearLayout menuLayout;
    private MultiStateButton msgShowButton;
    /**
     * Runs when the camera view closes itself: the button and the service flag are cleared and the
     * view is released.
     */
    public FloatingCameraView.CloseListener cameraStateListener = new FloatingCameraView.CloseListener() {
        @Override
        public void onClose() {
            if (cameraView != null) {
                cameraButton.setSelected(false);
                ScreenRecorderService.setCameraEnabled(false);
                if (cameraView != null) {
                    cameraView.hide();
                    cameraView = null;
                }
            }
        }
    };
    private MultiStateButton privacyButton;
    private MultiStateButton cameraButton;
    private LinearLayout msgLayout;
    private RecyclerView msgRecyclerView;
    private MsgAdapter msgAdapter;
    private LinearLayout toolbarLayout;
    private EditText msgEditText;
    private int expandedWidth;
    private int collapsedHeight;
    private int menuHeight;
    private int msgExpandedHeight;
    private View leftIconView;
    private View rightIconView;
    private View leftIndicatorView;
    private View rightIndicatorView;
    private int edgeOffset;
    private RoomMessageManager.BangListener onlineListener;
    private ChatMsgManager.PopularityListener onlineCountListener = null;
    private FloatingGiftBarView giftBarView;
    private WindowManager.LayoutParams giftBarParams;
    private ScreenRecorderService recorderService;
    private long nextHideTime;

    private View lastSideView;
    private int lastMsgColor;
    private int userNickColor;
    private int myMsgColor;
    private int broadcastColor;


    public int cameraX = -1;

    public int cameraY = -1;

    public int cameraWidth = -1;

    public int cameraHeight = -1;

    private FloatingCameraView cameraView = null;

    private String defaultTextColor = "#8cadb6";

    private final int autoHideDelay = 5000;// 悬浮icon自动隐藏前的等待时间
    /**
     * Message codes handled in onMessage.
     */
    private final int MSG_CHECK_HIDE = 0x01;
    private final int MSG_NOTIFY_MSG = 0x02;
    private final int MSG_SCROLL_BOTTOM = 0x03;
    private final int MSG_REFRESH = 0x04;

    /**
     * Where the floating icon goes when the panel collapses back to it; updateSideIcon sets it.
     */
    private Point sideAnchor = new Point();

    private Point dragStartPoint = new Point();// Panel position before drag.

    /**
     * Set during any drag move and cleared on release; handleResult returns early while it is set.
     */
    private boolean dragging = false;

    private int touchSlop = 0;

    private long touchDownTime = 0;
    private int touchDownX;
    private int touchDownY;
    /**
     * A press shorter than this, in ms, counts as a click in both touch listeners.
     */
    private final long clickTimeoutMillis = 180;
    /**
     * Drags the panel by the finger's offset from the down point and consumes every event, so
     * clicks are only synthesized on release.
     */
    private View.OnTouchListener panelTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    autoHide();

                    touchDownTime = System.currentTimeMillis();
                    touchDownX = (int) event.getRawX();
                    touchDownY = (int) event.getRawY();

                    // The panel position at touch-down is the base that each move's offset is
                    // added to.
                    dragStartPoint.x = onlineParams.x;
                    dragStartPoint.y = onlineParams.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;

                    if (onlineView == null) {
                        return true;
                    }
                    int dx = (int) (event.getRawX() - touchDownX);
                    int dy = (int) (event.getRawY() - touchDownY);

                    onlineParams.x = dragStartPoint.x + dx;
                    onlineParams.y = dragStartPoint.y + dy;

                    // The position is stored on every move.
                    onlineX = onlineParams.x;
                    onlineY = onlineParams.y;

                    windowManager.updateViewLayout(onlineView, onlineParams);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    // On release the side icon and anchor are recomputed, and a press under 180 ms
                    // performs a click, however far the finger moved.
                    updateSideIcon();

                    if (System.currentTimeMillis() - touchDownTime < clickTimeoutMillis && v.isClickable()) {
                        v.performClick();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Drags the floating icon centered under the finger once it leaves the slop square, then keeps
     * it horizontally on screen when it is released.
     */
    private View.OnTouchListener floatTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    autoHide();

                    touchDownTime = System.currentTimeMillis();
                    touchDownX = (int) event.getRawX();
                    touchDownY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;

                    if (floatView == null) {
                        return true;
                    }
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();

                    // Moves within touchSlop in both axes are ignored, so small jitters during a
                    // tap do not move the icon.
                    if (Math.abs(rawX - touchDownX) < touchSlop && Math.abs(rawY - touchDownY) < touchSlop) {
                        break;
                    }
                    floatParams.x = rawX - iconOffsetX;
                    floatParams.y = rawY - iconOffsetY;
                    windowManager.updateViewLayout(floatView, floatParams);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    // x is held within [0, screen width - icon width], e.g. screen 1080 with a 120
                    // px icon gives a maximum of 960; y is not limited.
                    if (floatParams.x < 0) {
                        floatParams.x = 0;
                    } else if (floatParams.x >= screenSize.x - iconOffsetX * 2) {
                        floatParams.x = screenSize.x - iconOffsetX * 2;
                    }

                    LogUtils.info(TAG, "set x = " + floatParams.x + ", y = " + floatParams.y);
                    floatX = floatParams.x;
                    floatY = floatParams.y;

                    if (floatView != null && floatParams != null) {
                        windowManager.updateViewLayout(floatView, floatParams);
                    }

                    // As with the panel, a press shorter than the click timeout performs the
                    // view's click, which opens the panel.
                    if (System.currentTimeMillis() - touchDownTime < clickTimeoutMillis && v.isClickable()) {
                        v.performClick();
                    }
                    break;
            }
            return true;
        }
    };
}
