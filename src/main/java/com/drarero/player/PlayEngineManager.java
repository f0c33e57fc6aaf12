/*
 * Lazily creates one shared manager that owns a single PlayEngine as its AbstractPlayer. destroy
 * resets that engine, which releases its player asynchronously, then drops the manager so the next
 * getInstance builds a fresh one.
 */
package com.drarero.player;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PlayEngineManager {
    private final String tag = "PlayEngineMgr";
    private AbstractPlayer engine = null;
    private static PlayEngineManager instance;

    public PlayEngineManager() {
        IjkMediaPlayer.native_profileEnd();

        engine = new PlayEngine();
    }

    public static PlayEngineManager getInstance() {
        if (instance == null) {
            instance = new PlayEngineManager();
        }
        return instance;
    }

    public AbstractPlayer getEngine() {
        return engine;
    }

    /**
     * Both construction and release call IjkMediaPlayer.native_profileEnd.
     */
    private void releaseEngine() {
        if (engine != null) {
            engine.reset();
            engine = null;
        }
        IjkMediaPlayer.native_profileEnd();

    }

    public static void destroy() {
        if (instance != null) {
            instance.releaseEngine();
            instance = null;
        }
    }
}
