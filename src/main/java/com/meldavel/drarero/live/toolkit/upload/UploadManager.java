/*
 * Runs a two-step upload for the caller: it requests an upload token from the app server, then
 * hands the token and the file to an AsyncTask that builds a storage key and starts an
 * OssUploader. The uploader's listener turns results into progress values. The caller's
 * ResultCallback therefore hears onStart, then either onSuccess with the storage key as its tag,
 * or onFailure with -1 or with the token request's status code.
 */
package com.meldavel.drarero.live.toolkit.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;

public class UploadManager {
	private Context context;
	private ResultCallback callback;

	public static final String TAG_EMPTY_A = "";
	public static final String TAG_EMPTY_B = "";
	public static final String TAG_EMPTY_C = "";

	public UploadManager(Context context) {
		this.context = context;
	}

	/**
	 * Requests an upload token and then uploads the file in the background.
	 *
	 * @param type
	 *            upload type, see AbstractUploader.TYPE_XXX
	 * @param deviceId
	 *            path segment of the storage key
	 * @param file
	 * @param callback
	 *            receives the storage key on success, or a failure
	 */
	public void upload(final String type, final String deviceId, final File file, final ResultCallback callback) {
		this.callback = callback;

		// A missing file or a directory fails at once with -1, before any network call.
		if (file == null || !file.exists() || file.isDirectory()) {
			if (this.callback != null) {
				this.callback.onFailure(-1, null);
			}
			return;
		}

		HttpManager.getInstance().getUploadToken(new ResultCallback() {

			@Override
			public void onFailure(int statusCode, String error) {
				if (callback != null) {
					callback.onFailure(statusCode, error);
				}
			}

			@Override
			public void onSuccess(String tag, JSONObject response) {

				if (response == null) {
					// Calls this wrapper's own onFailure, which forwards to the caller.
					onFailure(-1, null);
					return;
				}

				int code = response.optInt("code", -1);
				String token = response.optString("data", null);
				// The server signals success with code 0 and puts the token in data.
				if (code != 0 || StringUtils.isEmpty(token)) {
					onFailure(-1, null);
					return;
				}

				UploadTask2 task = new UploadTask2(context, callback);
				// The order matters, because runUpload reads params as type, deviceId, file,
				// token.
				task.execute(type, deviceId, file, token);

			}

			@Override
			public void onStart() {
				if (callback != null) {
					callback.onStart();
				}
			}
		}, type, TAG_EMPTY_C);

	}

	public static class UploadTask2 extends AsyncTask<Object, String, Object> {
		private AbstractUploader uploader;
		private WeakReference<Context> contextRef;
		private WeakReference<ResultCallback> callbackRef;
		private ResultCallback callback; // keeps the callback reachable while the task runs: callers keep no other reference

		public UploadTask2(Context context, ResultCallback callback) {
			this.contextRef = new WeakReference<Context>(context);
			this.callbackRef = new WeakReference<ResultCallback>(callback);
			this.callback = callback;
		}

		private AbstractUploader createUploader(String token, Context context) {
			AbstractUploader uploader = null;
			uploader = new OssUploader(context);
			return uploader;
		}

		@Override
		protected Object doInBackground(Object... params) {
			return runUpload(params);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			handleProgress(values);
		}

		/**
		 * Returns as soon as the put has started. The result comes later through listener, and
		 * publishProgress hands it to handleProgress on the main thread.
		 */
		protected Void runUpload(Object... params) {

			if (contextRef != null && contextRef.get() != null) {
				// createUploader returns an OssUploader whatever token it is given.
				uploader = createUploader(TAG_EMPTY_A, contextRef.get());
			}
			if (uploader != null) {

				File f = (File) params[2];
				Object key = uploader.buildKey((String) params[0], (String) params[1], f);
				if (key != null) {
					uploader.setListener(this.listener);
					uploader.upload(f.getAbsolutePath(), (String) params[3], key);
				} else {
					publishProgress("fail");
				}
			}
			return null;
		}

		/**
		 * Values are either ("success", key) or ("fail"). If the callback has already been
		 * garbage-collected, the result is dropped.
		 */
		protected void handleProgress(String... values) {
			super.onProgressUpdate(values);
			if (callbackRef != null && callbackRef.get() != null) {
				if (values[0].equals("success")) {
					callbackRef.get().onSuccess(values[1], null);
				} else if (values[0].equals("fail")) {
					callbackRef.get().onFailure(-1, null);
				}
			}
		}

		private AbstractUploader.UploadListener listener = new AbstractUploader.UploadListener() {
			@Override
			public void onSuccess(Object tag, Object result) {
				// For OssUploader the result is the object key string, so an empty key counts as a
				// failure.
				String url = result.toString();
				if (StringUtils.isEmpty(url)) {
					publishProgress("fail");
				} else {
					publishProgress("success", url);
				}
			}

			@Override
			public void onFailure(Object tag, Object error) {
				publishProgress("fail");
			}

			// onCode and onCancel are not forwarded, so the caller sees only success or failure.
			@Override
			public void onCode(Object tag, int code) {
			}

			@Override
			public void onCancel(Object tag, Object error) {
			}
		};
	}
}
