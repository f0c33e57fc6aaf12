package com.meldavel.drarero.live.player;

import java.util.concurrent.Callable;

import release.AppHarness;

/** Lets the app run (AppHarness.idle) until a condition holds, for at most about 30 s of looper time. */
public final class Until {
    private Until() {
    }

    public static boolean done(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 60; i++) {
                if (condition.call()) {
                    return true;
                }
                AppHarness.idle(500);
            }
            return condition.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
