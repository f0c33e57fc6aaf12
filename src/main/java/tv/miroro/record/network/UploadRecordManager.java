/*
 * Hands out upload credentials per task type, either from a time-limited cache or through a
 * two-step fetch. upload() checks the cache first. On a miss it queues the task with its video
 * info and asks ApiClient for a timestamp. Each onTimestamp callback takes the oldest queued task,
 * requests a token for its type, caches the returned "data" string and passes it to the task.
 * Tasks and callbacks are paired only by arrival order in the queue.
 */
package tv.miroro.record.network;

import android.util.LongSparseArray;

import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.record.utils.RecordFileUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class UploadRecordManager implements ApiClient.TimestampCallback {

    private final String tag = getClass().getSimpleName();

    /**
     * The single instance is created eagerly, and the constructor is private, so getInstance() is
     * the only way to reach it.
     */
    private static UploadRecordManager INSTANCE = new UploadRecordManager();

    /**
     * For each task type, this maps fetch times in milliseconds to the token string fetched at
     * that time. LongSparseArray keeps its keys sorted ascending, so index 0 is always the oldest
     * entry.
     */
    private HashMap<Integer, LongSparseArray<String>> timestampCache;
    /**
     * 3,500,000 ms is about 58 minutes. getCachedUrl compares entry ages against it.
     */
    private final long expireMillis = 3500000;  // 有效期

    private LinkedBlockingQueue<UploadTask> uploadQueue;
    // Video info passed to upload() with each queued task.
    private final Map<UploadTask, NoPubVideoInfo> videoInfos = Collections.synchronizedMap(new HashMap<UploadTask, NoPubVideoInfo>());

    public static UploadRecordManager getInstance() {
        return INSTANCE;
    }

    private UploadRecordManager() {
        String channel = "gp";
        if("official".equals(channel)){
            String rootPath = RecordFileUtils.ROOT_DIR;
            File rootDir = new File(rootPath,"uploadRecord");
            String rootDirPath = rootDir.getAbsolutePath();
            Configuration.Builder builder = new Configuration.Builder();
            try {
                builder.recorder(new FileRecorder(rootDirPath));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        uploadQueue = new LinkedBlockingQueue<>();
        timestampCache = new HashMap<>();
    }

    /**
     * Returns true when the task was answered from the cache or was queued, and false only for a
     * null task or a refused offer. A cache hit calls the task back synchronously on the caller's
     * thread.
     */
    public boolean upload(UploadTask task, NoPubVideoInfo videoInfo) {
        if (task == null) return false;
        String url = getCachedUrl(task.getType());
        if (url != null) {
            task.onVideoInfo(url, videoInfo);
            return true;
        }
        // The info is stored before the offer, so it is already present when onTimestamp removes
        // it.
        videoInfos.put(task, videoInfo);
        boolean ret = uploadQueue.offer(task);
        if (ret) ApiClient.getInstance().fetchTimestamp(this);
        return ret;
    }

    /**
     * Walks the entries oldest first, dropping any entry older than expireMillis and then trying
     * the next one. Example: with entries at now-3,600,000 and now-1,000 ms, the first exceeds
     * 3,500,000 and is removed, so the second is returned.
     */
    private String getCachedUrl(int type) {
        LongSparseArray<String> map = timestampCache.get(type);
        if (map == null || map.size() == 0) return null;
        long time = map.keyAt(0);
        if (System.currentTimeMillis() - time > expireMillis) {
            map.remove(time);
            return getCachedUrl(type);
        }
        return map.get(time);
    }

    @Override
    public void onTimestamp(String timestamp) {
        final UploadTask task = uploadQueue.poll();
        final NoPubVideoInfo taskVideoInfo = videoInfos.remove(task);
        // A null timestamp marks a failed fetch. The task gets error 502 and no token is requested.
        if (timestamp == null) {
            task.notifyError("", 502, RecordManager.getInstance().getString(R.string.csrec_network_error_str));
            return;
        }

        ApiClient.getInstance().getUploadToken(new UploadListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String data = json.optString("data");
                LongSparseArray<String> map = timestampCache.get(task.getType());
                if (map == null) {
                    map = new LongSparseArray<>();
                    timestampCache.put(task.getType(), map);
                }
                map.append(System.currentTimeMillis(), data);
                // taskVideoInfo is the value passed to upload() together with this task.
                task.onVideoInfo(data,taskVideoInfo);
            }

            @Override
            public void onError(int code, String msg) {
                task.notifyError("", code, msg);
            }
        }, task.getType());
    }

}
