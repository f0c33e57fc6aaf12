/*
 * Owns the video list shown by VideoSelectFragment and runs a VideoQueryTask through a
 * WeakCallbackTask to fill it. The anonymous task subclass maps each task phase onto the
 * fragment's view states. It records the raw row count through reportCount, then replaces the list
 * with the returned entries whose files still exist on disk. The bound fragment, held as value,
 * may be null, and every callback checks it before use.
 */
package tv.miroro.record.shortvideo.videoselect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.shortvideo.base.RecordParams;
import tv.miroro.record.shortvideo.base.ValueHolder;
import tv.miroro.zues.utils.StringUtils;

/** 选择视频的参数绑定类 */
public class VideoSelectPresenter extends ValueHolder<VideoSelectFragment> {
    /** 视频列表 */
    public ArrayList<RecordParams> videos = new ArrayList<>();
    /** 视频加载任务 */
    private WeakCallbackTask<Integer, Integer, List<RecordParams>, VideoQueryTask> loadTask;
    /** 视频加载回调，保持强引用直到下次加载 */
    private VideoQueryTask queryTask;
    /** 列表中的所有视频数目 */
    private int loadedCount = 0;

    /** 加载本地视频列表 */
    public void loadVideos() {
        // loadedCount is set by reportCount during a query that found rows. After one such load,
        // later calls return at once and the list is not re-queried.
        if (loadedCount > 0) {
            return;
        }
        VideoQueryTask task = new VideoQueryTask() {
            @Override
            public void onPostExecute(List<RecordParams> recordParamsList) {
                super.onPostExecute(recordParamsList);
                if (value != null) {
                    // A null or empty result shows state 6 and leaves the previous list contents
                    // untouched.
                    if (StringUtils.isEmpty(recordParamsList)) {
                        value.showViewState(6);
                    } else {
                        value.showViewState(2);
                        // Clears first so the new result replaces the list rather than appending
                        // to it, and then filters into the same list the adapter reads.
                        videos.clear();
                        filterExistingVideos(recordParamsList);
                        value.refreshList();
                    }
                }
            }

            @Override public void onPreExecute() {
                super.onPreExecute();
                // Shows the loading state only while no row count has been reported yet.
                if (value != null && loadedCount == 0) {
                    value.showViewState(1);
                }
            }

            @Override public void onCancelled() {
                super.onCancelled();
                if (value != null) {
                    value.showViewState(6);
                }
            }

            @Override public void reportCount(int totalCount) {
                super.reportCount(totalCount);
                // Written from the background thread during doInBackground. onPostExecute runs
                // afterwards on the main thread.
                loadedCount = totalCount;
            }
        };
        // loadTask holds task only through a weak reference; queryTask keeps it reachable until
        // the next load, so its hooks run.
        queryTask = task;
        loadTask = new WeakCallbackTask<>(task);
        // loadedCount is 0 here, because of the early return above. It arrives as params[0] in
        // VideoQueryTask.doInBackground.
        loadTask.execute(loadedCount);
    }

    /**
     * 将文件存在的视频过滤出来，加入到视频数组中
     */
    private int filterExistingVideos(List<RecordParams> list) {
        // The caller has already ruled out an empty list, so this guard only matters for other
        // callers. It returns 0 added.
        if (StringUtils.isEmpty(list)) {
            return 0;
        }
        int added = 0;
        for (RecordParams videoData : list) {
            String path = videoData.videoPath;
            // Entries with an empty path are skipped silently and not counted.
            if (StringUtils.isEmpty(path)) {
                // path空
            } else {
                File videoFile = new File(path);
                // Drops MediaStore rows whose file is no longer on disk. The returned count covers
                // only the entries appended to videos.
                if (videoFile.exists()) {
                    added++;
                    videos.add(videoData);
                }
            }
        }
        return added;
    }
}
