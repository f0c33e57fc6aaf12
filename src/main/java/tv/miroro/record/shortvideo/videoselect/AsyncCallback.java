/*
 * Declares the lifecycle hooks that WeakCallbackTask forwards an AsyncTask's callbacks to.
 * doInBackground also receives the running task itself.
 */
package tv.miroro.record.shortvideo.videoselect;

import android.os.AsyncTask;

public interface AsyncCallback<Params, Progress, Result> {
    void onPreExecute();

    Result doInBackground(AsyncTask<Params, Progress, Result> task, Params... params);

    void onPostExecute(Result result);

    void onProgressUpdate(Progress... values);

    void onCancelled();

    void onCancelledResult(Result result);
}
