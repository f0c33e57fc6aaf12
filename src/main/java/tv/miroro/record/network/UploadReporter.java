/*
 * Declares the operations an upload flow calls on records. These cover reporting results, details,
 * QoS, durations and file data; fetching, listing and querying records; saving and removing record
 * data by key; deleting and clearing records; and cancelling, pausing, resuming, retrying and
 * finishing uploads by id, by key or all at once. Each method takes a caller-chosen T, named
 * result or task, and the int results have no meaning fixed by the interface.
 */
package tv.miroro.record.network;

import tv.miroro.record.datastruct.RecUploadQos;

public interface UploadReporter<T> {
    int reportResult(int usage,int status,String meta,T result);
    int reportUploadDetail(int usage,long duration, int errCode, String errMessage, int originalSize, String lastRec, String uploadRec, int usedTime, T result);
    int reportQos(long duration, int usedTime, RecUploadQos qos, T result);
    int reportDuration(long time, long duration, T result);
    int fetchRecordById(long id, T result);
    int fetchRecordByName(long id,String name,T result);
    int reportFileMeta(long id, String fName, String fPath, long fSize, T result);
    int reportFileInfo(long id, String fName, String fPath, String fCoverPath, T result);
    int listRecords(T result);
    /**
     * Only here does the T argument come first, named task, while every other method takes it
     * last.
     */
    int setRecordStatus(T task, int status);
    int queryRecordByKey(String key, T result);
    int reportRecordInfo(String video, String activity, String upId, String game,
                          String gameId, String area, String roomId, String hasSecret, T result);
    int setAutoUpload(boolean autoUpload, T result);
    void saveRecordFile(String key, String filePath, T result);
    void saveRecordMeta(String key, String status, String message, T result);
    void saveRecordDetail(String key, String size, String status, String duration, T result);
    int deleteRecord(long id, T result);
    int deleteRecordFile(long id,String name,T result);
    int clearRecords(T result);
    int deleteRecordByKey(String key, T result);
    void removeRecordFile(String key, String name, T result);
    void removeRecordDetail(String key, String size, String status, String duration, T result);
    int cancelUpload(long id, T result);
    int cancelUploadFile(long id,String name,T result);
    int cancelAll(T result);
    void onUploadCancelled(String key, T result);
    void onUploadCancelledKey(String key, String name, T result);
    int pauseUpload(long id, T result);
    void pauseAll(T result);
    void pauseUploadByKey(String key, T task);
    void resumeAll(T result);
    void resumeUploadByKey(String key, T task);
    void retryAll(T result);
    void retryUploadByKey(String key, T result);
    void finishAll(T result);
    void finishUploadByKey(String key, T task);
}
