/*
 * Uploads a file to Alibaba Cloud OSS. buildKey first asks the app server for a time stamp and
 * then for a storage key, endpoint and bucket. upload then parses a JSON STS token, puts the file
 * asynchronously and reports through the inherited listener. The OSS client and its configuration
 * are static, so all instances share one client: the first upload with a non-empty endpoint
 * creates it, and later uploads only give it new credentials.
 */
package com.meldavel.drarero.live.toolkit.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.myhttp.HttpManager;

import java.io.File;

import org.json.JSONObject;

import tv.miroro.zues.logger.TaggedLogger;

public class OssUploader extends AbstractUploader {
	private static final String TAG = "AliFileUpload";
	/**
	 * Once created, this client keeps the endpoint of the key that created it; later keys only
	 * supply the bucket and object key.
	 */
	private static OSS ossClient;
	private TaggedLogger logger = new TaggedLogger(this);
	private boolean cancelled = false;
	private OSSCredentialProvider credentialProvider = null;
	/**
	 * Built by the first constructor that finds it null and reused for the shared client.
	 */
	private static ClientConfiguration clientConfig;
	private HttpManager apiClient = null;
	private Context context2 = null;

	public OssUploader(Context context) {
		super(context);
		context2 = context;
		if (apiClient == null) {
			apiClient = HttpManager.getInstance();
		}

		if (clientConfig == null) {
			clientConfig = new ClientConfiguration();
			clientConfig.setConnectionTimeout(15 * 1000); // 连接超时15秒
			clientConfig.setSocketTimeout(15 * 1000); // socket超时15秒
			clientConfig.setMaxConcurrentRequest(5); // 最大并发请求数5个
			clientConfig.setMaxErrorRetry(2); // 失败后最大重试次数2次
		}
	}

	@Override
	public void upload(String filePath, Object token, Object keytemp) {
		// The token must be a JSON string with accessKeyId, accessKeySecret, securityToken and
		// expiration, or parseToken returns null. The key must be the OssUploadKey that buildKey
		// returns, or the cast throws.
		OSSFederationToken tk = parseToken((String)token);
		OssUploadKey key = (OssUploadKey)keytemp;
		if (tk == null || key == null) {
			listener.onFailure(tag, null);
			return;
		}
		credentialProvider = new OSSStsTokenCredentialProvider(tk.getTempAK(), tk.getTempSK(), tk.getSecurityToken());
		// With no client yet and an empty endpoint there is nothing to connect to, so the last
		// branch reports failure.
		if (ossClient == null && !TextUtils.isEmpty(key.endpoint)) {
			ossClient = new OSSClient(this.context2, key.endpoint, credentialProvider, clientConfig);
		} else if (ossClient != null) {
			ossClient.updateCredentialProvider(credentialProvider);
		} else {
			listener.onFailure(tag, null);
			return;
		}
		// The bucket and object key come from the server's reply, not from the local file name.
		PutObjectRequest put = new PutObjectRequest(key.bucket, key.key, filePath);
		ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				handleSuccess(request, result);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
				handleFailure(request, clientExcepion, serviceException);
			}

			// Reports the object key, not the presigned URL; the URL is only logged.
			public void handleSuccess(final PutObjectRequest request, final PutObjectResult result) {
				String url = ossClient.presignPublicObjectURL(key.bucket, key.key);
				logger.debug("url = " + url);
				String returnValue = key.key;
				listener.onSuccess(tag, returnValue);
			}

			public void handleFailure(final PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
				// 请求异常
				if (clientExcepion != null) {
					// 本地异常如网络异常等
					ThrowableExtension.printStackTrace(clientExcepion);
					listener.onFailure(tag, clientExcepion);
				}
				if (serviceException != null) {
					// 服务异常
					listener.onFailure(tag, serviceException);
				}
			}
		});

	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public Object buildKey(String type, String name, File file) {

		// Both server requests run here, before upload, and UploadManager calls this from its
		// background task. An empty time stamp or an empty reply gives null, which the task
		// reports as a failure.
		String ts = apiClient.fetchTimestampSync();
		if (TextUtils.isEmpty(ts)) {
			return null;
		}
		// Sends the server's time stamp as _t, together with the upload type and the bare file
		// name.
		String key = apiClient.requestSync(HttpManager.apiHost + "api/upload/key.htm",
				new Object[] { "type", type, "filename", file.getName() , "_t", ts});
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		return parseUploadKey(key);
	}

	/**
	 * Any parse error is printed and swallowed, so the method returns null and upload reports a
	 * failure.
	 */
	private OSSFederationToken parseToken(String token) {
		OSSFederationToken tk = null;
		try {
			JSONObject json = new JSONObject(token);
			String ak = json.getString("accessKeyId");
			String sk = json.getString("accessKeySecret");
			String ts = json.getString("securityToken");
			String et = json.getString("expiration");
			tk = new OSSFederationToken(ak, sk, ts, et);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return tk;
	}

	/**
	 * Expects key, endPoint and bucket inside a data object, as in
	 * {"data":{"key":…,"endPoint":…,"bucket":…}}; any other shape yields null.
	 */
	private OssUploadKey parseUploadKey(String res) {
		OssUploadKey key = null;
		try {
			JSONObject json = new JSONObject(res).getJSONObject("data");
			key = new OssUploadKey(json.getString("key"), json.getString("endPoint"), json.getString("bucket"));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return key;
	}

	private class OssUploadKey {
		public String key, endpoint, bucket;

		public OssUploadKey(String key, String endpoint, String bucket) {
			this.key = key;
			this.endpoint = endpoint;
			this.bucket = bucket;
		}
	}
}
