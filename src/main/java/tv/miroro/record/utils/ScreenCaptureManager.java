/*
 * Keeps one app-wide MediaProjection for screen capture. The caller launches the Intent from
 * createCaptureIntent and hands the returned result code and data to startProjection. The
 * projection is then read through getMediaProjection while isCapturing is true, and stopProjection
 * stops it and clears the field.
 */
package tv.miroro.record.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

public class ScreenCaptureManager {
    public static final int REQUEST_CODE = 17;

    private static ScreenCaptureManager INSTANCE = new ScreenCaptureManager();
    private MediaProjection mediaProjection = null;

    private ScreenCaptureManager() {
    }

    public static ScreenCaptureManager getInstance() {
        return INSTANCE;
    }

    public boolean isCapturing() {
        return mediaProjection != null;
    }

    @TargetApi(21)
    public void startProjection(final Context context, final int resultCode, final Intent intent) {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // getMediaProjection yields null when the user declined, which leaves isCapturing false.
        mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, intent);
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    @TargetApi(21)
    public void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
            // Cleared after stopping, so isCapturing reports false and a second call does nothing.
            mediaProjection = null;
        }
    }

    @TargetApi(21)
    public static Intent createCaptureIntent(final Context context) {
        if (context == null) {
            return null;
        }

        return ((MediaProjectionManager) context
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
    }
}
