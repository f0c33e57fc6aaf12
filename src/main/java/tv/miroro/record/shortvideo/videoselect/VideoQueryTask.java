/*
 * Queries MediaStore on a background thread for external MP4 videos and turns each qualifying row
 * into a RecordParams that holds the file path and the duration. Every other hook is an empty
 * default. reportCount is the point where a subclass learns the raw row count before filtering.
 */
package tv.miroro.record.shortvideo.videoselect;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.record.RecordManager;
import tv.miroro.record.shortvideo.base.RecordParams;

public class VideoQueryTask implements AsyncCallback<Integer, Integer, List<RecordParams>> {

    @Override public void onPreExecute() {

    }

    @Override
    public List<RecordParams> doInBackground(AsyncTask<Integer, Integer, List<RecordParams>> task,
            Integer... params) {
        int oldCount = 0;
        if (params != null && params.length > 0) {
            oldCount = params[0];
        }
        // Only rows whose MIME type equals "video/mp4" match. Other containers are never returned.
        String selection = MediaStore.Video.Media.MIME_TYPE + "=?";
        final String[] projection = {MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.WIDTH,
                MediaStore.Video.VideoColumns.HEIGHT};
        // The sort column has no ASC or DESC, so SQL orders by modification time ascending: older
        // videos come first in the list.
        Cursor videoCursor = RecordManager.getInstance().getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection,
                new String[]{"video/mp4"}, MediaStore.Video.Media.DATE_MODIFIED);
        List<RecordParams> videos = new ArrayList<>();
        // A null cursor or one with no rows skips reportCount entirely, and the method returns an
        // empty list.
        if (videoCursor != null && videoCursor.moveToFirst()) {
            // Passes the unfiltered row count, so it can exceed the number of videos finally
            // returned.
            reportCount(videoCursor.getCount());
            int dataIndex = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
            int indexDuration = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int indexWidth = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.WIDTH);
            int indexHeight = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT);
            do {
                //获取视频路径
                String data = videoCursor.getString(dataIndex);
                //获取视频时长
                long duration = videoCursor.getLong(indexDuration);
                //获取视频宽度
                int width = videoCursor.getInt(indexWidth);
                //获取视频高度
                int height = videoCursor.getInt(indexHeight);
                // Keeps videos at least 3000 ms long with both dimensions at most 3500 px. For
                // example, a 2999 ms clip or a 3840x2160 clip is dropped.
                if (duration >= 3000 && width <= 3500 && height <=3500) {
                    RecordParams videoData = new RecordParams();
                    videoData.videoPath = data;
                    // startTimeMs carries the video's duration here. The select and cover pages
                    // both read it back as the length.
                    videoData.startTimeMs = duration;
                    videos.add(videoData);
                }
            } while (videoCursor.moveToNext());
        }
        // Closed on both the empty and non-empty paths, after all rows have been read.
        if (videoCursor != null) {
            videoCursor.close();
        }
        return videos;
    }

    /**
     * Runs on the background thread inside doInBackground, once per query that returns at least
     * one row.
     */
    public void reportCount(int count) {

    }

    @Override public void onPostExecute(List<RecordParams> videoDataList) {

    }

    @Override public void onProgressUpdate(Integer... values) {

    }

    @Override public void onCancelled() {

    }

    @Override public void onCancelledResult(List<RecordParams> recordParamsList) {

    }
}
