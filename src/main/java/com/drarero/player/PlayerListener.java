package com.drarero.player;

/**
 * Player events, delivered on the main thread. onPlaying reports the first rendered frame.
 */
public interface PlayerListener {
    void onPrepared();

    void onVideoSizeChanged();

    void onCompletion();

    void onBufferingStart();

    void onBufferingUpdate(int percent);

    void onBufferingEnd();

    void onPaused();

    void onStopped();

    void onReset();

    void onDestroyed();

    void onPlaying();

    void onError(int err);

    /**
     * Sent at once when the player stalls, before the delayed onBufferingStart.
     */
    default void onBufferingDetected() {
    }
}
