/*
 * Pulls a set number of evenly spaced frames from a video on an AsyncTask and passes each one,
 * optionally downscaled, to a FrameListener on the UI thread. extractFrames builds and starts the
 * task, whose background step reads frames through a MediaMetadataRetriever kept in a field.
 * cancel shares that field: it stops the task and releases the retriever, after which the
 * background loop gets no more frames.
 */
package tv.miroro.record.shortvideo.videoedit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class ThumbnailExtractor {
    AsyncTask<Void, Bitmap, Void> task;
    private MediaMetadataRetriever retriever;

    /**
     * Gets thumbnails of the frames of the video based on the given parameters.
     */
    public void extractFrames(Context context, final Uri uri, final int num, final long startUs, final long endUs,
                              final int maxSize, final FrameListener listener, final boolean scale) {
        // Weak so the queued or running task does not keep the context reachable.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        task = new AsyncTask<Void, Bitmap, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return extractInBackground(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                finishExtraction(result);
            }

            @Override
            protected void onProgressUpdate(Bitmap... values) {
                deliverFrame(values);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected void finishExtraction(Void result) {
                super.onPostExecute(result);
            }

            // Runs on the UI thread through onProgressUpdate; publishProgress passes a single
            // bitmap, so values[0] is the frame.
            protected void deliverFrame(Bitmap... values) {
                super.onProgressUpdate(values);
                Bitmap bitmap = values[0];
                listener.onFrame(bitmap);
            }

            protected Void extractInBackground(Void... params) {
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(contextRef.get(), uri);

                    long diff = endUs - startUs;
                    // Spreads num positions evenly with both ends included: start 0, end 4000, num
                    // 5 gives step 1000 and positions 0, 1000, 2000, 3000, 4000. num 1 gives step
                    // 0 and one frame at the start; num 0 or less yields none.
                    long step = num > 1 ? diff / (num - 1) : 0;
                    for (long i = 0, us = startUs; i < num; i++, us += step) {
                        // Each position is multiplied by 1000 before reaching getFrameAtTime,
                        // which takes microseconds, so positions are in effect milliseconds;
                        // OPTION_CLOSEST_SYNC returns the nearest sync frame, not the exact time.
                        // The null check lets cancel, which clears the field, end further reads.
                        Bitmap bitmap = retriever != null ? retriever.getFrameAtTime(us * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC) : null;
                        if (scale && bitmap != null) {
                            try {
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                if (width > maxSize || height > maxSize) {
                                    // Forces the height to maxSize and keeps the aspect ratio in
                                    // integer math: 1920x1080 with maxSize 200 becomes 355x200.
                                    // Height is the bound even when width was the larger side.
                                    bitmap = Bitmap.createScaledBitmap(bitmap, width * maxSize / height,
                                            maxSize, false);
                                }
                            } catch (IllegalArgumentException e) {
                                // Width or height are wrong. Continue to using
                                // original bitmap.
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                        if (bitmap != null) {
                            publishProgress(bitmap);
                        }
                    }
                    if (retriever != null) {
                        retriever.release();
                        retriever = null;
                    }
                } catch (Exception e) {
                }
                return null;
            }
        };
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
        // The shared retriever is released and cleared only once the task reports cancelled; the
        // background loop's null check then stops reading.
        if (task != null && task.isCancelled()) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                retriever = null;
            }

            task = null;
        }
    }

    /**
     * Called with each extracted frame.
     */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }
}
