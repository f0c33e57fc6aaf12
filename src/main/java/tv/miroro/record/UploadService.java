/*
 * Keeps a queue of recorded videos to upload, stored in an SQLite table and mirrored in two maps
 * keyed by the storage upload key: one holding NoPubVideoInfo records and one holding UploadTask
 * objects. On create it rebuilds both maps from the table and restarts entries left uploading or
 * finished, while new entries arrive through a start intent and are inserted into the table first.
 * startNextUpload does nothing while any entry is uploading; otherwise it starts the named entry
 * or the first waiting one. An upload may send a thumbnail first, then the video file, and then
 * the key is registered through ApiClient, after which the entry is deleted and the next one
 * starts. Status changes are reported to one weakly held listener, which a client sets after
 * binding through UploadBinder.
 */
package tv.miroro.record;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.db.UploadDbHelper;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadRecordManager;
import tv.miroro.record.network.UploadTask;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.AppUtils;
import tv.miroro.record.utils.RecordLabels;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.utils.ScreenUtils;

/**
 * Receives the callbacks of every video task it builds, because those builders call
 * setListener(this); thumbnail tasks use their own anonymous listener instead.
 */
public class UploadService extends Service implements UploadTask.UploadListener {
    private final String TAG = "UploadService";
    private Context context;
    /**
     * Every key is put into uploadTasks and videoInfos together, and loadUploadTasks pairs the two
     * maps by index position.
     */
    private ArrayMap<String, UploadTask> uploadTasks = new ArrayMap<String, UploadTask>();
    private ArrayMap<String, NoPubVideoInfo> videoInfos = new ArrayMap<String, NoPubVideoInfo>();
    /**
     * Maps a video's upload key to the storage key of its thumbnail; onComplete reads it to pass
     * the thumbnail along when registering the video.
     */
    private ArrayMap<String, String> thumbnailUrls = new ArrayMap<String, String>();
    private UploadDbHelper database = null;
    /**
     * Held weakly so a bound client is not kept reachable by the service; each notification checks
     * both the reference and its target for null.
     */
    private WeakReference<UploadListener> listener = null;
    private final String videoKeyPrefix = "jellyfish/game/video/";
    /**
     * Thumbnail keys live under the video prefix, followed by the uid and a .png name.
     */
    private final String screenshotKeyPrefix = videoKeyPrefix + "screenshot/mobile/";

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper and context must be set before loadUploadTasks, which opens the database and
        // builds tasks with context.
        database = new UploadDbHelper(getApplicationContext());
        context = this;
        loadUploadTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the in-memory maps are cleared; table rows remain, so the queue is rebuilt on the
        // next create.
        uploadTasks.clear();
        videoInfos.clear();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // Only this action is handled; any other intent falls through to the stop check
                // below.
                if (action.equals("com.jalvebex.miroro.lu.action.upload_insert")) {
                    insertVideo(intent.getExtras());
                }
            }
        }

        // Stops when nothing is queued, for example when the table was empty and the insert failed
        // or was refused as a duplicate.
        if (uploadTasks == null || uploadTasks.size() == 0) {
            stopSelf();
        }
        return ret;
    }

    /**
     * Hands out clone() results under the same keys rather than the live records that the
     * callbacks keep updating.
     */
    public ArrayMap<String, NoPubVideoInfo> getVideoInfos() {
        int size = videoInfos.size();
        ArrayMap<String, NoPubVideoInfo> infos = new ArrayMap<String, NoPubVideoInfo>(size);
        for (int i = 0; i < size; i++) {
            infos.put(videoInfos.keyAt(i), videoInfos.valueAt(i).clone());
        }
        return infos;
    }

    /**
     * 暂停指定任务，并开始队列中的下一个任务。
     */
    public void pauseUpload(String key) {
        // The order is cancel, mark paused, notify, then startNextUpload; because this entry is no
        // longer uploading, the uploading check in startNextUpload does not stop the first waiting
        // entry from starting.
        if (TextUtils.isEmpty(key) || !videoInfos.containsKey(key)) {
            return;
        }
        final NoPubVideoInfo videoInfo = videoInfos.get(key);
        UploadTask task = uploadTasks.get(key);
        task.cancel();
        // 1: 暂停
        videoInfo.mStatus = NoPubVideoInfo.UPLOAD_STATUS_PAUSE;
        if (listener != null) {
            UploadListener uploadListener = listener.get();
            if (uploadListener != null) {
                uploadListener.onUploadPaused(key);
            }
        }
        startNextUpload();
    }

    /**
     * Removes the entry from both maps, cancels its task and deletes its table row by id.
     * isComplete is only forwarded to the listener; the success path of onComplete passes true.
     */
    public void deleteVideo(String key, boolean isComplete) {
        if (TextUtils.isEmpty(key) || !videoInfos.containsKey(key)) {
            return;
        }
        NoPubVideoInfo videoInfo = videoInfos.remove(key);
        UploadTask task = uploadTasks.remove(key);
        task.cancel();
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete("Upload_Table", BaseColumns._ID + "=" + videoInfo.id, null);
        db.close();
        if (listener != null) {
            UploadListener uploadListener = listener.get();
            if (uploadListener != null) {
                uploadListener.onTaskRemoved(key, isComplete);
            }
        }
        startNextUpload();
    }

    public void resumeUpload(String key) {
        if (TextUtils.isEmpty(key) || !videoInfos.containsKey(key)) {
            return;
        }
        // Without a network the entry keeps its current status and the listener hears nothing.
        if (!ScreenUtils.isNetworkAvailable()) {
            return;
        }
        final NoPubVideoInfo videoInfo = videoInfos.get(key);
        // 4: 上传中
        videoInfo.mStatus = NoPubVideoInfo.UPLOAD_STATUS_UPLOADING;
        UploadTask task = uploadTasks.get(key);
        // Started directly instead of through startNextUpload, so another entry that is already
        // uploading does not block this one; onUploadStarted is sent after the hand-off.
        startUploadTask(key, videoInfo, task);
        if (listener != null) {
            UploadListener uploadListener = listener.get();
            if (uploadListener == null) {
                return;
            }
            uploadListener.onUploadStarted(key);
        }
    }

    // 有缩略图时先上传缩略图，成功后再上传视频
    private void startUploadTask(final String key, final NoPubVideoInfo videoInfo, final UploadTask task) {
        // When there is no thumbnail path, or the file is missing, the video task is handed to
        // UploadRecordManager at once.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(videoInfo.mThumbnailPath)) {
            File file = new File(videoInfo.mThumbnailPath);
            if (file.exists()) {
                UploadTask.Builder builder = new UploadTask.Builder(5);
                // Example: for key ".../U/1700.mp4", start points just past the last slash and
                // length is the index of the last dot, so the substring is "1700" and the
                // thumbnail key ends in "U/1700.png".
                int start = key.lastIndexOf("/") + 1;
                int length = key.lastIndexOf(".");
                final String thumbUploadKey = screenshotKeyPrefix + AppPreferences.getInstance().getUid() + "/" + key.substring(start, length) + ".png";
                builder.putFilePath(thumbUploadKey, videoInfo.mThumbnailPath);
                // Stored before the upload so that onComplete has a thumbnail key; it is replaced
                // with finishedTask.getKey() when the thumbnail finishes with a non-empty key.
                thumbnailUrls.put(key, thumbUploadKey);
                // The video task is started only from this listener, after the thumbnail upload
                // reports a non-empty key. On thumbnail error a tip is shown, the entry is marked
                // failed and the next waiting entry is started.
                builder.setListener(new EmptyUploadListener() {
                    @Override
                    public void onComplete(UploadTask finishedTask, LinkedList<String> pending, LinkedList<String> completed) {
                        String url = finishedTask.getKey();
                        if (!TextUtils.isEmpty(url)) {
                            thumbnailUrls.put(key, finishedTask.getKey());
                            UploadRecordManager.getInstance().upload(task, videoInfo);
                        }
                    }

                    @Override
                    public void onError(UploadTask finishedTask, String picKey, int code, String message, LinkedList<String> pending, LinkedList<String> completed) {
                        showErrorTip(getString(R.string.csrec_upload_video_thumbnail_failure));
                        markUploadFailed(key);
                        startNextUpload();
                    }
                });

                UploadTask thumbTask = builder.build(context);
                // The thumbnail task is submitted with the same videoInfo that the video task
                // later uses.
                UploadRecordManager.getInstance().upload(thumbTask, videoInfo);
            } else {
                UploadRecordManager.getInstance().upload(task, videoInfo);
            }
        } else {
            UploadRecordManager.getInstance().upload(task, videoInfo);
        }
    }

    // 获取数据库内所有上传任务
    private void loadUploadTasks() {
        // If opening the database throws SQLiteException, db stays null, the cursor stays null,
        // and the method returns with empty maps and nothing started.
        SQLiteDatabase db = null;
        try {
            db = database.getWritableDatabase();
        } catch (SQLiteException e) {
            // 数据库不可用时不加载任务
        }
        Cursor cursor = null;
        if (db != null) {
            // A distinct query over all columns and all rows of the table.
            cursor = db.query(true, "Upload_Table", null, null, null, null, null, null, null);
        }
        if (cursor == null) {
            return;
        }
        // Collects the keys generated during this pass; they are written back only after the
        // cursor is closed.
        HashSet<String> updateKeys = new HashSet();
        if (cursor.moveToFirst()) {
            // One timestamp is taken before the loop and incremented for each generated key, so
            // rows without a key get distinct names: with base 1000, two such rows get
            // ...1000.<ext> and ...1001.<ext>.
            final long uploadTime = System.currentTimeMillis();
            String prefix = videoKeyPrefix + AppPreferences.getInstance().getUid() + "/";
            long times = uploadTime;
            final int idIndex = cursor.getColumnIndex(BaseColumns._ID);
            final int filePathIndex = cursor.getColumnIndex("VideoFilePath");
            final int capacityIndex = cursor.getColumnIndex("VideoSize");
            final int statusIndex = cursor.getColumnIndex("UploadStatus");
            final int durationIndex = cursor.getColumnIndex("VideoDuration");
            final int titleIndex = cursor.getColumnIndex("VideoTitle");
            final int categoryIndex = cursor.getColumnIndex("VideoCategory");
            final int descIndex = cursor.getColumnIndex("VideoDesc");
            final int progressIndex = cursor.getColumnIndex("UploadProcess");
            final int uploadKeyIndex = cursor.getColumnIndex("VideoKey");
            final int labelNameIndex = cursor.getColumnIndex("VideoName");
            final int videoThumbnailIndex = cursor.getColumnIndex("VideoThumbnail");
            final int videoLabelIndex = cursor.getColumnIndex("VideoLabel");
            final int categoryIdIndex = cursor.getColumnIndex("CategoryId");

            do {
                final String filepath = cursor.getString(filePathIndex);
                String uploadKey = cursor.getString(uploadKeyIndex);
                int status = cursor.getInt(statusIndex);
                // Rows with an empty file path are skipped and appear in neither map.
                if (!TextUtils.isEmpty(filepath)) {
                    if (TextUtils.isEmpty(uploadKey)) {
                        uploadKey = prefix + times + "." + AppUtils.getFileExtension(filepath);
                        times++;
                        updateKeys.add(uploadKey);
                    }
                    UploadTask.Builder builder = new UploadTask.Builder(1);
                    builder.setListener(this);
                    // 3: 文件已上传完成，无需再上传文件
                    if (status != NoPubVideoInfo.UPLOAD_STATUS_SUCCESS) {
                        builder.putFilePath(uploadKey, filepath);
                    }
                    UploadTask task = builder.build(context);
                    uploadTasks.put(uploadKey, task);

                    int id = cursor.getInt(idIndex);
                    final long capacity = cursor.getLong(capacityIndex);
                    int progress = cursor.getInt(progressIndex);
                    long duration = cursor.getLong(durationIndex);
                    String title = cursor.getString(titleIndex);
                    String category = cursor.getString(categoryIndex);
                    String desc = cursor.getString(descIndex);
                    String labelName = cursor.getString(labelNameIndex);
                    String thumbnail = cursor.getString(videoThumbnailIndex);
                    String videoLabel = cursor.getString(videoLabelIndex);
                    String categoryId = cursor.getString(categoryIdIndex);

                    NoPubVideoInfo videoInfo = new NoPubVideoInfo();
                    videoInfo.id = id;
                    videoInfo.mVideoSize = capacity;
                    videoInfo.mStatus = status;
                    videoInfo.mUploadProgress = progress;
                    videoInfo.mVideoDuration = duration;
                    videoInfo.mVideoTitle = title;
                    videoInfo.mVideoCategory = category;
                    videoInfo.mVideoDesc = desc;
                    videoInfo.mVideoName = labelName;
                    videoInfo.mUploadKey = uploadKey;
                    videoInfo.mVideoFilePath = filepath;
                    videoInfo.mThumbnailPath = thumbnail;
                    videoInfo.mVideoLabel = videoLabel;
                    videoInfo.mCategoryId = categoryId;

                    // Stored under the same key as its task in uploadTasks.
                    videoInfos.put(uploadKey, videoInfo);
                }
            } while (cursor.moveToNext());
        }
        // The read connection is closed before the write-back opens a new one.
        cursor.close();
        db.close();

        // Generated keys are written to VideoKey in one transaction, so the next load reuses them
        // instead of creating new ones.
        if (!updateKeys.isEmpty()) {
            Iterator<String> iterator = updateKeys.iterator();
            SQLiteDatabase sdb = database.getWritableDatabase();
            try {
                sdb.beginTransaction();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    NoPubVideoInfo info = videoInfos.get(key);
                    ContentValues cValues = new ContentValues();
                    cValues.put("VideoKey", key);
                    sdb.update("Upload_Table", cValues, BaseColumns._ID + "=" + info.id, null);
                }
                sdb.setTransactionSuccessful();
            } finally {
                sdb.endTransaction();
                sdb.close();
            }
        }

        boolean hasNoOneUploading = true;
        // 恢复上次未完成的任务
        int size = videoInfos.size();
        // Entries at success or uploading status are restarted. If any entry is restarted, waiting
        // entries stay queued until a later callback calls startNextUpload.
        for (int i = 0; i < size; i++) {
            NoPubVideoInfo info = videoInfos.valueAt(i);
            if (info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_SUCCESS || info.mStatus == NoPubVideoInfo.UPLOAD_STATUS_UPLOADING) {
                // The same index i is used on uploadTasks, which pairs the two maps by position.
                UploadTask task = uploadTasks.valueAt(i);
                startUploadTask(info.mUploadKey, info, task);
                hasNoOneUploading = false;
            }
        }

        // The first waiting entry is started only when no entry was restarted above.
        if (hasNoOneUploading) {
            startNextUpload();
        }
    }

    /**
     * 从外界添加上传任务，并将其添加到等待队列中，排队上传。
     *
     * @param bundle must not be null
     */
    private void insertVideo(Bundle bundle) {
        // Missing input throws out of onStartCommand; nothing is written in that case.
        if (bundle == null) {
            throw new IllegalArgumentException("no video info");
        }
        NoPubVideoInfo info = (NoPubVideoInfo) bundle.getSerializable("com.jalvebex.miroro.lu.params.upload_video");
        if (info == null) {
            throw new IllegalArgumentException("no video info");
        }
        int size = videoInfos.size();
        // The duplicate check compares file paths. A match shows a tip and returns without
        // touching the table or the maps.
        for (int i = 0; i < size; i++) {
            NoPubVideoInfo item = videoInfos.valueAt(i);
            if (item.mVideoFilePath.equals(info.mVideoFilePath)) {
                showErrorTip(getString(R.string.csrec_already_added));
                return;
            }
        }
        final String ext = AppUtils.getFileExtension(info.mVideoFilePath);
        // The key is built from the uid and the current milliseconds: with uid U, time 1700 and
        // extension mp4 it is prefix + "U/1700.mp4".
        final String key = videoKeyPrefix + AppPreferences.getInstance().getUid() + "/" + System.currentTimeMillis() + "." + ext;
        info.mUploadKey = key;
        SQLiteDatabase db = database.getWritableDatabase();
        // insert returns the new row id, or -1 on failure; only a positive id leads to a task
        // being queued.
        long l = db.insert("Upload_Table", null, info.getContentValues());
        db.close();
        if (l > 0) {
            String uploadKey = info.mUploadKey;
            String filePath = info.mVideoFilePath;
            UploadTask.Builder builder = new UploadTask.Builder(1);
            builder.setListener(this);
            builder.putFilePath(uploadKey, filePath);
            // The row id is stored so that later updates and deletes by _ID reach this row.
            info.id = l;
            UploadTask task = builder.build(context);
            videoInfos.put(uploadKey, info);
            uploadTasks.put(uploadKey, task);
            if (listener != null) {
                UploadListener uploadListener = listener.get();
                if (uploadListener != null) {
                    uploadListener.onTaskAdded(uploadKey, info.clone());
                }
            }
            // Starts this entry unless another one is uploading; in that case the new entry keeps
            // the status it arrived with.
            startNextUpload(uploadKey);
        } else {
            showErrorTip(getString(R.string.csrec_str_insert_upload_failure));
        }
    }

    /**
     * Writes only the progress and status columns, matched by id, in one transaction; null items
     * are skipped. Once onDestroy has cleared the helper, nothing is written. The local variable
     * shadows the field of the same name.
     */
    private void saveVideoInfos(NoPubVideoInfo... videoInfos) {
        int len = videoInfos.length;
        SQLiteDatabase database = null;
        if (this.database != null) {
            database = this.database.getWritableDatabase();
        }
        if (database == null) {
            return;
        }
        try {
            database.beginTransaction();

            for (int i = 0; i < len; i++) {
                ContentValues values = new ContentValues();
                NoPubVideoInfo info = videoInfos[i];
                if (info != null) {
                    values.put("UploadProcess", info.mUploadProgress);
                    values.put("UploadStatus", info.mStatus);
                    database.update("Upload_Table", values, BaseColumns._ID + "=" + info.id, null);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }

    // 开启队列中的下一个上传任务
    private void startNextUpload(String... nos) {
        // The early return covers the case where any entry is already uploading, so at most one
        // entry is started per call.
        if (videoInfos == null) {
            return;
        }
        int size = videoInfos.size();
        for (int i = 0; i < size; i++) {
            NoPubVideoInfo item = videoInfos.valueAt(i);
            if (item.mStatus == NoPubVideoInfo.UPLOAD_STATUS_UPLOADING) {
                // 有其他任务在上传中
                return;
            }
        }
        String no = null;
        // Only the first extra argument is used.
        if (nos.length > 0) {
            no = nos[0];
        }
        if (!TextUtils.isEmpty(no)) {
            // The named entry is forced to uploading whatever its earlier status was, for example
            // paused or failed.
            NoPubVideoInfo item = videoInfos.get(no);
            if (item.mStatus == NoPubVideoInfo.UPLOAD_STATUS_UPLOADING) {
                // 该任务已在上传中
                return;
            }
            item.mStatus = NoPubVideoInfo.UPLOAD_STATUS_UPLOADING;
            UploadTask task = uploadTasks.get(no);
            startUploadTask(no, item, task);
            return;
        }
        // Without a name, the first waiting entry is started, in ArrayMap index order; that order
        // follows key hash codes, not insertion time.
        for (int i = 0; i < size; i++) {
            NoPubVideoInfo item = videoInfos.valueAt(i);
            String key = videoInfos.keyAt(i);
            // 0: 等待上传
            if (item.mStatus == NoPubVideoInfo.UPLOAD_STATUS_WAITING) {
                // 开始一项新的上传任务
                item.mStatus = NoPubVideoInfo.UPLOAD_STATUS_UPLOADING;
                UploadTask task = uploadTasks.get(key);
                startUploadTask(key, item, task);
                break;
            }
        }
    }

    // 显示tip
    private void showTip(String tip, int bkgColor, Drawable icon) {
        // Builds a full-width toast pinned to the top, using an inflated layout whose background
        // color and icon are supplied by the caller.
        Toast toast = new Toast(this);
        View view = LayoutInflater.from(this).inflate(R.layout.csrec_upload_tip_layout, null);
        View layout = view.findViewById(R.id.csrec_cs_space_tip_layout);
        layout.setBackgroundColor(bkgColor);
        TextView tv_tip = (TextView) view.findViewById(R.id.csrec_tip_content);
        tv_tip.setText(tip);
        ImageView imageView = (ImageView) view.findViewById(R.id.csrec_tip_icon);
        imageView.setImageDrawable(icon);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setMargin(0, 0);
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.show();
    }

    // 显示上传成功的tip
    private void showSuccessTip(String tip) {
        showTip(tip, getResources().getColor(R.color.csrec_upload_success_tip_bkg), getResources().getDrawable(R.drawable.csrec_confirm_hook));
    }

    // 显示上传错误的tip
    private void showErrorTip(String tip) {
        showTip(tip, getResources().getColor(R.color.csrec_upload_net_error_tip_bkg), getResources().getDrawable(R.drawable.csrec_network_error_tip_icon));
    }

    /**
     * Only sets the failed status and notifies the listener; the row is not updated here, and no
     * next upload is started. saveVideoInfos later stores the status on trim-memory or unbind.
     */
    private void markUploadFailed(String key) {
        if (TextUtils.isEmpty(key) || !videoInfos.containsKey(key)) {
            return;
        }
        NoPubVideoInfo info = videoInfos.get(key);
        if (info != null) {
            // 2: 上传失败
            info.mStatus = NoPubVideoInfo.UPLOAD_STATUS_FAILED;
        }
        if (listener != null) {
            UploadListener uploadListener = listener.get();
            if (uploadListener == null) {
                return;
            }
            uploadListener.onUploadFailed(key);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        RecordLogger.debug(TAG, "onTrimMemory = " + level);

        // Stores the progress and status of every entry whenever the system asks to trim memory.
        if (videoInfos != null) {
            NoPubVideoInfo[] infos = videoInfos.values().toArray(new NoPubVideoInfo[videoInfos.size()]);
            saveVideoInfos(infos);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boolean result = super.onUnbind(intent);
        // Stores every entry's progress and status when a client unbinds, so the table matches the
        // maps.
        if (videoInfos != null) {
            NoPubVideoInfo[] infos = videoInfos.values().toArray(new NoPubVideoInfo[videoInfos.size()]);
            saveVideoInfos(infos);
        }
        return result;
    }

    /**
     * Bound clients receive this binder and reach the service instance through getService.
     */
    private UploadBinder binder = new UploadBinder();

    @Override
    public void onSuccess(UploadTask task, String finishedKey, String key, JSONObject result) {
        // With a null key, the entry is marked success only when the response has code 200. With a
        // non-null key it is marked success without checking. In both cases progress becomes 100
        // and the row is saved.
        NoPubVideoInfo videoInfo = videoInfos.get(finishedKey);
        if (key == null) {
            try {
                if (videoInfo != null && result.getInt("code") == 200) {
                    // 3: 文件上传完成
                    videoInfo.mStatus = NoPubVideoInfo.UPLOAD_STATUS_SUCCESS;
                    videoInfo.mUploadProgress = 100;
                    saveVideoInfos(videoInfo);
                }
            } catch (JSONException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        } else {
            if (videoInfo != null) {
                videoInfo.mStatus = NoPubVideoInfo.UPLOAD_STATUS_SUCCESS;
                videoInfo.mUploadProgress = 100;
                saveVideoInfos(videoInfo);
            }
        }
    }

    // 上传结果回调
    @Override
    public void onComplete(UploadTask task, final LinkedList<String> pending, final LinkedList<String> completed) {
        // Only tasks still present in uploadTasks are handled; a callback arriving after
        // deleteVideo removed the entry stops here.
        if (task == null || !uploadTasks.containsValue(task)) {
            RecordLogger.error(TAG, "mUploadTaskQueue don't contain current task" + task);
            return;
        }

        String tempKey = null;
        int size = uploadTasks.size();
        for (int i = 0; i < size; i++) {
            UploadTask uTask = uploadTasks.valueAt(i);
            if (uTask.equals(task)) {
                tempKey = uploadTasks.keyAt(i);
                break;
            }
        }
        // key is the map key used for local lookups and deletion. myKey prefers task.getKey() when
        // it is non-null and is the key sent to ApiClient.
        final String key = tempKey;
        if (task.getKey() != null) tempKey = task.getKey();
        final String myKey = tempKey;

        if (TextUtils.isEmpty(myKey)) {
            RecordLogger.error(TAG, "onUploadTaskFinish don't find current task key" + task);
            return;
        }
        NoPubVideoInfo videoInfo = videoInfos.get(key);
        final String category = videoInfo.mVideoCategory;
        final long duration = videoInfo.mVideoDuration;

        // Sent as a string: "0" for names starting with a4_ or transcode_, otherwise "-1".
        String resolution = "-1";
        if (videoInfo.mVideoName.startsWith("a4_") || videoInfo.mVideoName.startsWith("transcode_")) {
            resolution = "0";
        }
        // This is null when no thumbnail was uploaded for the key.
        String thumbnail = thumbnailUrls.get(key);

        ApiClient.getInstance().uploadVideo(myKey, videoInfo.mVideoCategory, videoInfo.mVideoTitle, videoInfo.mVideoDesc, videoInfo.mVideoLabel, thumbnail, resolution, videoInfo.mCategoryId, new tv.miroro.record.network.UploadListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                // Fields default to empty strings, and values inside "timeline" override the
                // top-level timelineId and videoId.
                String id = "";
                String videoId = "";
                String cover = "";
                String content = "";
                String shareUrl = "";
                String nickname = "";
                if (result.has("data")) {
                    JSONObject jObject = result.optJSONObject("data");
                    id = jObject.optString("timelineId");
                    videoId = jObject.optString("videoId");
                    if (jObject.has("timeline")) {
                        JSONObject object = jObject.optJSONObject("timeline");
                        id = object.optString("id");
                        videoId = object.optString("videoId");
                        cover = object.optString("cover");
                        content = object.optString("content");
                        shareUrl = object.optString("shareUrl");
                        if (object.has("creator")) {
                            JSONObject creatorObject = object.optJSONObject("creator");
                            if (creatorObject != null) {
                                nickname = creatorObject.optString("nickname");
                            }
                        }
                    }
                }

                showSuccessTip(getString(R.string.csrec_upload_success_tip));

                // deleteVideo removes the entry, reports onTaskRemoved with true, and itself calls
                // startNextUpload before onUploadSuccess is sent.
                deleteVideo(key, true);
                if (listener != null) {
                    UploadListener uploadListener = listener.get();
                    if (uploadListener != null) {
                        uploadListener.onUploadSuccess(key, id, videoId, nickname, shareUrl, cover, content);
                    }
                }

                startNextUpload();

                Map<String, String> params = new HashMap<String, String>();
                params.put("游戏", category);
                params.put("视频时长", RecordLabels.getDurationRange(duration));
                // The service stops itself once the last task has been removed.
                if (uploadTasks.isEmpty()) {
                    stopSelf();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // The server's message is shown as is; the entry is marked failed and no next
                // upload is started.
                showErrorTip(errorMsg);

                markUploadFailed(key);
            }
        });
    }

    @Override
    public void onError(UploadTask task, String errorKey, int code, String message, LinkedList<String> pending, LinkedList<String> completed) {
        // This path handles a failed file upload. It looks up the entry by task identity, shows a
        // tip, and marks the entry failed without starting the next one.
        RecordLogger.error(TAG, "onUploadTaskFailure " + pending + ",\n" + completed + ",\n" + "errorMsg : " + message);
        showErrorTip(getString(R.string.csrec_upload_failure_tip));

        String tempKey = null;
        int size = uploadTasks.size();
        for (int i = 0; i < size; i++) {
            UploadTask uTask = uploadTasks.valueAt(i);
            if (uTask.equals(task)) {
                tempKey = uploadTasks.keyAt(i);
                break;
            }
        }
        final String key = tempKey;

        if (TextUtils.isEmpty(key)) {
            RecordLogger.error(TAG, "onUploadTaskFinish don't find current task key" + task);
            return;
        }

        markUploadFailed(key);
    }

    @Override
    public void onProgress(UploadTask task, String key, double progress) {
        // Here key is the item's upload key. Progress is a fraction scaled to whole percent, so
        // 0.456 is stored as 45.
        NoPubVideoInfo videoInfo = videoInfos.get(key);
        if (videoInfo == null) {
            RecordLogger.debug(TAG, "onUploadItemProgress videoInfo is null");
            return;
        }

        int preProgress = videoInfo.mUploadProgress;
        videoInfo.mUploadProgress = (int) (progress * 100.0);
        // The stored percent is updated even for cancelled tasks, but the listener is told only
        // when the whole percent rises.
        if (task.isCancelled() || listener == null) {
            return;
        }
        if (preProgress >= videoInfo.mUploadProgress) {
            return;
        }
        UploadListener uploadListener = listener.get();
        if (uploadListener == null) {
            return;
        }
        uploadListener.onItemProgress(key, progress);

    }

    @Override
    public void onNetworkLost(String key) {
        // pauseUpload also starts the first waiting entry.
        pauseUpload(key);
    }

    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    /**
     * Each call replaces the previous listener; only the most recent one receives callbacks.
     */
    public void setListener(UploadListener listener) {
        this.listener = new WeakReference<UploadListener>(listener);
    }

    /**
     * Every callback receives the entry's upload key, the same key used in getVideoInfos.
     */
    public interface UploadListener {
        void onUploadStarted(String key);

        void onItemProgress(String key, double progress);

        void onUploadPaused(String key);

        void onUploadFailed(String key);

        void onUploadSuccess(String key, String id, String videoId, String nickname, String shareUrl, String cover, String content);

        void onTaskAdded(String key, NoPubVideoInfo videoInfo);

        void onTaskRemoved(String key, boolean isComplete);

    }
}
