/*
 * Holds the parameters of one recording or edit session as public mutable fields, plus a lazily
 * created Bundle of string extras. A shared static instance starts with an empty path and a start
 * time of -1. Any new instance starts with null and zero fields.
 */
package tv.miroro.record.shortvideo.base;

import android.os.Bundle;

/**
 * 保存视频录制、编辑的参数对象
 */
public class RecordParams {
    public static final String THUMBNAIL_KEY = "thumbnail";
    public static RecordParams instance = new RecordParams();

    static {
        instance.videoPath = "";
        // -1 marks a start time that has not been set; other instances default to 0.
        instance.startTimeMs = -1;
    }

    public String videoPath;
    public Bundle extras;
    public long startTimeMs;
    public int outputMode;
    public int clipDuration;

    public void putExtra(String key, String value) {
        // The Bundle is created only on the first putExtra, so getExtra must handle extras being
        // null.
        if (extras == null) {
            extras = new Bundle();
        }

        extras.putString(key, value);
    }

    public String getExtra(String key) {
        // Returns null when no extra has been stored yet, or when the key is absent.
        return extras == null ? null : extras.getString(key);
    }
}
