package com.jalvebex.miroro.record.video.capture;

import android.view.Surface;

import com.jalvebex.miroro.record.video.VideoWorker;

/**
 * Feeds frames into the encoder's input surface. VideoWorker calls all three on its own thread:
 * start once the encoder exists, onFrame before every drain (with the last drained timestamp in
 * nanoseconds, eos on the final pass), release before the encoder is freed.
 */
public interface CaptureCallback2 {
    void start(VideoWorker.VideoConfig config, Surface surface) throws Exception;

    void onFrame(boolean eos, long ptsNs);

    void release();
}
