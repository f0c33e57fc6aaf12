/*
 * Callbacks for player state changes, playback completion, and QoS events that carry a
 * VersionInfo.
 */
package com.meldavel.drarero.live.toolkit.update;

public interface PlayerListener {
    void onStateChanged(int playState);

    void onComplete();

    void onQosEvent(int type, VersionInfo result);
}
