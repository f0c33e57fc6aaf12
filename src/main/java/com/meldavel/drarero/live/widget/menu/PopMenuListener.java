package com.meldavel.drarero.live.widget.menu;

/**
 * Callbacks fired when a pop-up menu starts showing and when it starts hiding.
 */
public interface PopMenuListener {
    void onMenuShow();

    void onMenuHide();
}
