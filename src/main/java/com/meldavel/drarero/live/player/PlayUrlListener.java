/*
 * Callback that takes a PlayUrl; PlayUrlDispatcher forwards each of its calls to one
 * implementation.
 */
package com.meldavel.drarero.live.player;

import com.meldavel.drarero.live.constants.PlayUrl;

public interface PlayUrlListener {
    void onPlayUrl(PlayUrl playUrl);
}
