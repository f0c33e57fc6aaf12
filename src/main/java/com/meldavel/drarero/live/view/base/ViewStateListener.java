/*
 * Interface for views that switch to a numbered state or their content.
 */
package com.meldavel.drarero.live.view.base;

/**
 * @description view 跟状态相关的接口
 */
public interface ViewStateListener {
    void showState(int state);
    void showContent();
}
