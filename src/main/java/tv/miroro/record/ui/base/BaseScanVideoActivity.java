package tv.miroro.record.ui.base;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.db.UploadDbHelper;

/**
 * Lets the user pick a video from the gallery and hands it on as a NoPubVideoInfo. Failure codes
 * for onVideoSelectFailed: 1 nothing picked, 2 file not found, 3 already in the upload queue,
 * 5 not an mp4 video.
 */
public abstract class BaseScanVideoActivity extends BaseAppCompatActivity {
    public static final int ERROR_CANCELLED = 1;
    public static final int ERROR_NOT_FOUND = 2;
    public static final int ERROR_ALREADY_ADDED = 3;
    public static final int ERROR_NOT_SUPPORTED = 5;
    private static final int REQUEST_PICK_VIDEO = 0x5ca;

    protected abstract void onVideoSelected(NoPubVideoInfo videoInfo);

    protected abstract void onVideoSelectFailed(int error);

    protected void launchVideoChooser() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_VIDEO) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            onVideoSelectFailed(ERROR_CANCELLED);
            return;
        }
        NoPubVideoInfo info = queryVideo(data.getData());
        if (info == null || info.mVideoFilePath == null || !new File(info.mVideoFilePath).exists()) {
            onVideoSelectFailed(ERROR_NOT_FOUND);
        } else if (!info.mVideoFilePath.toLowerCase().endsWith(".mp4")) {
            onVideoSelectFailed(ERROR_NOT_SUPPORTED);
        } else if (isQueued(info.mVideoFilePath)) {
            onVideoSelectFailed(ERROR_ALREADY_ADDED);
        } else {
            onVideoSelected(info);
        }
    }

    private NoPubVideoInfo queryVideo(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            NoPubVideoInfo info = new NoPubVideoInfo();
            info.mVideoFilePath = uri.getPath();
            info.mVideoSize = new File(uri.getPath()).length();
            info.mVideoName = new File(uri.getPath()).getName();
            return info;
        }
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            NoPubVideoInfo info = new NoPubVideoInfo();
            info.mVideoFilePath = cursor.getString(0);
            info.mVideoSize = cursor.getLong(1);
            info.mVideoDuration = cursor.getLong(2);
            info.mVideoName = cursor.getString(3);
            return info;
        } finally {
            cursor.close();
        }
    }

    private boolean isQueued(String path) {
        SQLiteDatabase db = new UploadDbHelper(this).getReadableDatabase();
        Cursor cursor = db.query(UploadDbHelper.TABLE_UPLOAD, new String[]{UploadDbHelper.COLUMN_ID},
                UploadDbHelper.COLUMN_FILE_PATH + "=?", new String[]{path}, null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
            db.close();
        }
    }
}
