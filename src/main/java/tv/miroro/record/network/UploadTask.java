/*
 * Describes one upload job made of named byte arrays and files, assembled through the nested
 * Builder. Progress is tracked by moving keys from a pending list to a completed list.
 * markUploaded and notifyError pass progress to the UploadListener, and when releaseAfterUpload is
 * set, the data for finished keys is dropped to free memory. Builder.build always produces an
 * AliOssUploadTask built from the same builder. cancel sets a volatile flag and empties pending.
 */
package tv.miroro.record.network;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

import tv.miroro.record.datastruct.NoPubVideoInfo;

public class UploadTask
{
    protected ArrayMap<String, byte[]> byteData;
    protected ArrayMap<String, File> fileData;
    protected UploadOptions options;
    /**
     * Volatile, so a cancel made on one thread is visible to another thread that polls isCancelled
     * during an upload.
     */
    protected volatile boolean cancelled = false;
    protected UploadListener listener;
    protected boolean releaseAfterUpload;//上传完成后，是否释放内存数据
    protected HashMap<String, String> headers = new HashMap<String, String>();
    /**
     * Both lists start empty in the constructor, and keys move from pending to completed only
     * through markUploaded.
     */
    protected LinkedList<String> pending;
    protected LinkedList<String> completed;

    protected String key = null;
    protected int type;

    public final static int TYPE_SIMPLE = 0x01;
    public final static int TYPE_MULTIPART = 0x02;

    public final static int MAX_RETRY = 5;
    public final static long MAX_SIZE = 2147483647;
    public final static int DEFAULT_RETRY_INTERVAL = 1;

    /**
     * Takes the builder's maps by reference, so entries the same builder adds later to an existing
     * map also show up in this task.
     */
    protected UploadTask(Builder builder) {
        this.type = builder.type;
        this.byteData = builder.byteData;
        this.fileData = builder.fileData;
        this.releaseAfterUpload = builder.releaseAfterUpload;
        this.listener = builder.listener;
        this.pending = new LinkedList<>();
        this.completed = new LinkedList<>();
    }

    public String getKey() {
        return key;
    }

    protected HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setKey(String key){
        this.key = key;
    }

    public void clearData() {
        fileData = null;
        byteData = null;
    }

    /**
     * With releaseAfterUpload set, an error drops all remaining data, not only the data for the
     * failed key, before the listener receives the pending and completed lists.
     */
    public void notifyError(String key, int errorCode, String errorInfo) {
        if (releaseAfterUpload) {
            byteData = null;
            fileData = null;
        }

        if (listener != null) {
            listener.onError(this, key, errorCode, errorInfo, pending, completed);
        }
    }


    /**
     * 标识上传文件完成。pending -> completed
     */
    public void markUploaded(String key){
        // A key that is not in pending is ignored, so repeated calls cannot add it to completed
        // twice.
        if (TextUtils.isEmpty(key)) return;
        if (pending.remove(key)){
            completed.add(key);

            if (releaseAfterUpload){
                if (byteData!=null){
                    byteData.remove(key);
                }

                if (fileData!=null){
                    fileData.remove(key);
                }
            }
        }

        // This runs on every call, including for keys not in pending, so any call made while
        // pending is empty reaches onComplete. For example, with pending [a, b], marking a moves
        // it, and marking b then empties pending and fires onComplete.
        if(pending.isEmpty() && listener != null){
            listener.onComplete(this, pending, completed);
        }
    }

    /**
     * Looks in the byte map first and falls back to the files, so a key present in both returns
     * the bytes.
     */
    public Object getData(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Object data = null;
        if (byteData != null) {
            data = byteData.get(key);
        }

        if (data == null && fileData != null) {
            data = fileData.get(key);
        }

        return data;
    }


    public boolean removeData(String key) {
        // An empty key reports true, as if removal succeeded; otherwise the result is true only
        // when some entry was actually removed.
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        Object data = null;
        if (byteData != null) {
            data = byteData.remove(key);
        }

        if (data == null && fileData != null) {
            data = fileData.remove(key);
        }

        return data != null;
    }


    /**
     * True when neither map holds an entry, including when both are null, as after clearData.
     */
    public boolean isEmpty() {
        boolean noBytes = (byteData == null) || (byteData.size() == 0);
        boolean noFiles = (fileData == null) || (fileData.size() == 0);
        return noBytes && noFiles;
    }

    public int getType() {
        return type;
    }

    /**
     * Emptying pending means later markUploaded calls no longer move keys to completed.
     */
    public void cancel() {
        cancelled = true;
        pending.clear();
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public void onPrepare(){
    }

    public void onVideoInfo(String recID, NoPubVideoInfo videoInfo){}

    public static class Builder
    {
        enum SEVER{
            QINIU, ALI
        }

        protected int type;
        protected ArrayMap<String, byte[]> byteData;
        protected ArrayMap<String, File> fileData;
        protected UploadOptions options;
        protected UploadListener listener;
        protected boolean releaseAfterUpload = true;
        /**
         * Defaults to ALI; only the SEVER constructor changes it, and that constructor leaves type
         * at 0.
         */
        protected SEVER server = SEVER.ALI;

        public Builder(SEVER server){
            this.server = server;
        }

        public Builder(int type)
        {
            this.type = type;
        }

        public Builder()
        {
            this(TYPE_MULTIPART);
        }

        public Builder setReleaseAfterUpload(boolean releaseAfterUpload)
        {
            this.releaseAfterUpload = releaseAfterUpload;
            return this;
        }

        public Builder setOptions(UploadOptions opt){
            this.options = opt;
            return this;
        }

        public Builder putBytes(String key, byte[] data)
        {
            // A null array is skipped, and the map is created only on the first stored entry, so
            // byteData stays null if nothing is added.
            if (data != null)
            {
                if (byteData == null)
                {
                    byteData = new ArrayMap<>();
                }
                byteData.put(key, data);
            }

            return this;
        }

        public Builder putFile(String key, File file)
        {
            // Files that do not exist at the moment of the call are skipped silently.
            if (file != null && file.exists()){
                if (fileData == null){
                    fileData = new ArrayMap<>();
                }
                fileData.put(key, file);
            }
            return this;
        }

        public Builder putFilePath(String key, String filePath){
            if (!TextUtils.isEmpty(filePath)){
                return putFile(key, new File(filePath));
            }
            return this;
        }

        /**
         * A null or empty input map is ignored; otherwise its entries are merged in, replacing
         * values under the same keys, and putAllFiles does the same.
         */
        public Builder putAllBytes(Map<String, byte[]> bytes)
        {
            if (bytes != null && bytes.size() > 0)
            {
                if (byteData == null)
                {
                    byteData = new ArrayMap<>(bytes.size());
                }
                byteData.putAll(bytes);
            }
            return this;
        }

        public Builder putAllFiles(Map<String, File> files)
        {
            if (files != null && files.size() > 0)
            {
                if (fileData == null) {
                    fileData = new ArrayMap<>(files.size());
                }
                fileData.putAll(files);
            }
            return this;
        }

        public Builder putAllFilePaths(Map<String, String> filePaths)
        {
            if (filePaths != null && filePaths.size() > 0){
                // Each path goes through putFilePath, so empty paths and nonexistent files are
                // dropped one at a time.
                for (String key : filePaths.keySet()){
                    putFilePath(key, filePaths.get(key));
                }
            }
            return this;
        }

        public Builder setListener(UploadListener listener){
            this.listener = listener;
            return this;
        }

        public UploadTask build(Context context){
            // Every builder, whatever its type or server, yields an AliOssUploadTask created with
            // this builder and the given context.
            return new AliOssUploadTask(this, context);
        }
    }



    public interface UploadListener {
        void onNetworkLost(String key);

        void onSuccess(UploadTask task, String key, String url, JSONObject result);

        void onError(UploadTask task, String key, int errorCode,
                     String errorInfo, LinkedList<String> pending,
                     LinkedList<String> completed);

        void onComplete(UploadTask task, LinkedList<String> pending,
                        LinkedList<String> completed);

        void onProgress(UploadTask task, String key, double percent);
    }



}
