/*
 * Local record of a recorded video waiting to be published, with its upload status and progress.
 * It is built empty, copied from another instance, or read from a database Cursor row.
 * getContentValues writes it back under the same column names. syncNoPubVideoInfo updates an
 * existing object in place, and clone gives a shallow copy.
 */
package tv.miroro.record.datastruct;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;

import tv.miroro.record.utils.RecordLogger;

public class NoPubVideoInfo implements Serializable, Cloneable {

    private final String TAG = "NoPubVideoInfo";

    /**
     *  上传状态：等待上传
     */
    public static final int UPLOAD_STATUS_WAITING = 0;
    /**
     *  上传状态：暂停
     */
    public static final int UPLOAD_STATUS_PAUSE = 1;
    /**
     *  上传状态：失败
     */
    public static final int UPLOAD_STATUS_FAILED = 2;
    /**
     *  上传状态：成功
     */
    public static final int UPLOAD_STATUS_SUCCESS = 3;
    /**
     *  上传状态：上传中
     */
    public static final int UPLOAD_STATUS_UPLOADING = 4;

    /**
     * Holds the row's "_id" column; getContentValues does not write it.
     */
    public long id = 0;

    /**
     * One of the UPLOAD_STATUS_* values, stored in the "UploadStatus" column.
     */
    public int mStatus = 0;
    public String mVideoFilePath = null;
    public String mVideoName = null;
    /**
     * Transient, so the Bitmap is not serialized and is null after deserialization; the copy
     * constructor, sync and clone all share the same Bitmap object.
     */
    public transient Bitmap mThumbnail = null;
    public String mVideoTitle = null;
    public String mVideoCategory = null;
    public String mVideoDesc = null;
    public long mVideoSize = 0;
    public long mVideoDuration = 0;
    public int mUploadProgress = 0; // 上传进度
    public String mThumbnailPath = null;
    public String mVideoLabel = null;
    /**
     * Written to the "VideoKey" column, but the Cursor constructor, the copy constructor and
     * syncNoPubVideoInfo never set it, so it stays null in objects built that way.
     */
    public String mUploadKey = null;
    public String mCategoryId = null;

    public NoPubVideoInfo() {

    }

    /**
     * Copies each field except mUploadKey; the thumbnail Bitmap is shared by reference, not
     * duplicated.
     */
    public NoPubVideoInfo(NoPubVideoInfo pubVideoInfo) {
        this.id = pubVideoInfo.id;
        this.mVideoTitle = pubVideoInfo.mVideoTitle;
        this.mStatus = pubVideoInfo.mStatus;
        this.mThumbnail = pubVideoInfo.mThumbnail;
        this.mUploadProgress = pubVideoInfo.mUploadProgress;
        this.mVideoDuration = pubVideoInfo.mVideoDuration;
        this.mVideoName = pubVideoInfo.mVideoName;
        this.mVideoSize = pubVideoInfo.mVideoSize;
        this.mVideoFilePath = pubVideoInfo.mVideoFilePath;
        this.mVideoCategory = pubVideoInfo.mVideoCategory;
        this.mVideoDesc = pubVideoInfo.mVideoDesc;
        this.mVideoLabel = pubVideoInfo.mVideoLabel;
        this.mThumbnailPath = pubVideoInfo.mThumbnailPath;
        this.mCategoryId = pubVideoInfo.mCategoryId;
    }

    /**
     * The cursor must already be positioned on a row. Columns looked up with getColumnIndexOrThrow
     * throw IllegalArgumentException when absent, while those looked up with getColumnIndex return
     * -1 instead. Size and duration are read as int and widened to long.
     */
    public NoPubVideoInfo(Cursor videoCursor) {
        int id = videoCursor.getInt(videoCursor.getColumnIndexOrThrow("_id"));
        String filePath = videoCursor.getString(videoCursor.getColumnIndex("VideoFilePath"));
        String title = videoCursor.getString(videoCursor.getColumnIndex("VideoTitle"));
        String category = videoCursor.getString(videoCursor.getColumnIndex("VideoCategory"));
        String desc = videoCursor.getString(videoCursor.getColumnIndex("VideoDesc"));

        String videoName = videoCursor.getString(videoCursor.getColumnIndexOrThrow("VideoName"));
        String videoLabel = videoCursor.getString(videoCursor.getColumnIndexOrThrow("VideoLabel"));
        String thumbnailPath = videoCursor.getString(videoCursor.getColumnIndexOrThrow("VideoThumbnail"));
        String categoryId = videoCursor.getString(videoCursor.getColumnIndexOrThrow("CategoryId"));

        int size = videoCursor.getInt(videoCursor.getColumnIndex("VideoSize"));
        int duration = videoCursor.getInt(videoCursor.getColumnIndexOrThrow("VideoDuration"));
        int status = videoCursor.getInt(videoCursor.getColumnIndexOrThrow("UploadStatus"));
        int process = videoCursor.getInt(videoCursor.getColumnIndexOrThrow("UploadProcess"));
        RecordLogger.debug(TAG, " file path == " + filePath + " title = " + title + " category == " + category);

        this.mVideoFilePath = filePath;
        this.mVideoCategory = category;
        this.mVideoTitle = title;
        this.mVideoDesc = desc;
        this.mVideoSize = size;
        this.id = id;
        this.mVideoDuration = duration;
        this.mStatus = status;
        this.mUploadProgress = process;

        this.mVideoName = videoName;
        this.mVideoLabel = videoLabel;
        this.mThumbnailPath = thumbnailPath;
        this.mCategoryId = categoryId;
    }

    /**
     * Applies the same set of fields as the copy constructor to this existing object, so
     * references already held elsewhere see the new values.
     */
    public void syncNoPubVideoInfo(NoPubVideoInfo pubVideoInfo) {
        this.id = pubVideoInfo.id;
        this.mStatus = pubVideoInfo.mStatus;
        this.mVideoFilePath = pubVideoInfo.mVideoFilePath;
        this.mThumbnail = pubVideoInfo.mThumbnail;
        this.mVideoTitle = pubVideoInfo.mVideoTitle;
        this.mVideoCategory = pubVideoInfo.mVideoCategory;
        this.mVideoDesc = pubVideoInfo.mVideoDesc;
        this.mVideoSize = pubVideoInfo.mVideoSize;
        this.mVideoDuration = pubVideoInfo.mVideoDuration;
        this.mUploadProgress = pubVideoInfo.mUploadProgress;

        this.mVideoName = pubVideoInfo.mVideoName;
        this.mVideoLabel = pubVideoInfo.mVideoLabel;
        this.mThumbnailPath = pubVideoInfo.mThumbnailPath;
        this.mCategoryId = pubVideoInfo.mCategoryId;
    }

    /**
     * Column names match those read by the Cursor constructor, plus "VideoKey"; id is not
     * included.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("UploadStatus",mStatus);

        values.put("VideoCategory", mVideoCategory);
        values.put("VideoDesc", mVideoDesc);
        values.put("VideoSize", mVideoSize);
        values.put("VideoTitle", mVideoTitle);
        values.put("VideoFilePath", mVideoFilePath);
        values.put("VideoDuration", mVideoDuration);
        values.put("VideoName", mVideoName);
        values.put("UploadProcess", mUploadProgress);
        values.put("VideoKey", mUploadKey);

        values.put("VideoLabel", mVideoLabel);
        values.put("VideoThumbnail", mThumbnailPath);
        values.put("CategoryId", mCategoryId);
        return values;
    }

    @Override
    public String toString() {
        return "id = " + id +
                " path = " + mVideoFilePath +
                " title = " + mVideoTitle +
                " category = " + mVideoCategory +
                " size = " + mVideoSize +
                " duration = " + mVideoDuration +
                " upload progress = " + mUploadProgress +
                " status == " + mStatus +
                " video name = " + mVideoName +
                " videoDesc = " + mVideoDesc +
                " videoLabel= " + mVideoLabel +
                " mThumbnailPath= " + mThumbnailPath +
                " mCategoryId= " + mCategoryId;
    }

    @Override
    public NoPubVideoInfo clone() {
        NoPubVideoInfo newVideoInfo = null;
        try {
            newVideoInfo = (NoPubVideoInfo)super.clone();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return newVideoInfo;
    }
}
