/*
 * Hosts a WebView for the URL passed as intent data. Unless that URL already contains "token", its
 * query is first rebuilt with app key, token, locale, country and device fields and then signed by
 * signUrl. Page callbacks drive a loading overlay, and an error tag stored on the WebView decides
 * which state onPageFinished shows. Pages reach the app through the MiroRoJS bridge: switchView
 * opens nested pages, returns credentials, opens the country screen or starts an upload. The
 * upload result returns through onActivityResult into AvatarPicker and then reportUpload. Bridge
 * methods run on a WebView thread, so finishing and toasts are posted to the handler.
 */
package tv.miroro.record.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import jalvebex.core.Signer;
import tv.miroro.record.R;
import tv.miroro.record.RecordManager;
import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.ApiPaths;
import tv.miroro.record.network.UploadListener;
import tv.miroro.record.network.b.HttpRequester;
import tv.miroro.record.ui.base.BaseAppCompatActivity;
import tv.miroro.record.utils.AppPreferences;
import tv.miroro.record.utils.DialogWindowUtils;
import tv.miroro.record.utils.RecordHelper;
import tv.miroro.record.utils.RecordLogger;
import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.interceptor.SignerHolder;
import tv.miroro.zues.utils.ScreenUtils;

public class WebViewActivity extends BaseAppCompatActivity {

	private static final String TAG = "WebViewActivity";

	private WebView webView;

	private TextView titleView;

	private View emptyView;

	private ImageView loadingView;

	private TextView emptyText;

	/**
	 * These upload fields are filled by switchView("upload") and read later by onActivityResult
	 * and reportUpload.
	 */
	private String uploadTargetKey = null;
	/**
	 * Stays 2 until a page requests an upload, and that request falls back to 3 when it has no
	 * "type".
	 */
	private int uploadType = 2;
	private String uploadPath = null;
	private String uploadedUrl = null;
	private int uploadIndex = -1;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while the bridge's getToken reads
	 * it on a WebView thread.
	 */
	private volatile String currentUrl = null;
	private final static int MSG_SHOW_TIP = 0x22;
	/** 上传成功 */
	private final static int MSG_SHOW_UPLOAD_SUCCESS = 0x11;

	private final static int MSG_FINISH = 0x33;

	private final static int MSG_START_ACTIVITY = 0x44;
	/**
	 * Created on the first activity result and reused afterwards, so its path and type are set
	 * only once, from the upload fields at that moment.
	 */
	private tv.miroro.record.ui.AvatarPicker pickerDialog = null;

	/**
	 * The user id is appended to this prefix when no page has supplied an upload path.
	 */
	private final String defaultPathPrefix = "jellyfish/idcard/";

	/**
	 * Built without a Looper, so it runs on the thread that creates the activity, and bridge calls
	 * from other threads act on the UI through it.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MSG_FINISH:
					finish();
					break;
				case MSG_SHOW_TIP:
					DialogWindowUtils.dismissLoadingDialog(getSupportFragmentManager());
					RecordHelper.showAppToast((String) msg.obj);
					break;
				// Shows the loading dialog with the success text, and a later MSG_SHOW_TIP
				// dismisses it.
				case MSG_SHOW_UPLOAD_SUCCESS:
					DialogWindowUtils.showLoadingDialog(getSupportFragmentManager(), getString(R.string
							.csrec_upload_picture_success_tip));
					break;
				case MSG_START_ACTIVITY:
					startActivity((Intent) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	protected boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csrec_webview_activity_layout);
		Intent intent = getIntent();
		// Without an intent or a URI there is nothing to load, so the activity closes.
		if(null == intent){
			finish();
			return;
		}
		Uri uri = intent.getData();
		if(null == uri){
			finish();
			return;
		}
		String finalUrl = uri.toString();
		webView = (WebView)findViewById(R.id.csrec_webview);
		titleView = (TextView)findViewById(R.id.csrec_title);
		emptyView = findViewById(R.id.csrec_rl_empty);
		loadingView = (ImageView) findViewById(R.id.csrec_iv_loading);
		emptyText = (TextView) findViewById(R.id.csrec_tv_empty);
		String title = intent.getStringExtra("title");
		if(null != title){
			titleView.setText(title);
		}

		// Stays the raw URL when it already contains "token"; such a page loads unsigned and with
		// the default user agent.
		StringBuilder stringBuilder = new StringBuilder(finalUrl);
		if(!finalUrl.contains("token")){
            Map<String, String> kvs = new HashMap<>();
            // Only the anchor-rule page gets the "GLAndroid" key, and every other page gets
            // "GLRecAndroid".
            if(finalUrl.contains(ApiPaths.PATH_ANCHOR_RULE)) {
                kvs.put("_appkey", "GLAndroid");
            } else {
                kvs.put("_appkey", "GLRecAndroid");
            }
            String token = AppPreferences.getInstance().getToken();
            // The stored token is added only for URLs that isMiroroUrl accepts.
            if(null != token && RecordHelper.isMiroroUrl(finalUrl)){
                kvs.put("token", token);
            }
            if (!"gp".equals("miroro")) {
                kvs.put("_locale", AppPreferences.getInstance().getLocale());
                kvs.put("_language", AppPreferences.getInstance().getLanguage());
                if (TextUtils.isEmpty(AppPreferences.getInstance().getCountryCode())) { // 未设置国家码——默认
                    kvs.put("countryName", "Indonesia");
                    kvs.put("countryCode", "62");
                } else {
                    // Left plain: getSyncBody encodes the query values.
                    kvs.put("countryName", AppPreferences.getInstance().getCountryName());
                    // substring(1) drops the first character of the stored code, so "+62" becomes
                    // "62", the same form as the default.
                    kvs.put("countryCode", AppPreferences.getInstance().getCountryCode().substring(1));
                }
            }
            String queryString = HttpRequester.getInstance().getSyncBody(finalUrl, kvs);
            if(finalUrl.contains("?")){
                // The rebuilt query already holds the page's own parameters.
                stringBuilder.replace(finalUrl.indexOf('?') + 1, finalUrl.length(), queryString);
            } else {
                stringBuilder.append("?").append(queryString);
            }
            if(!finalUrl.contains("_appVersion=")){
                // The version value is appended as the fixed number 218 unless the page already
                // sets one.
                stringBuilder.append("&_appVersion=").append(218);
            }
            if(!finalUrl.contains("device_board")){
				// Device fields are appended raw and unencoded, and entries with empty values are
				// skipped.
				for (String key : DeviceInfo.DEVICE_INFO.keySet()) {
					String value = DeviceInfo.DEVICE_INFO.get(key);
					if(TextUtils.isEmpty(value)) {
						continue;
					}
					stringBuilder.append("&").append(key).append("=").append(value);
				}
            }
			// This runs after every field is appended, so the signature covers all of them.
			stringBuilder = signUrl(stringBuilder.toString());
			// Only rebuilt URLs get the API client's user agent.
			webView.getSettings().setUserAgentString(ApiClient.getInstance().getUserAgent());
		}
		Map<String, String> properties = new HashMap<>();
		properties.put("URL", stringBuilder.toString());

		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page's own title replaces the title passed in the intent.
				titleView.setText(title);
			}
		});

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {
				// Downloads are handed to another app; when no activity can take the ACTION_VIEW
				// intent, the download is dropped.
				if(null == url){
					return;
				}
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if(tv.miroro.record.utils.RecordHelper.canResolveIntent(WebViewActivity.this, intent)) {
					startActivity(intent);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recorded here so getToken can check which page is asking.
				currentUrl = url;
				loadingView.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.VISIBLE);
				if (loadingView != null) {
					Drawable background = loadingView.getDrawable();
					if (background instanceof AnimationDrawable) {
						((AnimationDrawable) background).start();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onReceivedError sets this tag, and nothing here clears it, so after one failure
				// every later finish takes the failure branch.
				String error = (String) view.getTag();
				if (error != null && error.equals("error")) {
					if (loadingView != null) {
						Drawable background = loadingView.getDrawable();
						if (background instanceof AnimationDrawable) {
							((AnimationDrawable) background).stop();
						}
						loadingView.setImageResource(R.drawable.csrec_record_not_support);
					}
					emptyText.setText(getString(R.string.csrec_get_data_failed));
				} else {
					if (loadingView != null) {
						Drawable background = loadingView.getDrawable();
						if (background instanceof AnimationDrawable) {
							((AnimationDrawable) background).stop();
						}
						loadingView.setVisibility(View.GONE);
					}
					// On success the whole empty view is hidden along with the spinner.
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.setTag("error");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				String errUrl = null;
				if (error != null) {
					errUrl = error.getUrl();
				}
				String siteName = errUrl;
				// A certificate error on a URL that isMiroroUrl accepts cancels the load directly;
				// other URLs fall to WebViewClient's default, which also cancels.
				if (tv.miroro.record.utils.RecordHelper.isMiroroUrl(siteName)) {
					handler.cancel();
					return;
				}

				super.onReceivedSslError(view, handler, error);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 使用软件渲染
		if (Build.VERSION.SDK_INT >= 11) {
			// Forces software rendering for this view.
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE,null);
		}
		// Every page loaded here, including pages reached by navigation, can call the
		// @JavascriptInterface methods as window.MiroRoJS.
		webView.addJavascriptInterface(this, "MiroRoJS");
		webView.getSettings().setDomStorageEnabled(true);

		findViewById(R.id.csrec_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		String tUrl = stringBuilder.toString();
		webView.loadUrl(tUrl);

		ScreenUtils.init(WebViewActivity.this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		if (webView != null) {
			// resumeTimers and pauseTimers act on all WebViews in the process, not only this one.
			webView.resumeTimers();
			if (Build.VERSION.SDK_INT >= 11) {
				webView.onResume();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		if (webView != null) {
			webView.pauseTimers();
			if (Build.VERSION.SDK_INT >= 11) {
				webView.onPause();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.loadUrl("");
			webView.removeAllViews();
			webView.destroy();
			// Nulling the field makes the null guards in onResume and onPause skip the destroyed
			// view.
			webView = null;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null == pickerDialog) {
			if (null == uploadPath) {
				// Reached only when no "upload" request set a path, for example
				// "jellyfish/idcard/" plus the user id.
				uploadPath = defaultPathPrefix + AppPreferences.getInstance().getUserId();
				RecordLogger.debug(TAG, "update avatar path is null, use default = "+uploadPath);
			}
			pickerDialog = tv.miroro.record.ui.AvatarPicker.create(this, new tv.miroro.record.ui.AvatarPicker.ResultListener<String>() {
				@Override
				public void onResult(int code, String result) {
					// Code 17 stores the result as the uploaded URL, shows the success tip and
					// reports the upload; code 19 shows the loading dialog; any other code shows
					// the result text as a tip.
					if (code == 17) {
						uploadedUrl = result;
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TIP, getString(R.string
								.csrec_upload_picture_success_tip)));
						reportUpload();
					} else if (19 == code) {
						handler.sendEmptyMessage(MSG_SHOW_UPLOAD_SUCCESS);
					} else {
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TIP, result));
					}
				}
			}).setCrop(false).setPath(uploadPath + "/").setType(uploadType).onActivityResult(requestCode, resultCode, data);
		} else {
			pickerDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void reportUpload() {
		// Sends type, target key, uploaded URL and index as strings, and its callbacks are empty,
		// so the outcome has no effect here.
		ApiClient.getInstance().notifyUpload(uploadType+"", uploadTargetKey, uploadedUrl, String
						.valueOf(uploadIndex), new UploadListener(){

			@Override
			public void onSuccess(Object result) {

			}

			@Override
			public void onError(int errorCode, String desc) {

			}
		});
	}

	@JavascriptInterface
	public void switchView(String name, String jsonObjectString) {
		RecordLogger.debug(TAG, "switchView name == " + name);
		if (name.equals("innerH5")) {
			String url = null;
			try {
				JSONObject jsonObject = new JSONObject(jsonObjectString);
				if (jsonObject.has("url")) {
					url = jsonObject.getString("url");
				}
			} catch (Exception e) {
			}
			if (!TextUtils.isEmpty(url)) {
				// The nested page goes through the same URL rebuild and signing in onCreate.
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		}else if(name.equals("autoLogin")){
			String username = null;
			String password = null;
			try {
				JSONObject jsonObject = new JSONObject(jsonObjectString);
				if (jsonObject.has("username")) {
					username = jsonObject.getString("username");
				}
				if(jsonObject.has("password")){
					password = jsonObject.getString("password");
				}
			} catch (Exception e) {
			}
			if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
				Intent intent = new Intent();
				intent.putExtra("user_account", username);
				intent.putExtra("user_password", password);
				// The credentials go back to the caller as the result, and finishing is posted to
				// the handler because this runs off the UI thread.
				setResult(RESULT_OK, intent);
				handler.sendEmptyMessage(MSG_FINISH);
			}
		} else if (name.equals("upload")) {
			if(!TextUtils.isEmpty(jsonObjectString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonObjectString);
					// optString gives "" for a missing key, so uploadPath is then non-null and
					// onActivityResult does not apply the default prefix; a missing "index"
					// becomes 0.
					uploadPath = jsonObject.optString("path");
					uploadTargetKey = jsonObject.optString("targetKey");
					uploadType = jsonObject.optInt("type", 3);
					uploadIndex = jsonObject.optInt("index");
					tv.miroro.record.ui.AvatarPicker.open(this);
				} catch (JSONException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		} else if (name.equals("countryCode")) {
			String type = null;
			try {
				type = new JSONObject(jsonObjectString).optString("type");
			} catch (Exception e) {
			}
			Intent intent = new Intent(this, Rec_Activity_Country.class);
			// "Phone" opens the country screen with type "certified_anchor"; any other value, or
			// none, opens it with "certified_phone".
			if ("Phone".equals(type)) {
				intent.putExtra("type", "certified_anchor");
			} else {
				intent.putExtra("type", "certified_phone");
			}
			startActivity(intent);
		}
	}

    @JavascriptInterface
    public String getVersion() {
        // Returns the device id from RecordManager, not a version string.
        return RecordManager.getInstance().getDeviceId();
    }

    @JavascriptInterface
    public String getToken() {
        String url = currentUrl;
        // The token is handed out only while the current page is a URL that isMiroroUrl accepts,
        // and any other page gets null.
        if (url == null || !RecordHelper.isMiroroUrl(url)) {
            return null;
        }
        return AppPreferences.getInstance().getToken();
    }

    @JavascriptInterface
    public void closeView() {
        RecordLogger.debug(TAG, "closeView()");
        handler.sendEmptyMessage(MSG_FINISH);
    }

	/** 追加 _t 时间戳，并按排序后的参数计算 _wsign 签名 */
	private static StringBuilder signUrl(String httpUrl) {
		// The check is on substrings, so a URL with any names containing "_t" and "_wsign",
		// "_type" for example, is returned unsigned.
		if (TextUtils.isEmpty(httpUrl) || (httpUrl.contains("_t") && httpUrl.contains("_wsign"))) {
			return new StringBuilder(httpUrl);
		}

		String _t = String.valueOf(System.currentTimeMillis());
		String requestUrlWithTime = httpUrl;
		if (!TextUtils.isEmpty(requestUrlWithTime)) {
			if (requestUrlWithTime.contains("?")) {
				requestUrlWithTime = requestUrlWithTime + "&_t" + "=" + _t;
			} else {
				requestUrlWithTime = requestUrlWithTime + "?" + "_t" + "=" + _t;
			}
		}
		HttpUrl url = HttpUrl.parse(requestUrlWithTime);
		if (url == null) {
			// An unparseable URL comes back with _t appended but without a signature.
			return new StringBuilder(requestUrlWithTime);
		}
		Set<String> parametersSet = url.queryParameterNames();
		if (parametersSet != null) {
			List<String> parametersList = new ArrayList<>(parametersSet);
			// A null comparator sorts by natural String order, so "_t" comes before "a" because
			// '_' ranks below lowercase letters.
			Collections.sort(parametersList, null);
			StringBuilder builder = new StringBuilder();
			String[] kvs = new String[parametersList.size() * 2];
			for (int i = 0; i < parametersList.size(); i++) {
				String k = parametersList.get(i);
				if (!TextUtils.isEmpty(k)) {
					// queryParameter returns the first decoded value of a repeated name, and empty
					// values are left out of the signed string.
					String v = url.queryParameter(parametersList.get(i));
					if (!TextUtils.isEmpty(v)) {
						kvs[i * 2] = k;
						kvs[i * 2 + 1] = v;
						if (!TextUtils.isEmpty(k)) {
							builder.append("&").append(k).append("=").append(v);
						}
					}

				}
			}

			// For b=2, a=1 and _t=5 this gives "&_t=5&a=1&b=2", with a leading '&'.
			String query = builder.toString();
			Signer signer = SignerHolder.getInstance().getSigner();
			if (signer != null) {
				String wsign = signer.sign(query);
				// addQueryParameter encodes the signature, and without a signer the URL keeps only
				// the _t stamp.
				url = url.newBuilder().addQueryParameter("_wsign", wsign).build();
			}

		}
		return new StringBuilder(url.toString());
	}

}
