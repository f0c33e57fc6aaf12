/*
 * Wraps an AsyncTask around an AsyncCallback held only through a WeakReference and forwards each
 * lifecycle step to it. Every forward first checks whether the callback still exists. If the
 * callback has been collected, each step does nothing, and doInBackground returns null. Callers
 * must keep their own strong reference to the callback for as long as they want it to run.
 */
package tv.miroro.record.shortvideo.videoselect;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/** 使用弱引用的异步任务类，需要配合回调函数接口使用 */
public class WeakCallbackTask<Params, Progress, Result, T extends AsyncCallback<Params, Progress, Result>>
        extends AsyncTask<Params, Progress, Result> {
    /**
     * The only reference the task keeps to the callback, so it alone does not keep the callback
     * alive.
     */
    private WeakReference<T> callbackRef;

    /**
     * Private, so no task can be built without a callback. Otherwise callbackRef would stay null
     * and every step would fail.
     */
    @SuppressWarnings("unused") private WeakCallbackTask() {
    }

    public WeakCallbackTask(T callback) {
        callbackRef = new WeakReference<T>(callback);
    }

    @Override
    protected Result doInBackground(Params... params) {
        AsyncCallback<Params, Progress, Result> callback = callbackRef.get();
        // A callback collected before the background step yields a null result. onPostExecute then
        // finds no callback either and does nothing.
        if (callback == null) {
            return null;
        }
        return callback.doInBackground(this, params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AsyncCallback<Params, Progress, Result> callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onPreExecute();
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        AsyncCallback<Params, Progress, Result> callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Progress[] values) {
        super.onProgressUpdate(values);
        AsyncCallback<Params, Progress, Result> callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onProgressUpdate(values);
    }

    /**
     * Skips super on purpose. AsyncTask's default onCancelled(Result) calls onCancelled(), so
     * calling it here would deliver callback.onCancelled twice.
     */
    @Override protected void onCancelled(Result result) {
        AsyncCallback<Params, Progress, Result> callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onCancelled();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        AsyncCallback<Params, Progress, Result> callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        callback.onCancelled();
    }
}
