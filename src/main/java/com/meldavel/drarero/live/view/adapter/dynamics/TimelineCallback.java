/*
 * Declares three host callbacks: refresh, a change of empty state that returns a boolean, and
 * clear.
 */
package com.meldavel.drarero.live.view.adapter.dynamics;

public interface TimelineCallback {

    void onRefresh();

    boolean onStateChanged(boolean empty);

    void onClear();
}
