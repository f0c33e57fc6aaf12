/*
 * Process-wide singleton that forwards each onPlayUrl call to the listener last passed to
 * setListener. With no listener set, or after setting null, calls are dropped.
 */
package com.meldavel.drarero.live.player;

import com.meldavel.drarero.live.constants.PlayUrl;

public class PlayUrlDispatcher implements PlayUrlListener{
    private static PlayUrlDispatcher INSTANCE = new PlayUrlDispatcher();
    private PlayUrlListener listener;

    public static PlayUrlDispatcher getInstance() {
        return INSTANCE;
    }

    public void setListener(PlayUrlListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPlayUrl(PlayUrl playUrl) {
        if(listener != null){
            listener.onPlayUrl(playUrl);
        }
    }
}
