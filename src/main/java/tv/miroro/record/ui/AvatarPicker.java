package tv.miroro.record.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.util.LinkedList;

import tv.miroro.record.R;
import tv.miroro.record.network.UploadRecordManager;
import tv.miroro.record.network.UploadTask;

/**
 * Picks a picture from the gallery and uploads it to OSS under the given path. The result listener
 * gets CODE_UPLOADED with the picture's URL, or an error code with its message.
 */
public class AvatarPicker implements UploadTask.UploadListener {
    public static final int REQUEST_PICK_PICTURE = 0x1a7;
    public static final int CODE_UPLOADED = 17;

    public interface ResultListener<T> {
        void onResult(int code, T result);
    }

    private final Activity activity;
    private final ResultListener<String> listener;
    private boolean crop;
    private String path = "";
    private int type;

    private AvatarPicker(Activity activity, ResultListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Opens the gallery; the choice comes back to the activity's onActivityResult.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    public static AvatarPicker create(Activity activity, ResultListener<String> listener) {
        return new AvatarPicker(activity, listener);
    }

    public AvatarPicker setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    /**
     * The OSS key prefix the picture is stored under, ending with "/".
     */
    public AvatarPicker setPath(String path) {
        this.path = path;
        return this;
    }

    public AvatarPicker setType(int type) {
        this.type = type;
        return this;
    }

    public AvatarPicker onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return this;
        }
        String file = resolvePath(data.getData());
        if (file == null) {
            listener.onResult(-1, activity.getString(R.string.csrec_file_error));
            return this;
        }
        String key = path + System.currentTimeMillis() + ".jpg";
        UploadTask task = new UploadTask.Builder().putFilePath(key, file).setListener(this).build(activity);
        if (!UploadRecordManager.getInstance().upload(task, null)) {
            listener.onResult(-1, activity.getString(R.string.csrec_str_upload_queue_full));
        }
        return this;
    }

    private String resolvePath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onNetworkLost(String key) {
    }

    @Override
    public void onSuccess(UploadTask task, String key, String url, JSONObject result) {
        listener.onResult(CODE_UPLOADED, url);
    }

    @Override
    public void onError(UploadTask task, String key, int errorCode, String errorInfo, LinkedList<String> pending, LinkedList<String> completed) {
        listener.onResult(errorCode, errorInfo);
    }

    @Override
    public void onComplete(UploadTask task, LinkedList<String> pending, LinkedList<String> completed) {
    }

    @Override
    public void onProgress(UploadTask task, String key, double percent) {
    }
}
