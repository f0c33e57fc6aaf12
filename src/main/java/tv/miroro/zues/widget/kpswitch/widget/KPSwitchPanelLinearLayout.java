package tv.miroro.zues.widget.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 表情等面板的容器，高度跟随软键盘高度，切换时不跳动
 */
public class KPSwitchPanelLinearLayout extends LinearLayout {

    public KPSwitchPanelLinearLayout(Context context) {
        super(context);
    }

    public KPSwitchPanelLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 面板高度设为 panelHeight（像素，通常为软键盘高度）
     */
    public void refreshHeight(int panelHeight) {
        if (panelHeight <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height != panelHeight) {
            lp.height = panelHeight;
            requestLayout();
        }
    }
}
