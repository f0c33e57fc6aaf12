/*
 * Callbacks for the four recording lifecycle changes: start, stop, pause and resume.
 */
package com.jalvebex.miroro.record;

public interface RecorderListener {
    void onStart();

    void onStop();

    void onPause();

    void onResume();
}
