package tv.miroro.zues.widget.kpswitch.util;

/**
 * 带面板的界面（Activity）告知状态栏是否透明
 */
public interface PanelStateHost {
    boolean isStatusBarTranslucent();
}
