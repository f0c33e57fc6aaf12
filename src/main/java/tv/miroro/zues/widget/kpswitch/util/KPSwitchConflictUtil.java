package tv.miroro.zues.widget.kpswitch.util;

import android.view.View;

/**
 * 面板与软键盘的切换：点切换按钮时，面板显示则收起面板、弹出键盘，否则收起键盘、显示面板
 */
public class KPSwitchConflictUtil {

    public interface SwitchClickListener {
        /**
         * @param switchToPanel true 表示切到了面板
         */
        void onClickSwitch(boolean switchToPanel);
    }

    public static void attach(final View panelLayout, View switchButton, final View focusView,
                              final SwitchClickListener listener) {
        if (switchButton == null) {
            return;
        }
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean switchToPanel = panelLayout.getVisibility() != View.VISIBLE;
                if (switchToPanel) {
                    KeyboardUtils.hideKeyboard(focusView);
                    panelLayout.setVisibility(View.VISIBLE);
                } else {
                    panelLayout.setVisibility(View.GONE);
                    KeyboardUtils.showKeyboard(focusView);
                }
                if (listener != null) {
                    listener.onClickSwitch(switchToPanel);
                }
            }
        });
    }
}
