/*
 * Runs this app's self-update flow and several static version lookups against one update endpoint.
 * checkUpdate asks the server whether a newer build exists. ResponseParser turns the XML answer
 * into the shared responseCode and versionInfo fields, and dispatchResult reports the outcome to
 * the listener as an UpdateStatus code. launchMarket then either opens an installed store app or
 * downloads the APK with downloadApk, which moves the file into place and installs it. checkUpdate
 * must run first, because it alone sets downloadDir and apkFile. The static methods (checkVersion,
 * fetchUpdateList, fetchUpdateUri) share only baseUrl and hand their results straight to a
 * Callback.
 */
package com.meldavel.drarero.live.toolkit.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.utils.KasUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import tv.miroro.zues.utils.StringUtils;

public class UpdateManager {
    /**
     * Process-wide singleton, filled by createInstance or setInstance and cleared by release;
     * getInstance returns null until one of the first two runs.
     */
    private static UpdateManager instance = null;
    private static final String TAG = UpdateManager.class.getSimpleName();
    private String packageName = null;
    private String versionCode = null;
    private boolean forceUpdate = false;
    /**
     * downloadDir and apkFile are assigned only in checkUpdate, so downloadApk and installApk
     * depend on a prior checkUpdate.
     */
    private String downloadDir = null;
    private Activity activity = null;
    private PlayerListener listener = null;
    private File apkFile = null;
    private VersionInfo versionInfo = null;
    /**
     * The rc attribute of the last parsed response; it survives between checks, so dispatchResult
     * after a failed request still sees the previous value.
     */
    private String responseCode = null;
    /**
     * True from the start of downloadApk until the download listener reports success or finish.
     */
    private boolean downloading = false;
    /**
     * Built by setBaseUrl; while it is null or empty, UpdateRequest.request returns without
     * sending anything or calling back.
     */
    public static String baseUrl = null;

    public interface Callback {
        void onResult(Object result);
    }

    /* This class defines the update status code*/
    public static class UpdateStatus {
        /**
         * dispatchResult reports STATUS_OK, STATUS_NO_UPDATE and STATUS_ERROR to the listener
         * through onQosEvent.
         */
        public static final int STATUS_OK = 0;
        public static final int STATUS_NO_UPDATE = 1;
        public static final int STATUS_ERROR = 2;
        public static final int STATUS_PENDING = 3;
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public static void setInstance(UpdateManager updateManager) {
        instance = updateManager;
    }

    /**
     * Only the first call binds an activity; later calls return the existing instance with its
     * original activity, whatever activity they pass.
     */
    public static UpdateManager createInstance(Activity activity) {
        if (instance == null) {
            instance = new UpdateManager();
            instance.activity = activity;
        }

        return instance;
    }

    /**
     * Drops the activity and listener before clearing the singleton, so the old instance holds
     * neither after release.
     */
    public static void release() {
        if (instance != null) {
            instance.activity = null;
            instance.setListener(null);
            instance = null;
        }
    }

    /**
     * The listener is stored on the current singleton rather than on this object, and the call
     * does nothing once release has run.
     */
    public void setListener(PlayerListener listener) {
        if (instance != null) {
            instance.listener = listener;
        }
    }

    public static final String APP_PACKAGE = "com.meldavel.drarero.live";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_TOKEN = "YOUR_UPDATE_TOKEN";


    /**
     * Query-string names that checkUpdate and the static lookups pass to UpdateRequest.request as
     * alternating name/value arguments.
     */
    public class RequestParams {
        public static final String KEY_METHOD = "method";
        public static final String KEY_APP_NAME = "app_name";
        public static final String KEY_APP_VERSION = "app_version";
        public static final String KEY_APP_KEY = "appkey";
        public static final String KEY_TOKEN = "token";
        public static final String KEY_SDK_VERSION = "sdkVersion";
        public static final String KEY_APK_SOURCE = "apkSource";
        public static final String KEY_FORCE_UPDATE = "forceupdate";
    }

    /**
     * Element and attribute names read from the server's XML response by ResponseParser and
     * fetchUpdateUri.
     */
    private class XmlTags {
        public static final String TAG_RESPONSE = "response";
        public static final String ATTR_RC = "rc";
        public static final String TAG_APK_VERSION = "apk_version";
        public static final String TAG_APK_VERSION_CODE = "apk_versionCode";
        public static final String TAG_URI = "uri";
        public static final String TAG_APK_UPDATE_DESC = "apk_updateDesc";
        public static final String TAG_NOTIFY = "notify";
        public static final String ATTR_LEVEL = "level";
        public static final String ATTR_NOTIFY_ID = "notifyid";
        public static final String TAG_MESSAGE = "message";
        public static final String TAG_MARKET = "market";
        public static final String ATTR_NAME = "name";
        public static final String TAG_DESCRIPTION = "description";
        public static final String TAG_URL = "url";
        public static final String TAG_THUMBNAIL = "thumbnail";
    }

    /**
     * versionCode is the integer code turned into a string, for example 42 becomes "42". If the
     * lookup throws, both fields keep their old values, which are null on a first run;
     * UpdateRequest drops null parameters from the query.
     */
    private void loadPackageInfo() {
        PackageManager manager = activity.getPackageManager();

        try {
            PackageInfo mPackageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
            packageName = mPackageInfo.packageName;
            versionCode = "" + mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Asks the update host whether a newer build of this app exists (the XML answer ResponseParser
     * reads); the listener hears the result through dispatchResult, and launchMarket downloads it.
     */
    public void checkUpdate() {
        loadPackageInfo();
        // Downloads go to the app's external cache directory. For example, package "a.b" gives
        // apkFile "<cache>/a.b.apk".
        downloadDir = activity.getExternalCacheDir() + File.separator;
        apkFile = new File(downloadDir + packageName + ".apk");
        // The callbacks run after the request completes, so dispatchResult reads responseCode and
        // versionInfo only once this response has been parsed.
        UpdateRequest.request(baseUrl, new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        // On failure nothing is parsed, so the listener receives a status built
                        // from whatever responseCode an earlier check left: STATUS_ERROR when none
                        // exists.
                        dispatchResult();
                    }

                    @Override
                    public void onSuccess(String response, JSONObject extraHeader) {
                        // Parsing must finish before dispatchResult, because the parser is what
                        // sets responseCode and versionInfo.
                        new ResponseParser().parseResponse(response);
                        dispatchResult();
                    }
                },
                RequestParams.KEY_METHOD, "common.getUpdateVersionInfo",
                RequestParams.KEY_APP_NAME, packageName,
                RequestParams.KEY_APP_VERSION, versionCode,
                RequestParams.KEY_APP_KEY, APP_KEY,
                RequestParams.KEY_TOKEN, APP_TOKEN,
                RequestParams.KEY_APK_SOURCE, KasUtil.getChannel((Context) null));
    }

    /**
     * Looks up a version code and download URI and returns them to the callback as an ApkInfo, or
     * returns null on failure.
     */
    public static void checkVersion(String pkgVersionCode, final Callback callback) {
        // A null or empty version code, or a null callback, returns at once with no request and no
        // callback.
        if ("".equals(pkgVersionCode) || pkgVersionCode == null || callback == null) {
            return;
        }
         UpdateRequest.request(baseUrl,
                new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onSuccess(String response, JSONObject extraHeader) {

                        ApkInfo apkInfo = null;
                        if (StringUtils.isEmpty(response)) {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray listJson = jsonObject.getJSONArray("data");
                            // Only the first element of the "data" array is read. A missing key or
                            // empty array throws JSONException, so the callback then gets null.
                            JSONObject aboutMeItem = listJson.getJSONObject(0);
                            String versonCode = aboutMeItem.getString("apk_versionCode");
                            String uri = aboutMeItem.getString("uri");
                            // apkName is left empty here because this response does not provide
                            // it.
                            apkInfo = new ApkInfo(uri, versonCode, "");
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        callback.onResult(apkInfo);
                    }

                },

                RequestParams.KEY_METHOD, "common.getUpdateVersionInfoType",
                "osType", "1",
                RequestParams.KEY_APP_NAME, "com.jalvebex.funcso",
                RequestParams.KEY_APP_VERSION, pkgVersionCode,
                RequestParams.KEY_APP_KEY, APP_KEY,
                RequestParams.KEY_TOKEN, APP_TOKEN,
                RequestParams.KEY_APK_SOURCE, KasUtil.getChannel((Context) null));
    }
    /**
     * Fetches the list of available plugin APKs and returns them to the callback as an ArrayList
     * of ApkInfo.
     */
    public static void fetchUpdateList(final Callback callback) {
        UpdateRequest.request(baseUrl,
                new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onSuccess(String response, JSONObject extraHeader) {

                        if (StringUtils.isEmpty(response)) {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                            return;
                        }

                        ArrayList<ApkInfo> apks = new ArrayList<>();
                        try {

                            JSONObject rootJson = new JSONObject(response);
                            // Any "code" other than 0 counts as failure and yields a null result.
                            int code = rootJson.getInt("code");
                            if (code != 0) {
                                callback.onResult(null);
                                return;
                            }

                            JSONArray listJson = rootJson.getJSONArray("data");
                            for (int i = 0; i < listJson.length(); ++i) {
                                JSONObject jsonObject = listJson.getJSONObject(i);
                                ApkInfo apkInfo = new ApkInfo();
                                apkInfo.downloadUrl = jsonObject.getString("uri");
                                // The file name is built from the server's apk_name. For example,
                                // "abc" becomes "animplugabc.apk".
                                apkInfo.apkName = "animplug" + jsonObject.getString("apk_name")+".apk";
                                apkInfo.versionCode = jsonObject.getString("apk_versionCode");
                                apks.add(apkInfo);
                            }

                            // The callback fires only after every element has been read. An empty
                            // "data" array gives an empty list, not null.
                            callback.onResult(apks);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }

                },

                RequestParams.KEY_METHOD, "common.getUpdateVersionInfo",
                "osType", "1",
                "app_parent", "com.jalvebex.chushouplugin",
                RequestParams.KEY_APP_KEY, APP_KEY,
                RequestParams.KEY_TOKEN, APP_TOKEN,
                RequestParams.KEY_APK_SOURCE, KasUtil.getChannel((Context) null));
    }

    /**
     * 获取下载地址
     */
    public static void fetchUpdateUri(String appName, String pkgVersionCode,
                                      final Callback callback) {
        // A null or empty appName or version code returns with no request and no callback.
        if ("".equals(appName) || appName == null ||
                "".equals(pkgVersionCode) || pkgVersionCode == null) {
            return;
        }
        UpdateRequest.request( baseUrl,
                new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onSuccess(String response, JSONObject extraHeader) {
                        // An empty body returns without invoking the callback.
                        if (StringUtils.isEmpty(response)) {
                            return;
                        }
                        String responseCode = null;
                        String uri = null;
                        try {
                            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                            parser.setInput(new StringReader(response));
                            int evenType = parser.getEventType();
                            // Streams the XML events. It keeps the rc attribute of <response> and
                            // the text of the last <uri> element seen.
                            while (evenType != XmlPullParser.END_DOCUMENT) {
                                String tag = null;
                                tag = parser.getName();
                                switch (evenType) {
                                    case XmlPullParser.START_DOCUMENT:
                                        break;

                                    case XmlPullParser.START_TAG:
                                        if (tag.equals(XmlTags.TAG_RESPONSE)) {
                                            responseCode = parser.getAttributeValue(null, XmlTags.ATTR_RC).toString();
                                        } else if (tag.equals(XmlTags.TAG_URI)) {
                                            // nextText consumes the text and moves the parser to
                                            // the matching end tag, so the following next() skips
                                            // past that element.
                                            uri = parser.nextText();
                                        }
                                        break;
                                }
                                evenType = parser.next();
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                        if (callback != null) {
                            // The callback receives the uri text, or null when no <uri> element
                            // was read or parsing threw before reaching one.
                            callback.onResult(uri);
                        }
                    }

                },

                RequestParams.KEY_METHOD, "common.getUpdateVersionInfo",
                RequestParams.KEY_APP_NAME, appName,
                RequestParams.KEY_APP_VERSION, pkgVersionCode,
                RequestParams.KEY_APP_KEY, APP_KEY,
                RequestParams.KEY_TOKEN, APP_TOKEN,
                RequestParams.KEY_APK_SOURCE, KasUtil.getChannel((Context) null));
    }

    /**
     * Downloads into a ".tmp" file beside apkFile, then renames it to apkFile and starts the
     * installer. Progress is forwarded to the listener's onStateChanged.
     */
    private void downloadApk(final String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        this.downloading = true;

        try {
            // The temporary name differs from apkFile, so a partial download never sits at the
            // path that installApk opens.
            final File tempFile = new File(downloadDir + activity.getPackageName() + ".tmp");

            HttpManager.getInstance().downloadFile(url, tempFile, new HttpManager.DownloadListener2() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    downloading = false;

                    // If the activity has gone, the listener is told the download completed and
                    // the install step is skipped, since installing needs a live activity to start
                    // the installer.
                    if (activity == null || activity.isFinishing()) {
                        if (listener != null) {
                            listener.onComplete();
                        }

                        return;
                    }

                    // The rename has to succeed for installApk to find apkFile. If the file is not
                    // there, installApk returns false without starting anything.
                    moveApk(tempFile);
                    installApk();
                }

                @Override
                public void onFinish() {
                    // Clears the flag on the finish path as well, so isDownloading turns false
                    // whether or not onSuccess ran.
                    downloading = false;
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                }

                @Override
                public void onProgress(int progress) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (listener != null) {
                        listener.onStateChanged(progress);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when either file is null; otherwise returns the result of File.renameTo, which
     * is false if the move did not happen.
     */
    private boolean moveApk(File source) {
        if (source == null || apkFile == null) {
            return false;
        }

        return source.renameTo(apkFile);
    }

    /**
     * Returns true only when apkFile exists, an activity is attached and the installer activity
     * was started without an exception.
     */
    private boolean installApk() {
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }

        if (activity != null) {
            // Gives the file mode 644, so that readers outside the app can open it through the
            // file Uri.
            setFilePermission("644", apkFile.getPath());
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // The package-archive MIME type directs the VIEW intent to the system package
                // installer.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                activity.startActivity(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Reflects the flag kept by downloadApk and its download listener.
     */
    public boolean isDownloading() {
        return downloading;
    }

    /*the ResponseParser class used to parse the XML string go get the WebSite, DownloadUrl, VersionName of the new update package*/
    private class ResponseParser {
        /**
         * Parser-local copies of the last values read; the results that matter go into the outer
         * versionInfo and responseCode.
         */
        public String versionName = null;
        private String versionCode = null;
        private String updateDesc = null;

        /**
         * Walks the XML once. A <response rc="0"> starts a fresh VersionInfo, and later tags fill
         * it only while one exists. Market entries are built from <market> and its child tags, and
         * each is added when its end tag closes. Any exception stops the walk and leaves whatever
         * was set so far.
         */
        public void parseResponse(String response) {
            if (StringUtils.isEmpty(response)) {
                return;
            }
            try {
                XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
                pullParser.setInput(new StringReader(response));
                int eventType = pullParser.getEventType();
                String tag = null;
                VersionInfo.MarketEntry marketItem = null;

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    tag = pullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;

                        case XmlPullParser.START_TAG:
                            if (tag.equals(XmlTags.TAG_RESPONSE)) {
                                // rc is stored for dispatchResult even when it is not "0". In that
                                // case versionInfo is not replaced, and the tags below fill in any
                                // earlier object only if one still exists.
                                responseCode = pullParser.getAttributeValue(null, XmlTags.ATTR_RC).toString();
                                if ("0".equalsIgnoreCase(responseCode)) {
                                    if (versionInfo != null) {
                                        // The old object is emptied before being replaced, so a
                                        // listener still holding it sees its fields become null.
                                        versionInfo.clear();
                                        versionInfo = null;

                                    }
                                    versionInfo = new VersionInfo();
                                }
                            } else if (tag.equals(XmlTags.TAG_URI)) {
                                // nextText leaves the parser on the element's end tag, so only
                                // END_TAG events for elements without nextText, such as <market>,
                                // reach the END_TAG case.
                                String downloadUrl = pullParser.nextText();
                                if (downloadUrl != null && versionInfo != null) {
                                    versionInfo.setDownloadUrl(downloadUrl);
                                }
                            } else if (tag.equals(XmlTags.TAG_APK_VERSION)) {
                                versionName = pullParser.nextText();
                                if (versionName != null && versionInfo != null) {
                                    versionInfo.setVersionName(versionName);
                                }
                            } else if (tag.equals(XmlTags.TAG_APK_VERSION_CODE)) {
                                versionCode = pullParser.nextText();
                                if (versionCode != null && versionInfo != null) {
                                    versionInfo.setVersionCode(versionCode);
                                }
                            } else if (tag.equals(XmlTags.TAG_APK_UPDATE_DESC)) {
                                updateDesc = pullParser.nextText();
                                if (updateDesc != null && versionInfo != null) {
                                    versionInfo.setChangeLog(updateDesc);
                                }
                            } else if (tag.equals(XmlTags.TAG_NOTIFY)) {
                                String notifyId = pullParser.getAttributeValue(null, XmlTags.ATTR_NOTIFY_ID).toString();
                                if (notifyId != null && versionInfo != null) {
                                    versionInfo.setNotifyId(notifyId);
                                }

                                String levelString = pullParser.getAttributeValue(null, XmlTags.ATTR_LEVEL).toString();
                                if (levelString != null && versionInfo != null) {
                                    versionInfo.setNotifyLevel(levelString);
                                }
                            } else if (tag.equals(XmlTags.TAG_MESSAGE)) {
                                String msg = pullParser.nextText();
                                if (msg != null && versionInfo != null) {
                                    versionInfo.setMessage(msg);
                                }
                            } else if (tag.equals(XmlTags.TAG_MARKET)) {
                                if (versionInfo != null) {
                                    // MarketEntry is an inner class of VersionInfo, so it needs an
                                    // enclosing VersionInfo instance to be created.
                                    marketItem = versionInfo.new MarketEntry();
                                    String name = pullParser.getAttributeValue(null, XmlTags.ATTR_NAME).toString();
                                    marketItem.name = name;
                                }
                            } else if (tag.equals(XmlTags.TAG_DESCRIPTION)) {
                                // <description>, <url> and <thumbnail> go to the most recent
                                // <market> entry; without a prior <market> they are ignored.
                                if (marketItem != null) {
                                    String description = pullParser.nextText();
                                    marketItem.description = description;
                                }
                            } else if (tag.equals(XmlTags.TAG_URL)) {
                                if (marketItem != null) {
                                    String url = pullParser.nextText();
                                    marketItem.url = url;
                                }
                            } else if (tag.equals(XmlTags.TAG_THUMBNAIL)) {
                                if (marketItem != null) {
                                    String thumbnail = pullParser.nextText();
                                    marketItem.thumbnail = thumbnail;
                                }
                            }

                            break;

                        case XmlPullParser.END_TAG: {
                            if (tag.equals(XmlTags.TAG_MARKET)) {
                                // An entry is kept only if the store package it names is installed
                                // on this device. For example, a <market name="x"> with no package
                                // "x" installed is dropped.
                                if (versionInfo != null && marketItem != null &&
                                        isPackageInstalled(activity, marketItem.name)) {
                                    versionInfo.addMarket(marketItem);
                                }
                            }

                            break;
                        }
                    }
                    eventType = pullParser.next();
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Maps the parse state to a status. An rc of "0" with versionInfo gives STATUS_OK and the
     * info, an rc of "0" without it gives STATUS_NO_UPDATE, and any other or missing rc, for
     * example "1", gives STATUS_ERROR. No listener means nothing is reported.
     */
    private void dispatchResult() {
        if (listener == null) {
            return;
        }

        if (responseCode != null && "0".equalsIgnoreCase(responseCode)) {
            if (versionInfo != null) {
                listener.onQosEvent(UpdateStatus.STATUS_OK, versionInfo);
            } else {
                listener.onQosEvent(UpdateStatus.STATUS_NO_UPDATE, null);
            }
        } else {
            listener.onQosEvent(UpdateStatus.STATUS_ERROR, null);
        }
    }

    /**
     * Does nothing until external storage is mounted (read-only counts) and a versionInfo from a
     * successful check exists.
     */
    public void launchMarket(VersionInfo.MarketEntry market) {
        if (!isExternalStorageReady()) {
            return;
        }

        if (versionInfo != null && market != null) {
            String marketName = market.name;
            // The entry named after this app's own package means a direct download of the APK from
            // versionInfo's URL.
            if (marketName.equals(APP_PACKAGE)) {
                if (versionInfo.getDownloadUrl() == null) {
                    return;
                }
                downloadApk(versionInfo.getDownloadUrl());
            } else {
                // An installed store app is opened on this app's details page. If the named store
                // is not installed, the APK is downloaded directly instead.
                marketName = isPackageInstalled(activity, marketName) ? marketName : null;
                if (marketName != null) {
                    boolean result = false;
                    result = startMarketApp(marketName);
                    if (result) {
                        return;
                    }
                } else {
                    if (versionInfo.getDownloadUrl() == null) {
                        return;
                    }
                    downloadApk(versionInfo.getDownloadUrl());
                }
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * returned as false; a null name is false too.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        if (pkgName == null) {
            return false;
        }

        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);

            if (packageInfo != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        return result;
    }

    private boolean startMarketApp(String pkgName) {
        if (pkgName == null) {
            return false;
        }

        boolean result = false;
        Intent intent = new Intent("android.intent.action.VIEW");
        // The details URI always names this app's package, and setPackage limits the intent to the
        // chosen store app.
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.setPackage(pkgName);
        // Checks for a matching activity before starting, so a store that cannot handle the URI
        // yields false instead of a launch error.
        if (activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            activity.startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * Runs chmod as a separate process with the mode and path joined by spaces. It does not wait
     * for the process to finish, and an IOException from exec is only printed.
     */
    private static void setFilePermission(String mode, String filePath) {
        String command = null;
        Runtime runtime = Runtime.getRuntime();
        try {
            command = "chmod " + mode + " " + filePath;
            runtime.exec(command);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Result holder passed to Callback.onResult by checkVersion (a single instance) and by
     * fetchUpdateList (in a list).
     */
    public static class ApkInfo {
        public String downloadUrl;
        public String versionCode;
        public String apkName;

        public ApkInfo() {
        }

        public ApkInfo(String downloadUrl, String versionCode, String apktName) {
            this.downloadUrl = downloadUrl;
            this.versionCode = versionCode;
            this.apkName = apktName;
        }
    }

    /**
     * A null root is ignored and keeps the previous URL. Otherwise the URL is scheme + root +
     * "update/version/get.htm?", so the root should end with a separator.
     */
    public static void setBaseUrl(String serverRoot) {
        if (serverRoot != null) {
            baseUrl = AppConstants.URL_SCHEME + serverRoot + "update/version/get.htm?";
        }
    }

    /**
     * Read-only mounted storage also counts as ready.
     */
    private boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
}
