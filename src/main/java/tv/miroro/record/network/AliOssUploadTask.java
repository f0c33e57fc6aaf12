/*
 * Uploads a task's byte arrays and files to object storage through the OSS client, using temporary
 * credentials parsed from a token JSON and a per-key bucket, object key and endpoint from
 * resolveBucket. Each byte array goes up as one asynchronous put. Each file goes up on its own
 * thread as a multipart upload of 128 KB parts, which can resume. Upload ids and buckets per key
 * are mirrored to JSON files under the app directory and reloaded at each onVideoInfo. A cancelled
 * upload's part tags are saved in a file named by its upload id, and results go to the inherited
 * listener.
 */
package tv.miroro.record.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.datastruct.NoPubVideoInfo;
import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.utils.IoUtils;
import tv.miroro.zues.utils.ScreenUtils;

public class AliOssUploadTask extends UploadTask {
    private static final String TAG = "AliUploadTask";
    private final static String UPLOAD_FILE_NAME = "upload_file";
    private final static String BUCKET_FILE_NAME = "bucket_file";
    private String bucketName = "qms-xnm-test";
    private static final String ossEndpoint = "http://oss-cn-shanghai.aliyuncs.com";
    private static final String baseDir = DeviceInfo.Paths.APP_DIR;
    /**
     * Both files hold Gson JSON of a map keyed by the caller's upload key: this one holds the
     * bucket info, and uploadFilePath holds the multipart upload ids.
     */
    private static final String bucketFilePath = baseDir + File.separator + BUCKET_FILE_NAME;
    private static final String uploadFilePath = baseDir + File.separator + UPLOAD_FILE_NAME;

    private OSSCredentialProvider credentialProvider = null;

    /**
     * Replaced wholesale by loadCaches and rewritten to bucketFilePath after every add or remove,
     * so it survives restarts.
     */
    private HashMap<String, OssBucket> bucketCache = new HashMap<>(); // val为bucket信息
    /**
     * Lets an interrupted file upload reuse its multipart upload id; it is persisted to
     * uploadFilePath the same way.
     */
    private HashMap<String, String> uploadIdCache = new HashMap<>(); // val为uploadId
    private ArrayList<PartETag> partETags = new ArrayList<>();


    /**
     * Static, so the configuration and the current client are shared by every instance; ossClient
     * is replaced whenever a resolved bucket names an endpoint.
     */
    private static ClientConfiguration clientConfig;
    private static OSS ossClient;
    private OSSAsyncTask asyncTask;
    private OSSFederationToken federationToken;
    private ResumableUploadRequest resumableRequest;
    /**
     * Key of the most recently reached file upload, passed to onNetworkLost.
     */
    private String currentKey;

    private BroadcastReceiver networkReceiver;
    private Context context = null;
    /**
     * The context must be non-null, since the connectivity receiver is registered on it right
     * away. The shared client configuration is built once, with 15 s connect and socket timeouts,
     * at most 5 concurrent requests and 2 retries.
     */
    protected AliOssUploadTask(Builder builder , Context context) {
        super(builder);
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        if (clientConfig == null) {
            clientConfig = new ClientConfiguration();
            clientConfig.setConnectionTimeout(15 * 1000);
            clientConfig.setSocketTimeout(15 * 1000);
            clientConfig.setMaxConcurrentRequest(5);
            clientConfig.setMaxErrorRetry(2);
        }
        this.context = context;
        registerNetworkReceiver();
    }

    /**
     * Within this class the flag is read only by the multipart loop after each part, which then
     * saves its part tags and stops, and by isCancelled; byte-array puts already issued are not
     * checked against it.
     */
    @Override
    public void cancel() {
        super.cancel();
        cancelled = true;
    }

    /**
     * Stops listening for connectivity changes, so onNetworkLost is no longer sent after this.
     */
    @Override
    public void onPrepare() {
        unregisterNetworkReceiver();
    }

    /**
     * Order matters here. Caches are loaded before any bucket lookup so stored buckets and upload
     * ids are reused, and credentials are built before any client is created. Returns without
     * uploading when the token cannot be parsed.
     */
    @Override
    public void onVideoInfo(String tokenInfo, NoPubVideoInfo info) {
        // Cleared on every run so a task cancelled earlier can upload again and resume.
        cancelled = false;
        loadCaches();
        OSSFederationToken token = parseFederationToken(tokenInfo);
        if (null == token)
            return;
        // Kept in the field so every client created below signs with these temporary keys.
        credentialProvider = new OSSStsTokenCredentialProvider(token.getTempAK(), token.getTempSK(), token.getSecurityToken());
        if (isEmpty()) {
            return;
        }
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/oss_record/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (byteData != null) {
            for (final String k : byteData.keySet()) {
                final byte[] bytes = byteData.get(k);
                // Null or empty arrays are skipped without entering pending.
                if (bytes == null || bytes.length == 0) {
                    continue;
                }
                // A key already pending throws, abandoning the rest of this call; uploads started
                // before it keep running.
                if (pending.contains(k)) {
                    throw new IllegalArgumentException("repeated key!! please check your key is unique");
                }
                pending.add(k);
                final OssBucket ossBucket = resolveBucket(k, String.valueOf(type));
                // A failed bucket lookup returns from the whole method, so no later byte array or
                // file is started in this call.
                if (ossBucket == null) {
                    return;
                }
                // The inherited key ends up holding the object key of the last entry started.
                key = ossBucket.key;
                // With an empty endpoint the previously created shared client is reused.
                if (!TextUtils.isEmpty(ossBucket.endPoint)) {
                    ossClient = new OSSClient(context, ossBucket.endPoint, credentialProvider, clientConfig);
                }
                final PutObjectRequest put = new PutObjectRequest(ossBucket.bucket, ossBucket.key, bytes);
                // Progress is forwarded under the caller's key, not the object key.
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        notifyProgress(request, currentSize, totalSize);
                    }

                    private void notifyProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                        if (listener != null) {
                            // A fraction from 0 to 1; for example, 65536 of 262144 bytes reports
                            // 0.25.
                            listener.onProgress(AliOssUploadTask.this, k, 1.0f * currentSize / totalSize);
                        }
                    }
                });
                // Only the latest put is kept in asyncTask; each callback closes over its own k
                // and put.
                asyncTask = ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        onPutSuccess(request, result);
                    }

                    @Override
                    public void onFailure(PutObjectRequest objectRequest, ClientException clientException, ServiceException serviceException) {
                        onPutFailure(objectRequest, clientException, serviceException);
                    }

                    // The listener gets the caller's key, the stored object key and a JSON holding
                    // the status code and key, and then the key is marked uploaded.
                    private void onPutSuccess(PutObjectRequest request, PutObjectResult result) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("code", result.getStatusCode());
                            obj.put("key", k);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        if (listener != null) {
                            listener.onSuccess(AliOssUploadTask.this, k, put.getObjectKey(), obj);
                        }
                        markUploaded(k);
                    }

                    private void onPutFailure(PutObjectRequest objectRequest, ClientException clientException, ServiceException serviceException) {
                        // Client errors are reported with code -1 and the exception text; if both
                        // exceptions are present, two errors are sent for one key.
                        if (clientException != null) {
                            ThrowableExtension.printStackTrace(clientException);
                            notifyError(k, -1, clientException.toString());
                        }
                        // Service errors report their status code and raw message.
                        if (serviceException != null) {
                            notifyError(k, serviceException.getStatusCode(), serviceException.getRawMessage());
                        }
                    }
                });
            }
        }

        if (fileData != null) {
            for (final String k : fileData.keySet()) {
                final File file = fileData.get(k);
                // Missing files and files of Integer.MAX_VALUE bytes or more are skipped without
                // entering pending.
                if (file == null || !file.exists() || file.length() >= Integer.MAX_VALUE) {
                    continue;
                }
                if (pending.contains(k)) {
                    throw new IllegalArgumentException("repeated key!! please check your key is unique");
                }
                pending.add(k);
                // Set as each file is reached, before its bucket lookup, so a network-loss report
                // names this key.
                currentKey = k;
                final OssBucket ossBucket = resolveBucket(k, String.valueOf(type));
                if (ossBucket == null) {
                    return;
                }
                key = ossBucket.key;
                if (!TextUtils.isEmpty(ossBucket.endPoint)) {
                    ossClient = new OSSClient(context, ossBucket.endPoint, credentialProvider, clientConfig);
                }
                // Captured so this file's thread keeps its client even when a later iteration
                // replaces the shared static one.
                final OSS fileClient = ossClient;
                try {
                    FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            String uploadId;
                            // A cached id means an earlier run started this file; reusing it lets
                            // the saved part tags apply.
                            if (uploadIdCache.containsKey(k)) {
                                uploadId = uploadIdCache.get(k);
                            } else {
                                // 创建MultipartUpload的请求
                                InitiateMultipartUploadRequest uploadRequest = new InitiateMultipartUploadRequest(ossBucket.bucket, ossBucket.key);
                                InitiateMultipartUploadResult uploadResult = fileClient.initMultipartUpload(uploadRequest);
                                uploadId = uploadResult.getUploadId();
                                // The new id is written to disk before any part is sent, so a
                                // restart mid-upload can still resume.
                                uploadIdCache.put(k, uploadId);
                                String uploadFilePath = baseDir + File.separator + UPLOAD_FILE_NAME;
                                IoUtils.writeString(new Gson().toJson(uploadIdCache, new TypeToken<HashMap<String, String>>() {
                                }.getType()), "UTF-8", new File(uploadFilePath));
                            }
                            // 上传分段
                            String partETagPath = baseDir + File.separator + uploadId;
                            // Restores the tags saved when this upload was last cancelled, read
                            // from the file named by the upload id.
                            ArrayList<PartETag> partETags = new ArrayList<>();
                            String json = "";
                            if (new File(partETagPath).exists()) {
                                json = IoUtils.readString(partETagPath, "UTF-8");
                            }
                            if (!TextUtils.isEmpty(json)) {
                                Gson gson = new Gson();
                                partETags = gson.fromJson(json, new TypeToken<ArrayList<PartETag>>() {
                                }.getType());
                            }
                            InputStream input = new FileInputStream(file);
                            long fileSize = file.length();
                            // 设置每块为 128K.
                            long partSize = 1024 * 128;
                            // 已上传的字节数.
                            long uploadPart = 0;
                            // 分块序号
                            int partCount = 1;
                            int len;
                            List<PartETag> partETagList = new ArrayList<PartETag>();
                            // Resuming assumes the saved tags are full 128 KB parts from the start
                            // of the file. With 3 saved tags, numbering continues at part 4 and 3
                            // × 131072 = 393216 bytes are skipped; with none, it starts at part 1
                            // and byte 0.
                            partCount = partETags.size() < 0 ? partCount : partETags.size() + 1;
                            uploadPart = partETags.size() < 0 ? uploadPart : partETags.size() * partSize;
                            if (partETags.size() >= 0) {
                                partETagList.addAll(partETags);
                                // The saved tags are moved into the list used for completion.
                                partETags.clear();
                                // If the saved parts already cover the whole file, no part is
                                // sent and the upload goes straight to completion.
                                input.skip(uploadPart);
                            }
                            // 开始上传
                            while (uploadPart < fileSize) {
                                // Only the last part is short; for example, a 300000-byte file
                                // sends 131072, then 131072, then 37856 bytes.
                                len = (int) Math.min(partSize, fileSize - uploadPart);
                                byte[] buffer = IOUtils.readStreamAsBytesArray(input, len);
                                UploadPartRequest uploadPartRequest = new UploadPartRequest(ossBucket.bucket, ossBucket.key, uploadId, partCount);
                                uploadPartRequest.setPartContent(buffer);
                                UploadPartResult uploadPartResult = fileClient.uploadPart(uploadPartRequest);
                                // Completion needs every part's number and returned ETag, restored
                                // ones included, in order.
                                partETagList.add(new PartETag(partCount, uploadPartResult.getETag()));
                                uploadPart = uploadPart + len;
                                partCount++;
                                // Reported after each part; for example, 262144 of 300000 bytes
                                // gives about 0.87.
                                if (listener != null) listener.onProgress(AliOssUploadTask.this, k, (float) uploadPart / fileSize);
                                // Checked only between parts, so the part in flight finishes
                                // first. The full tag list is saved under the upload id and the
                                // thread ends with no callback, leaving the key pending and its
                                // upload id cached for the next run.
                                if (cancelled) {
                                    Gson gson = new Gson();
                                    IoUtils.writeString(gson.toJson(partETagList, new TypeToken<ArrayList<PartETag>>() {
                                    }.getType()), "UTF-8", new File(partETagPath));
                                    return null;
                                }
                            }
                            // 完成上传.
                            CompleteMultipartUploadRequest completeRequest = new CompleteMultipartUploadRequest(ossBucket.bucket, ossBucket.key, uploadId, partETagList);
                            CompleteMultipartUploadResult completeResult = fileClient.completeMultipartUpload(completeRequest);
                            JSONObject obj = new JSONObject();
                            obj.put("code", completeResult.getStatusCode());
                            obj.put("key", k);
                            // After completion, the cached upload id and bucket for this key are
                            // dropped, so the same key later starts fresh. This comes before the
                            // completion callbacks, which may start the next upload at once.
                            removeCache(k);
                            if (listener != null) listener.onSuccess(AliOssUploadTask.this, k, completeResult.getObjectKey(), obj);
                            markUploaded(k);
                            return null;
                        }
                    }) {
                        @Override
                        protected void done() {
                            try {
                                get();
                            } catch (Exception e) {
                                notifyError(k, -1, e.toString());
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    };
                    // Each file uploads on its own thread. Exceptions thrown inside call() are
                    // reported from done(); this catch only sees failures from creating or
                    // starting it.
                    new Thread(task).start();
                } catch (Exception e) {
                    notifyError(k, -1, e.toString());
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Reports the flag set by cancel and cleared at the start of onVideoInfo.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only the in-memory data is dropped; the cache maps and their files stay.
     */
    @Override
    public void clearData() {
        fileData = null;
        byteData = null;
    }

    /**
     * Each map is rewritten to disk only when it actually held the key, so a miss costs no file
     * write.
     */
    private void removeCache(String key) {
        Gson gson = new Gson();
        if (uploadIdCache.containsKey(key)) {
            uploadIdCache.remove(key);
            IoUtils.writeString(gson.toJson(uploadIdCache, new TypeToken<HashMap<String, String>>() {
            }.getType()), "UTF-8", new File(uploadFilePath));
        }
        if (bucketCache.containsKey(key)) {
            bucketCache.remove(key);
            IoUtils.writeString(gson.toJson(bucketCache, new TypeToken<HashMap<String, OssBucket>>() {
            }.getType()), "UTF-8", new File(bucketFilePath));
        }
    }

    @Override
    public boolean removeData(String k) {
        removeCache(k);
        return super.removeData(k);
    }

    /**
     * A cached entry is returned with no request. Otherwise the server is asked through ApiClient
     * with ua, which callers here pass as the task type in string form. An empty reply or
     * unparsable JSON returns null and caches nothing, so the next call asks again. Successful
     * results are cached and written to bucketFilePath.
     */
    public OssBucket resolveBucket(final String key, String ua) {
        if (bucketCache.containsKey(key)) {
            return bucketCache.get(key);
        }
        String json = ApiClient.getInstance().fetchUploadKey(ua, key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        OssBucket ossBucket = parseBucket(json);
        if (ossBucket != null) {
            bucketCache.put(key, ossBucket);
            IoUtils.writeString(new Gson().toJson(bucketCache, new TypeToken<HashMap<String, OssBucket>>() {
            }.getType()), "UTF-8", new File(bucketFilePath));
        }
        return ossBucket;
    }


    /**
     * One server-resolved target, holding the object key to write, the endpoint for the client and
     * the bucket name; Gson stores these in bucketFilePath.
     */
    private class OssBucket {
        public String key;
        public String endPoint;
        public String bucket;

        public OssBucket(String key, String endPoint, String bucket) {
            this.key = key;
            this.endPoint = endPoint;
            this.bucket = bucket;
        }

        @Override
        public String toString() {
            return "OSSBucket{" +
                    "key='" + key + '\'' +
                    ", endPoint='" + endPoint + '\'' +
                    ", bucket='" + bucket + '\'' +
                    '}';
        }
    }

    /**
     * Creates the app directory, one level only, if needed. Each map is replaced wholesale by its
     * file's contents, so in-memory entries not on disk are lost; a missing or empty file leaves
     * that map as it was.
     */
    private void loadCaches() {
        File dir = new File(baseDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        String uploadFilePath = baseDir + File.separator + UPLOAD_FILE_NAME;
        if (new File(uploadFilePath).exists()) {
            String json = IoUtils.readString(uploadFilePath, "UTF-8");
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(json)) {
                uploadIdCache = gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
            }
        }
        String bucketFilePath = baseDir + File.separator + BUCKET_FILE_NAME;
        if (new File(bucketFilePath).exists()) {
            String json = IoUtils.readString(bucketFilePath, "UTF-8");
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(json)) {
                bucketCache = gson.fromJson(json, new TypeToken<HashMap<String, OssBucket>>() {
                }.getType());
            }
        }
    }

    /**
     * Malformed JSON, or a missing accessKeyId, accessKeySecret, securityToken or expiration,
     * prints the error and returns null, which stops onVideoInfo.
     */
    private OSSFederationToken parseFederationToken(String json) {
        OSSFederationToken federationToken = null;
        try {
            JSONObject o = new JSONObject(json);
            String accessKeyId = o.getString("accessKeyId");
            String accessKeySecret = o.getString("accessKeySecret");
            String securityToken = o.getString("securityToken");
            String expiration = o.getString("expiration");
            federationToken = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return federationToken;
    }

    /**
     * Expects a data object holding key, bucket and endPoint strings; malformed JSON or any
     * missing field prints the error and yields null.
     */
    private OssBucket parseBucket(String json) {
        OssBucket ossBucket = null;
        try {
            String key = null;
            JSONObject o = new JSONObject(json).getJSONObject("data");
            key = o.getString("key");
            String bucket = o.getString("bucket");
            String endPoint = o.getString("endPoint");
            ossBucket = new OssBucket(key, endPoint, bucket);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return ossBucket;
    }


    /**
     * On any connectivity broadcast while the network is unavailable, reports currentKey, which is
     * null until a file upload has been reached.
     */
    private void registerNetworkReceiver() {
        this.networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!ScreenUtils.isNetworkAvailable()) {
                    listener.onNetworkLost(currentKey);
                }
            }
        };
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * Clearing the field makes repeated calls do nothing, for example onPrepare after an earlier
     * unregister.
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

}
