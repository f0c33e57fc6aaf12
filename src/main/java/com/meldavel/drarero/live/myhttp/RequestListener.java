/*
 * Callbacks a request reports to: start, integer progress, an error code with message, and finish.
 */
package com.meldavel.drarero.live.myhttp;

public interface RequestListener
{
    public abstract void onStart();

    public abstract void onProgress(int progress);

    public abstract void onError(int errorCode, String errorMessage);

    public abstract void onFinish();
}
