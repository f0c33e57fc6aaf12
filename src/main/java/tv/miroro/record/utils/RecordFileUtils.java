/*
 * Builds and prepares the on-device paths that recordings, screenshots, clips and thumbnails are
 * written to, all resolved against one folder on external storage. Loading the class creates the
 * folders, so a path handed out by the methods below has a parent directory unless creating it
 * failed. The remaining helpers copy a file byte by byte, pass a finished file to MediaScanHelper
 * for indexing, and turn a content Uri back into a file path through the media store.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every directory lives under jalvebex/chushoulu on external storage; RECORD_SUBDIR alone is
 * relative, not absolute.
 */
public class RecordFileUtils {
    public static final String RECORD_SUBDIR = "jalvebex/chushoulu/record";
    /**
     * Resolved once at class load from Environment.getExternalStorageDirectory(), so this path and
     * the absolute paths built from it stay fixed for the life of the process.
     */
    public static final String ROOT_DIR =
            new File(Environment.getExternalStorageDirectory(), "jalvebex/chushoulu")
                    .getAbsolutePath();
    public static final String THUMBNAIL_DIR =
            new File(ROOT_DIR, ".thumbnail").getAbsolutePath();
    public static final String CLIP_VIDEO_DIR =
            new File(ROOT_DIR, "clip_video").getAbsolutePath();
    public static final String ONLINE_RECORD_DIR =
            new File(ROOT_DIR, "online_record").getAbsolutePath();

    static {
        // Order matters: mkdirs on the thumbnail folder also creates ROOT_DIR, and the two mkdir
        // calls after it only succeed once that parent exists. Results are not checked, so if
        // storage can't be written the folders are simply missing.
        new File(THUMBNAIL_DIR).mkdirs();
        new File(CLIP_VIDEO_DIR).mkdir();
        new File(ONLINE_RECORD_DIR).mkdir();
    }

    public static File getRootFile(String name) {
        return new File(ROOT_DIR, name);
    }

    public static String createScreenshotPath() {
        // The name carries the time only to the second, in the default time zone, so two calls
        // within the same second return the same path.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String date = new String(sDateFormat.format(new Date(System.currentTimeMillis())));
        String path = ONLINE_RECORD_DIR + "/MiroRoRec_ScreenShot_" + date + ".png";
        return path;
    }

    public static String createScreenRecordPath() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String date = new String(sDateFormat.format(new Date(System.currentTimeMillis())));

        String path = ONLINE_RECORD_DIR + "/MiroRoRec_ScreenRec_" + date + ".mp4";
        return path;
    }

    /**
     * Null names do nothing. An existing destination is deleted before copying; errors go to
     * ThrowableExtension.printStackTrace and are not rethrown, so a failed copy can leave no
     * destination or a partial one.
     */
    public static void copyFile(String srcFileName, String desFileName) {
        if (srcFileName == null || desFileName == null) {
            return;
        }

        final File srcFile = new File(srcFileName);
        final File desFile = new File(desFileName);

        if (desFile.exists()) {
            desFile.delete();
        }

        try {
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = new FileOutputStream(desFile);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fis.close();
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    public static void scanMediaFile(Context context, String path, String desType) {
        MediaScanHelper.ScanItem si = new MediaScanHelper.ScanItem(path, desType);

        // Passes the application context rather than the caller's context, so a short-lived
        // activity is not what the scanner receives.
        MediaScanHelper.getInstance().scan(context.getApplicationContext(), si);
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Asks only for the MediaStore DATA column and reads it from the first row; the
            // finally block closes the cursor even when the column lookup throws.
            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
