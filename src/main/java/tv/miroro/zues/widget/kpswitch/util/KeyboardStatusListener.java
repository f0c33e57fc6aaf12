package tv.miroro.zues.widget.kpswitch.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import tv.miroro.zues.widget.kpswitch.widget.KPSwitchPanelLinearLayout;

/**
 * 根据窗口可见区域的变化判断软键盘是否弹出；弹出时把面板高度设成键盘高度
 */
public class KeyboardStatusListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View contentView;
    private final KPSwitchPanelLinearLayout panel;
    private final KeyboardUtils.OnKeyboardShowingListener listener;
    private final boolean fullScreen;
    private final Rect frame = new Rect();
    private boolean keyboardShowing;
    private int maxHeight;

    KeyboardStatusListener(Activity activity, KPSwitchPanelLinearLayout panel,
                           KeyboardUtils.OnKeyboardShowingListener listener, boolean fullScreen) {
        this.contentView = activity.findViewById(android.R.id.content);
        this.panel = panel;
        this.listener = listener;
        this.fullScreen = fullScreen;
    }

    View getContentView() {
        return contentView;
    }

    @Override
    public void onGlobalLayout() {
        View root = contentView.getRootView();
        root.getWindowVisibleDisplayFrame(frame);
        int visibleHeight = frame.height();
        maxHeight = Math.max(maxHeight, fullScreen ? root.getHeight() : frame.bottom);
        int keyboardHeight = maxHeight - frame.bottom;
        boolean showing = visibleHeight > 0 && keyboardHeight > root.getHeight() / 5;
        if (showing && panel != null) {
            panel.refreshHeight(keyboardHeight);
        }
        if (showing != keyboardShowing) {
            keyboardShowing = showing;
            if (listener != null) {
                listener.onKeyboardShowing(showing);
            }
        }
    }
}
