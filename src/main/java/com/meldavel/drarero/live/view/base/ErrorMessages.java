package com.meldavel.drarero.live.view.base;

import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.utils.ScreenUtils;

/**
 * Maps a request error code to the view state shown for it (the numbers of showViewState(int) and
 * EmptyLoadingView.setState): -100 or no network gives 3, 401 gives 5, anything else 4.
 */
public final class ErrorMessages {
    /** Code the screens pass when they know the device is offline. */
    public static final int CODE_NO_NETWORK = -100;

    private ErrorMessages() {
    }

    public static int getStateForError(int errorCode) {
        if (errorCode == CODE_NO_NETWORK || !ScreenUtils.isNetworkAvailable()) {
            return EmptyLoadingView.STATE_NO_NETWORK;
        }
        if (errorCode == 401) {
            return EmptyLoadingView.STATE_NOT_LOGGED_IN;
        }
        return EmptyLoadingView.STATE_ERROR;
    }
}
