/*
 * Static helpers for a live-video Android app. They cover string encryption with a hex codec,
 * one-time startup that loads remote flags and picks the server hosts, and the APK channel lookup.
 * They also handle overlay and notification permission checks, share-info caching and share
 * screens, list-item navigation, H5 URL decoration and signing, and small text, file and JSON
 * utilities. Most shared state lives in singletons such as KasConfigManager, PrefsManager and
 * HttpManager, which these methods read and write; the class itself caches only the channel and
 * the SIM country. Network work returns through HttpManager callbacks, so its results arrive after
 * the requesting call has returned. Navigation runs handleListItemClick, then openRoomWithCheck,
 * then openRoom, and H5 URLs pass through decorateH5Url, appendDeviceId and signUrl in that order.
 */
package com.meldavel.drarero.live.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.drarero.live.analytics.Analytics;
import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.MiroRoTVApp;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.PayloadCrypto;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.GeneralConfigBean;
import com.meldavel.drarero.live.constants.ApiResponse;
import com.meldavel.drarero.live.constants.GiftInfo2;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.MessageInfo;
import com.meldavel.drarero.live.constants.NewShareInfo;
import com.meldavel.drarero.live.constants.PokectInfo;
import com.meldavel.drarero.live.constants.ShareInfo;
import com.meldavel.drarero.live.constants.TagInfo;
import com.meldavel.drarero.live.constants.TimeLine;
import com.meldavel.drarero.live.constants.Topic;
import com.meldavel.drarero.live.event.BusEvent;
import com.meldavel.drarero.live.event.ListItemContext;
import com.meldavel.drarero.live.login.LoginManager;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.myhttp.ParserAppSetting;
import com.meldavel.drarero.live.myhttp.ResultCallback;
import com.meldavel.drarero.live.myhttp.ShareParser;
import com.meldavel.drarero.live.player.VideoPlayer;
import com.meldavel.drarero.live.player.loader.PlayUrlLoader;
import com.meldavel.drarero.live.player.dialog.LiveSharedDialog;
import com.meldavel.drarero.live.toolkit.a.EventReporter;
import com.meldavel.drarero.live.toolkit.plugin.PluginManager;
import com.meldavel.drarero.live.toolkit.update.UpdateManager;
import com.meldavel.drarero.live.ui.Activity_DesktopShare;
import com.meldavel.drarero.live.view.activity.H5Activity;
import com.meldavel.drarero.live.view.activity.dynamics.DynamicsDetailActivity;
import com.meldavel.drarero.live.view.activity.game.GameActivity;
import com.meldavel.drarero.live.view.activity.user.UserRoomActivity;
import com.meldavel.drarero.live.view.base.BaseActivity;
import com.meldavel.drarero.pay.config.PayConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import jalvebex.core.UrlSigner;
import lib.record.sdk.config.RecordConfig;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.record.RecordManager;
import tv.miroro.record.datastruct.NewShareinfo;
import tv.miroro.record.utils.ShareInfoCache;
import tv.miroro.zues.DebugProperties;
import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.Flags;
import tv.miroro.zues.WeakHandler;
import tv.miroro.zues.analytics.AnalyticsRegistry;
import tv.miroro.zues.bus.EventBus;
import tv.miroro.zues.interceptor.SignerHolder;
import tv.miroro.zues.toolkit.callback.ValueCallback;
import tv.miroro.zues.toolkit.richtext.RichTextHelper;
import tv.miroro.zues.toolkit.rx.RxExecutor;
import tv.miroro.zues.utils.IoUtils;
import tv.miroro.zues.utils.JsonUtils;
import tv.miroro.zues.utils.LogUtils;
import tv.miroro.zues.utils.ScreenUtils;
import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.span.ClickableTextSpan;
import tv.miroro.zues.widget.span.SpanBuilder;
import tv.miroro.zues.widget.fresco.ImageLoader;
import tv.miroro.zues.widget.sweetalert.SweetAlertDialog;

public class KasUtil {
    private static final String TAG = "KasUtil";
    private static final boolean DEBUG = false;
    /**
     * Twelve hours in milliseconds: 12 * 3600 * 1000 = 43,200,000, which fits in int arithmetic
     * before it is widened to long.
     */
    private static final long CACHE_EXPIRE_MS = 12 * 3600 * 1000;
    /**
     * trimDiskCache starts deleting expired files only when the directory holds more than this
     * many entries.
     */
    private static final int MAX_CACHE_FILES = 1000;
    /**
     * Once the count falls below this value, the deletion loop in trimDiskCache stops even if more
     * expired files remain.
     */
    private static final int TARGET_CACHE_FILES = 500;
    /**
     * Free bytes left after the reserve passed to availableSpace; below this, trimDiskCache clears
     * the thumbnail directory entirely.
     */
    private static final long MIN_FREE_SPACE = 50000000L;
    private static Object lock = new Object();

    /**
     * Encrypts the string's default-charset bytes with the 128-bit AES key that generateAesKey
     * derives from the fixed seed, and returns the ciphertext as uppercase hex. decrypt below
     * derives its key through the same call with the same seed, which is what lets it read this
     * output. Any crypto failure propagates as an Exception.
     */
    public static String encrypt(String key) throws Exception {
        String skey = "AES_KEY_SEED_PLACEHOLDER";
        byte[] aesKey = generateAesKey(skey.getBytes());
        byte[] str = aesEncrypt(aesKey, key.getBytes());
        return bytesToHex(str);
    }

    /**
     * Reverses encrypt: the hex is turned back into bytes, decrypted with the key generateAesKey
     * derives from the same seed, and decoded with the default charset. Odd-length input loses its
     * last hex digit in hexToBytes. A non-hex pair throws NumberFormatException.
     */
    public static String decrypt(String key) throws Exception {
        String skey = "AES_KEY_SEED_PLACEHOLDER";
        byte[] aesKey = generateAesKey(skey.getBytes());
        byte[] bytes = aesDecrypt(aesKey, hexToBytes(key));
        return new String(bytes);
    }

    /**
     * Uses the same hex framing as encrypt, but PayloadCrypto performs the byte transformation
     * instead of the local AES helpers; decryptHex is its counterpart.
     */
    public static String encryptHex(String plain) throws Exception {
        byte[] result = PayloadCrypto.encrypt(plain.getBytes());
        return bytesToHex(result);
    }

    /**
     * Expects hex in the form encryptHex produces; both upper- and lowercase digits decode.
     */
    public static String decryptHex(String cipher) throws Exception {
        byte[] result = PayloadCrypto.decrypt(hexToBytes(cipher));
        return new String(result);
    }

    /**
     * Builds the raw AES key bytes. A SHA1PRNG SecureRandom is seeded with the given bytes and
     * drives a 128-bit KeyGenerator, so the returned array is 16 bytes long. The provider depends
     * on the API level: a named provider below 24, a CryptoProvider instance from 24 on.
     */
    private static byte[] generateAesKey(byte[] skey) throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        SecureRandom secureRandom;
        if (Build.VERSION.SDK_INT < 24) {
            secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } else {
            secureRandom = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        }
        // The seed is set before keyGenerator.init draws from this SecureRandom, and encrypt and
        // decrypt both go through this same sequence.
        secureRandom.setSeed(skey);
        keyGenerator.init(128, secureRandom);
        SecretKey original_key = keyGenerator.generateKey();
        return original_key.getEncoded();
    }

    /**
     * Uses the bare "AES" transformation string, leaving mode and padding to the platform default;
     * aesDecrypt uses the identical string so the two stay symmetric.
     */
    private static byte[] aesEncrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] aesDecrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    /**
     * Decodes two hex digits per byte, in upper or lower case. Example: "0AFF" gives len 2; "0A"
     * becomes 10, and "FF" becomes 255, whose byteValue is -1. A trailing unpaired digit is
     * ignored because len is length / 2.
     */
    private static byte[] hexToBytes(String str) {
        int len = str.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    /**
     * Encodes each byte as two uppercase hex digits. A null array yields the empty string rather
     * than throwing. Example: {10, -1} gives "0AFF".
     */
    private static String bytesToHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHexByte(result, buf[i]);
        }
        return result.toString();
    }

    /**
     * Digit table indexed by a nibble value from 0 to 15; because it is uppercase, all hex
     * produced here is uppercase.
     */
    private static final String HEX = "0123456789ABCDEF";

    /**
     * The high nibble is masked after the shift because b >> 4 sign-extends negative bytes. For b
     * = -1, b >> 4 is still -1, and & 0x0f turns it into 15, which gives 'F'. b & 0x0f likewise
     * yields 15.
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * Decides whether openRoomWithCheck must ask before opening a room. Tracing both branches:
     * when isAutoPlay equals onlyWifi the result is onlyWifi, which is the same value; otherwise
     * it is isAutoPlay directly. So the result always equals KasConfigManager.isAutoPlay.
     */
    public static boolean isFlagEnabled() {
        boolean flag = PrefsManager.getInstance().onlyWifi;
        KasConfigManager configManager = KasConfigManager.getInstance();
        if (configManager.isAutoPlay != PrefsManager.getInstance().onlyWifi)
            flag = configManager.isAutoPlay;
        return flag;
    }

    /**
     * Runs the startup sequence at most once per process: the body executes only while
     * MiroRoTVApp.isMainProcess is false, and it sets the flag to true at the end. The
     * KasConfigManager flags are filled from build and stored settings before the plugin manager
     * and play-URL loader start. The two remote loads only send requests, whose callbacks finish
     * later.
     */
    public static void initApp() {
        if (!MiroRoTVApp.isMainProcess) {
            KasConfigManager.getInstance().isDebugEnabled = ScreenUtils.isDebugBuild();
            KasConfigManager.getInstance().isLoginEnabled = ScreenUtils.readLoginEnabled(KasConfigManager.application);
            KasConfigManager.getInstance().isWifiOnly = ScreenUtils.readWifiOnly(KasConfigManager.application);
            // isAutoPlay starts from the stored onlyWifi preference; isFlagEnabled reads it, and
            // the confirm button in openRoomWithCheck clears it.
            KasConfigManager.getInstance().isAutoPlay = PrefsManager.getInstance().onlyWifi;
            PluginManager.init(KasConfigManager.application);
            PlayUrlLoader.init(KasConfigManager.application);
            loadRemoteSettings();
            loadTingyunConfig();
            MiroRoTVApp.isMainProcess = true;
        }
    }

    /**
     * Drops the image, string and rich-text caches, then asks the VM for a collection; System.gc
     * is only a request, so memory may not be reclaimed at once.
     */
    public static void releaseMemory() {
        ImageLoader.clearMemory();
        StringUtils.clearCache();
        RichTextHelper.clearCache();
        System.gc();
    }

    /**
     * Fetches the general config. When the response parses with code 0 and carries a non-empty
     * open list, its first entry is stored both in KasConfigManager.channel and in preferences. A
     * non-zero code goes to onFailure, which only logs. A null parse result is ignored.
     */
    public static void loadTingyunConfig() {
        HttpManager.getInstance().getGeneralConfig(new ResultCallback() {
            @Override
            public void onSuccess(String jstr, JSONObject json) {
                GeneralConfigBean bean = JsonUtils.fromJson(json.toString(), GeneralConfigBean.class);
                if (bean != null) {
                    if (bean.getCode() == 0) {
                        GeneralConfigBean.DataBean dataBean = bean.getData();
                        if (dataBean != null) {
                            GeneralConfigBean.DataBean.TingyunConfigBean tingyunConfigBean = dataBean.getTingyunConfig();
                            // Only the first element of the open list is used; a missing or empty
                            // list leaves the previous channel untouched.
                            if (tingyunConfigBean != null && tingyunConfigBean.getOpen() != null && !tingyunConfigBean.getOpen().isEmpty()) {
                                KasConfigManager.getInstance().channel = tingyunConfigBean.getOpen().get(0);
                                PrefsManager.getInstance().setTingyunConfig(KasConfigManager.getInstance().channel);
                            }
                        }
                    } else {
                        onFailure(bean.getCode(), bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                LogUtils.debug(TAG, "code = " + code + " ,errMsg" + errMsg);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Requests the app settings list and copies each TagInfo's isSelected into the global flag
     * that its type code selects in the chain below; unknown types are skipped. Whatever the
     * server answers, a local debug property is checked afterwards and can force Flags.isTestEnv
     * on or off.
     */
    public static void loadRemoteSettings() {
        HttpManager.getInstance().getAndroidSupper(new ResultCallback() {
            @Override
            public void onSuccess(String ret, JSONObject json) {
                ApiResponse response = ParserAppSetting.parseAppsSetting(json);
                if (response.code == 0 && response.data != null) {
                    // The cast assumes ParserAppSetting stores an ArrayList of TagInfo in data for
                    // this request.
                    ArrayList<TagInfo> list = (ArrayList<TagInfo>) response.data;
                    for (TagInfo info : list) {
                        if (info.type == 10001) {
                            Flags.isLogging = info.isSelected;
                        } else if (info.type == 10002) {
                            AppConstants.sEnableStats = info.isSelected;
                        } else if (info.type == 10003) {
                            Flags.isDebugMode = info.isSelected;
                        } else if (info.type == 10004) {
                            Flags.isTestEnv = info.isSelected;
                        } else if (info.type == 10005) {
                            Flags.isReleaseBuild = info.isSelected;
                        }
                    }
                } else {
                    onFailure(response.code, response.message);
                }
                // This override runs after the server values and also after a failed response, so
                // the debug property wins over the server's entry for isTestEnv. Any property
                // value other than the two known ones leaves the flag as it was.
                if (!TextUtils.isEmpty(DebugProperties.getProperty(DebugProperties.SIGN_KEY))) {
                    if (DebugProperties.OPEN_VALUE.equals(DebugProperties.getProperty(DebugProperties.SIGN_KEY))) {
                        Flags.isTestEnv = true;
                    } else if (DebugProperties.CLOSE_VALUE.equals(DebugProperties.getProperty(DebugProperties.SIGN_KEY))) {
                        Flags.isTestEnv = false;
                    }
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {
                LogUtils.debug(TAG, "code = " + code + " ,errMsg" + errMsg);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Reads host settings from a fixed file on external storage and passes the text to
     * applyUrlConfig. When nothing can be read, applyUrlConfig receives whatever
     * IoUtils.readString returns for the null fallback given here.
     */
    public static void loadUrlsFromFile() {
        File file = new File("/sdcard/drarero/drarero.kas");
        String content = IoUtils.readString(file.getAbsolutePath(), null);
        applyUrlConfig(content);
    }

    /**
     * Decides every server base URL. A JSON config with a non-empty "select" key names a
     * sub-object whose *Path fields supply the hosts. Without such a config, built-in host sets
     * are chosen from the debug preference, the foreground state and the stored server type. Each
     * result gets a trailing slash and is written, prefixed by the scheme, into HttpManager and
     * the other consumers. packagedFlag records whether a config or an explicit server type
     * decided the hosts.
     */
    private static void applyUrlConfig(String config) {
        boolean packagedFlag = false;
        String mainAddress = "";
        String commonAddress = "";
        String h5Address = "";
        String chatAddress = "";
        String statAddress = "";
        String imAddress = "";
        String imApiAddress = "";
        String payAddress = "";
        String pushAddress = "";
        // An empty config, or one whose JSON fails to parse, leaves packagedFlag false, so the
        // built-in selection below runs.
        if (!StringUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                String select = json.optString("select");
                if (!StringUtils.isEmpty(select)) {
                    JSONObject obj = json.optJSONObject(select);
                    // The scheme is reset to http first and upgraded only when the selected key is
                    // exactly "https". For example, {"select":"test","test":{...}} yields http
                    // URLs.
                    AppConstants.URL_SCHEME = "http://";
                    if (select.equals("https")) {
                        AppConstants.URL_SCHEME = "https://";
                    }
                    imAddress = obj.optString("imPath");
                    mainAddress = obj.optString("mainPath");
                    commonAddress = obj.optString("commonPath");
                    h5Address = obj.optString("h5Path");
                    chatAddress = obj.optString("chatPath");
                    statAddress = obj.optString("statPath");
                    imApiAddress = obj.optString("imApiPath");
                    payAddress = obj.optString("payPath");
                    pushAddress = obj.optString("pushPath");
                    packagedFlag = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!packagedFlag) {
            // Unless debug init was recorded or the app is in the foreground, the production host
            // set is used with https, and packagedFlag stays false.
            if (!PrefsManager.getInstance().isInitDebug() && !MiroRoTVApp.isForeground) {
                mainAddress = "api.service.example";
                chatAddress = ("chat.service.example");
                commonAddress = ("bee.service.example");
                h5Address = ("service.example");
                statAddress = ("qos-stat.service.example");
                payAddress = ("pay.service.example");
                pushAddress = ("push-api.service.example");
                AppConstants.URL_SCHEME = "https://";
            } else {
                // Server types "http" and "https" pick the two alternate host sets and set
                // packagedFlag. Any other value, including null, falls back to the production set
                // with packagedFlag false.
                String serverType = PrefsManager.getInstance().getServerType();
                if (serverType != null && serverType.equals("http")) {
                    mainAddress = ("api.dev-service.example");
                    chatAddress = ("chat.dev-service.example");
                    commonAddress = ("bee.dev-service.example");
                    h5Address = ("dev-service.example");
                    AppConstants.URL_SCHEME = "http://";
                    statAddress = ("qos-stat.dev-service.example");
                    payAddress = ("pay.dev-service.example");
                    pushAddress = ("push-api.dev-service.example");
                    packagedFlag = true;
                } else if (serverType != null && serverType.equals("https")) {
                    mainAddress = ("api.staging-service.example");
                    chatAddress = ("chat.staging-service.example");
                    commonAddress = ("bee.staging-service.example");
                    h5Address = ("staging-service.example");
                    statAddress = ("qos-stat.staging-service.example");
                    payAddress = ("pay.staging-service.example");
                    pushAddress = ("push-api.staging-service.example");
                    AppConstants.URL_SCHEME = "https://";
                    packagedFlag = true;
                } else {
                    mainAddress = ("api.service.example");
                    statAddress = ("qos-stat.service.example");
                    payAddress = ("pay.service.example");
                    pushAddress = ("push-api.service.example");
                    AppConstants.URL_SCHEME = "https://";
                    chatAddress = ("chat.service.example");
                    commonAddress = ("bee.service.example");
                    h5Address = ("service.example");
                }
            }
        }
        // Each address is normalised to end with "/": "host" becomes "host/", and "host/" stays as
        // it is. An empty address becomes "/".
        if (!mainAddress.endsWith("/")) {
            mainAddress = mainAddress + "/";
        }
        if (!chatAddress.endsWith("/")) {
            chatAddress = chatAddress + "/";
        }
        if (!commonAddress.endsWith("/")) {
            commonAddress = commonAddress + "/";
        }
        if (!h5Address.endsWith("/")) {
            h5Address = h5Address + "/";
        }
        if (!statAddress.endsWith("/")) {
            statAddress = statAddress + "/";
        }
        if (!payAddress.endsWith("/")) {
            payAddress = payAddress + "/";
        }
        if (!pushAddress.endsWith("/")) {
            pushAddress = pushAddress + "/";
        }
        // From here the scheme chosen above is prefixed to each address for HttpManager, while
        // UpdateManager and PlayUrlLoader receive the bare addresses without it.
        UpdateManager.setBaseUrl(commonAddress);
        HttpManager.hostAlt = imAddress;
        HttpManager.imApiHost = AppConstants.URL_SCHEME + imApiAddress;
        HttpManager.apiHost = AppConstants.URL_SCHEME + mainAddress;
        HttpManager.h5Host = AppConstants.URL_SCHEME + h5Address;
        HttpManager.chatHost = AppConstants.URL_SCHEME + chatAddress;
        HttpManager.pushHost = AppConstants.URL_SCHEME + statAddress;
        HttpManager.payHost = AppConstants.URL_SCHEME + payAddress;
        HttpManager.logHost = AppConstants.URL_SCHEME + pushAddress;
        PlayUrlLoader.setBaseUrl(mainAddress);
        // RecordManager receives the inverse of packagedFlag together with the final api, chat and
        // h5 hosts, and PayConfig.enabled follows packagedFlag directly, so both reflect which
        // branch chose the hosts.
        RecordManager.getInstance().dispatch(RecordConfig.APP_SOURCE, !packagedFlag, HttpManager.apiHost, HttpManager.chatHost, HttpManager.h5Host);
        Flags.Value.value = HttpManager.apiHost;
        PayConfig.enabled = packagedFlag;
        LogUtils.debug(TAG, "URL = " + HttpManager.apiHost);
    }

    /**
     * Process-wide cache for getChannel; once non-null it is never recomputed.
     */
    private static String channel;

    /**
     * Returns the install channel, reading it from the APK only on the first call; a null context
     * falls back to the application context. The sentinel "0", which readChannelFromApk returns
     * when no channel is found, is replaced by "200" before caching.
     */
    public static String getChannel(Context context) {
        if (channel != null) {
            return channel;
        }
        channel = readChannelFromApk(null != context ? context : KasConfigManager.application.getApplicationContext());
        if ("0".equals(channel)) {
            channel = "200";
        }
        return channel;
    }

    /**
     * Looks up the META-INF entry for the "cschannel" key and returns "0" when nothing usable is
     * found, which getChannel then maps.
     */
    private static String readChannelFromApk(Context context) {
        context = null != context ? context : KasConfigManager.application.getApplicationContext();

        String channel = readApkMetaValue(context, "cschannel");
        if (StringUtils.isEmpty(channel)) {
            return "0";
        } else {
            return channel;
        }
    }

    /**
     * Opens the installed APK as a zip and finds the first entry whose name starts with META-INF/
     * plus the key. It returns the part of that name after the first underscore. Example:
     * "META-INF/cschannel_abc_1" splits into three tokens, so the result is "abc_1". No match, no
     * underscore, or an IO error yields the empty string.
     */
    private static String readApkMetaValue(Context context, String key) {
        String result = "";
        String apkPath = context.getApplicationInfo().sourceDir;
        String name = "META-INF/" + key;

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(apkPath);
            Enumeration<?> e = zipfile.entries();
            while (e.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(name)) {
                    result = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                    zipfile = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String channel = "";
        String[] tokens = result.split("_");
        // At least two tokens guarantees an underscore is present. Taking the substring rather
        // than tokens[1] keeps any later underscores in the value.
        if (tokens.length >= 2) {
            channel = result.substring(tokens[0].length() + 1);
        }
        return channel;
    }

    /**
     * Reads the whole "code.kas" asset into memory and returns it with tabs, carriage returns and
     * newlines removed. A missing asset or a read error yields the empty string.
     */
    private static String readCodeFromAssets(Context context) {
        String channel = "";
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            return "";
        }
        byte[] bytes = null;
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open("code.kas");
            if (inputStream != null) {
                // The buffer is sized from available(), and a single read call fills it; the rest
                // of the method treats that as the full asset.
                bytes = new byte[inputStream.available()];
                inputStream.read(bytes);
                inputStream.close();
            }
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if (bytes != null) {
            channel = stripWhitespace(new String(bytes));
        }
        return channel;
    }

    /**
     * Decides whether the app may draw overlay windows, checking in order: the isMiuiV8 app-op
     * gate, then Settings.canDrawOverlays on API 23 and up, then a blanket true on API 19 to 22.
     * Only below API 19 does isMiuiV5 lead to a check of a bit in ApplicationInfo.flags. Every
     * other device below 19 gets true.
     */
    public static boolean canShowFloatWindow(Context context) {
        if (isMiuiV8()) {
            if (!checkAppOp(context)) {
                return false;
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        }

        if (isMiuiV5()) {
            if ((context.getApplicationInfo().flags & 0x8000000) != 0) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the version-name property from build.prop by dropping its first character; for
     * example, "V8" gives 8. A missing property, or a remainder that is not a number, returns -1.
     * A missing file leaves the properties empty, so that case also returns -1.
     */
    public static int getMiuiVersion() {
        Properties properties = new Properties();
        try {
            properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Object value = properties.get("ro.miui.ui.version.name");
        if (null != value) {
            try {
                return Integer.parseInt(value.toString().substring(1));
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Opens a screen where the user can grant the overlay permission. When getMiuiVersion returns
     * 5, the standard app-details settings page is used. Otherwise two vendor permission-editor
     * activities are tried in order. Each intent is checked with canResolveIntent first, and a
     * failure toast appears when none resolves.
     */
    public static void openPermissionSettings(Context context) {
        String packageName = context.getPackageName();
        if (getMiuiVersion() == 5) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (ScreenUtils.canResolveIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                ToastUtils.showShort(context,R.string.str_open_setting_fail);
            }
        } else {
            // The two editor intents differ only in their target activity; the first one that
            // resolves is started.
            Intent appIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            appIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            appIntent.putExtra("extra_pkgname", packageName);

            Intent secIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            secIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            secIntent.putExtra("extra_pkgname", packageName);
            if (ScreenUtils.canResolveIntent(context, appIntent)) {
                context.startActivity(appIntent);
            } else if (ScreenUtils.canResolveIntent(context, secIntent)) {
                context.startActivity(secIntent);
            } else {
                ToastUtils.showShort(context,R.string.str_open_setting_fail);
            }
        }
    }

    /**
     * Reports whether build.prop's display id, lowercased, contains the marker string checked
     * below. An unreadable file or a missing property yields false.
     */
    public static boolean isFlyme() {
        Properties properties = new Properties();
        try {
            properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Object value = properties.get("ro.build.display.id");
        String display = null;
        if (null != value) {
            try {
                display = value.toString();
            } catch (Exception e) {
                display = null;
            }
        }
        return !StringUtils.isEmpty(display) && display.toLowerCase().contains("flyme");
    }

    /**
     * Starts the vendor security screen for this package, or shows the failure toast when that
     * activity cannot be resolved.
     */
    private static void openMeizuSecurity(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (ScreenUtils.canResolveIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            ToastUtils.showShort(context,R.string.str_open_setting_fail);
        }
    }

    /**
     * Shows a warning about the overlay permission, reusing the update dialog layout with its
     * subtitle and changelog hidden and its checkbox turned into a do-not-warn-again option. Both
     * buttons save that option when it is ticked, and the left one also opens a settings screen.
     * The context must be an Activity, because it is cast for the isFinishing check before
     * showing.
     */
    public static void showOverlayPermissionDialog(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Alert);
        View v = LayoutInflater.from(context).inflate(R.layout.new_update_dlg_layout, null);
        if (null == v) return;
        TextView title = (TextView) v.findViewById(R.id.tv_dlg_title);
        title.setText(R.string.dlg_float_warning);
        title.setPadding(0, 0, 0, (int) ScreenUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context));
        ((TextView) v.findViewById(R.id.text_update_title)).setVisibility(View.GONE);
        v.findViewById(R.id.sv_changelog).setVisibility(View.GONE);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_update);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
        params.bottomMargin = ScreenUtils.dpToPx(context, 10);
        checkBox.setText(R.string.str_nomore_warning);
        checkBox.setVisibility(View.VISIBLE);

        Button btnLeft = (Button) v.findViewById(R.id.btn_left);
        Button btnRight = (Button) v.findViewById(R.id.btn_right);
        btnRight.setText(R.string.alert_dialog_cancel);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != checkBox && checkBox.isChecked()) {
                    PrefsManager.getInstance().setNomoreWarning(true);
                }
                dialog.dismiss();
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != checkBox && checkBox.isChecked()) {
                    PrefsManager.getInstance().setNomoreWarning(true);
                }
                // Routing order: a failing app-op check on isMiuiV8 devices goes to
                // openPermissionSettings. Otherwise, on API 23 and up without overlay permission,
                // the vendor screen or the system overlay page opens. Every remaining case falls
                // back to openPermissionSettings.
                if (isMiuiV8() && !checkAppOp(context)) {
                    openPermissionSettings(context);
                } else if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
                    if (isFlyme()) {
                        openMeizuSecurity(context);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        if (ScreenUtils.canResolveIntent(context, intent)) {
                            context.startActivity(intent);
                        } else {
                            ToastUtils.showShort(context,R.string.str_open_setting_fail);
                        }
                    }
                } else {
                    openPermissionSettings(context);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.powindow_circle_bg);
        // The dialog is 80% of the screen width, for example 864 px on a screen 1080 px wide, and
        // its height wraps its content.
        int width = (int) (ScreenUtils.getScreenSize(context).x * 0.8);
        dialog.setContentView(v, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(false);
        if (null != context && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    private static final String CHECK_OP_METHOD = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION_FIELD = "OP_POST_NOTIFICATION";

    /**
     * Calls the app-ops service's checkOp through reflection, passing a fixed op code, the calling
     * uid and this package, and returns true only for MODE_ALLOWED. A missing service, a missing
     * method or any exception during the call gives false.
     */
    public static boolean checkAppOp(Context context) {
        try {
            Object systemService = context.getSystemService("appops");
            if (null == systemService) return false;
            Class<? extends Object> clasz = systemService.getClass();
            Method method = clasz.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            if (method == null) return false;
            Object object = method.invoke(systemService, new Object[]{24, Binder.getCallingUid(), context.getPackageName()});
            return ((Integer) object).intValue() == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only when the manufacturer matches the name checked here, ignoring case, and
     * build.prop's version-name property equals "V8", also ignoring case. Each call rereads
     * build.prop.
     */
    public static boolean isMiuiV8() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            Properties properties = new Properties();
            try {
                properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Object object = properties.get("ro.miui.ui.version.name");
            return (null != object && object.toString().equalsIgnoreCase("V8"));
        } else {
            return false;
        }
    }

    /**
     * Same check as isMiuiV8, but for "V5".
     */
    public static boolean isMiuiV5() {
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            Properties properties = new Properties();
            try {
                properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Object object = properties.get("ro.miui.ui.version.name");
            return (null != object && object.toString().equalsIgnoreCase("V5"));
        }
        return false;
    }

    /**
     * Returns this device's Wi-Fi MAC with colons removed, followed by the chain of character
     * replacements below; "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". It returns the empty string
     * for a null context, for missing connection info or address, for an address of at most one
     * visible character, and on any exception.
     */
    @SuppressLint("HardwareIds")
    public static String getWifiMac(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager manager = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
            WifiInfo info = manager.getConnectionInfo();
            if (info == null || info.getMacAddress() == null || info.getMacAddress().trim().length() <= 1) {
                return "";
            }
            String macAddress = info.getMacAddress().replace(":", "");
            if (macAddress != null) {
                macAddress = macAddress.replace("?", "%3F").replace("&", "%26").replace("|", "%124").replace("=", "%3D").replace("#", "%23").replace("/", "%2F").replace("+", "%2B").replace("%", "%25").trim();
            }
            return macAddress;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The deep-link builders that follow return null when their required id is empty. Values are
     * concatenated into the query without encoding, so ids must already be URL-safe.
     */
    public static Uri roomUri(String roomid) {
        if (StringUtils.isEmpty(roomid)) {
            return null;
        }
        return Uri.parse("liveapp://play?roomId=" + roomid);
    }

    public static Uri userProfileUri(String uid) {
        if (StringUtils.isEmpty(uid)) {
            return null;
        }
        return Uri.parse("liveapp://userprofile?uid=" + uid);
    }

    public static Uri onlineUri() {
        return Uri.parse("liveapp://online?");
    }

    public static Uri videoUri(String videoId) {
        if (StringUtils.isEmpty(videoId)) {
            return null;
        }
        return Uri.parse("liveapp://playvideo?videoId=" + videoId);
    }

    /**
     * Only url is checked, so a null title appears in the link as the text "null".
     */
    public static Uri h5Uri(String url, String title) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse("liveapp://h5?url=" + url + "&title=" + title);
    }

    public static Uri gameZoneUri(String gameId) {
        if (StringUtils.isEmpty(gameId)) {
            return null;
        }
        return Uri.parse("liveapp://gamezone?gameId=" + gameId);
    }

    public static Uri listUri(String key, String title) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        return Uri.parse("liveapp://list?targetKey=" + key + "&title=" + title);
    }

    public static Uri micRoomUri(String roomId, String title) {
        if (StringUtils.isEmpty(roomId)) {
            return null;
        }
        return Uri.parse("liveapp://micRoom?micRoomId=" + roomId + "&key=" + title);
    }

    public static Uri mainUri() {
        return Uri.parse("liveapp://main");
    }

    /**
     * Both arguments are required; openRoom passes "2" as the protocols value.
     */
    public static Uri playUri(String roomId, String videoOrDirect) {
        if (StringUtils.isEmpty(roomId) || StringUtils.isEmpty(videoOrDirect)) {
            return null;
        }
        return Uri.parse("liveapp://partner.example/play?roomId=" + roomId + "&protocols=" + videoOrDirect);
    }

    /**
     * Matches the whole string: http or https, the partner host, then either room/ or
     * gamezone/video/play/, an optional "m-", digits, and the htm suffix. A path ending in
     * "/room/m-123.htm" matches; the same path followed by a query string does not. A null
     * argument throws from the matcher.
     */
    public static boolean isRoomPageUrl(String roomUrl) {
        String regex = "^(http|https)://partner.example/(gamezone/video/play|room)/(m-)?(\\d+).htm";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(roomUrl);
        return matcher.matches();
    }

    /**
     * Does nothing unless the context is an H5Activity. Otherwise it posts showShareButton to that
     * activity's UI thread, so it may be called from any thread.
     */
    public static void callH5Function(final Context context, final String url, final String target) {
        if (context == null || !(context instanceof H5Activity)) {
            return;
        }
        ((H5Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((H5Activity) context).showShareButton(url, target);
            }
        });
    }


    /**
     * Starts the share activity in a new task, passing the share info and orientation 1 as extras;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static void openDesktopShare(Context context, NewShareInfo newShareInfo) {
        Intent intent = new Intent(context, Activity_DesktopShare.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("newShareInfo", newShareInfo);
        intent.putExtra("orientation", 1);
        context.startActivity(intent);
    }

    /**
     * Shares a URL using share type 5, keyed by the current user id. A cached list is used
     * immediately. Otherwise, when a network is available, the list is fetched, cached, stamped
     * with the URL and shown. An empty fetched list or a failed response ends in onFailure, which
     * toasts the message.
     */
    public static void shareByTarget(final Context context, final String url) {
        int shareType = 5;
        final String userId = PrefsManager.getInstance().getUserId();
        NewShareInfo shareInfo = loadShareInfo(shareType, userId);

        if (shareInfo.shareInfos.size() == 0) {
            if (ScreenUtils.isNetworkAvailable()) {
                HttpManager.getInstance().getShareList(new ResultCallback() {
                    @Override
                    public void onSuccess(String ret, JSONObject json) {
                        ApiResponse response = ShareParser.parseShareList(json, 5, userId);
                        if (response.code == 0 && response.data != null) {
                            NewShareInfo info = (NewShareInfo) response.data;
                            if (info.shareInfos.size() != 0) {
                                if (context != null) {
                                    // Caching happens before setShareUrl changes the entries. The
                                    // cached copy, built from separate objects, keeps the server
                                    // URLs, while the screen receives the target URL.
                                    saveShareInfo(5, userId, info);
                                    setShareUrl(url, info);
                                    openDesktopShare(context, info);
                                }

                            } else {
                                onFailure(response.code, context.getString(R.string.share_failed));
                            }

                        } else {
                            onFailure(response.code, response.message);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        if (context != null) {
                            ToastUtils.showShort(context, errMsg);
                        }

                    }

                    @Override
                    public void onStart() {

                    }
                }, 5, userId);
            } else {
                ToastUtils.showShort(context, R.string.s_no_wifi);
            }

        } else {
            setShareUrl(url, shareInfo);
            openDesktopShare(context, shareInfo);
        }
    }

    /**
     * Overwrites url and sets shareType to "2" on every entry in place, so the caller's list is
     * changed directly.
     */
    public static void setShareUrl(String url, NewShareInfo shareInfo) {
        for (ShareInfo info : shareInfo.shareInfos) {
            info.url = url;
            info.shareType = String.valueOf(2);
        }
    }

    /**
     * Refreshes the cache for one share type and target. An empty list is not cached, and failures
     * are dropped without a message.
     */
    public static void fetchShareInfo(final int type, final String shareTarget) {
        HttpManager.getInstance().getShareList(new ResultCallback() {
            @Override
            public void onSuccess(String ret, JSONObject json) {
                ApiResponse response = ShareParser.parseShareList(json, type, shareTarget);
                if (response.code == 0 && response.data != null) {
                    NewShareInfo info = (NewShareInfo) response.data;
                    if (info.shareInfos.size() != 0) {
                        saveShareInfo(type, shareTarget, info);
                    }
                } else {
                    onFailure(response.code, response.message);
                }
            }

            @Override
            public void onFailure(int code, String errMsg) {

            }

            @Override
            public void onStart() {

            }
        }, type, shareTarget);
    }

    /**
     * Converts the app's share entries into the record library's structure and stores them under a
     * key built from the client name, type and target. For type 4 and target "x" the key is
     * "_appkey" + CLIENT_NAME + "shareType4shareTargetx". Only thumbnail, content, sourceId, url,
     * title and cover are kept; loadShareInfo rebuilds shareType and targetKey from its own
     * arguments.
     */
    public static void saveShareInfo(int shareType, String shareTarget, NewShareInfo shareinfo) {
        String mkey = "_appkey" + HttpManager.CLIENT_NAME
                + "shareType" + shareType + "shareTarget" + shareTarget;

        NewShareinfo newShareinfo = new NewShareinfo();
        for (ShareInfo shareInfo : shareinfo.shareInfos) {
            tv.miroro.record.datastruct.ShareInfo info = new tv.miroro.record.datastruct.ShareInfo();
            info.mThumbnail = shareInfo.thumbnail;
            info.mContent = shareInfo.content;
            info.mSourceId = shareInfo.sourceId;
            info.mShareUrl = shareInfo.url;
            info.mTitle = shareInfo.title;
            info.imagePath = shareInfo.cover;
            newShareinfo.shareInfos.add(info);
        }
        ShareInfoCache.getInstance().putShareInfo(mkey, newShareinfo);
    }

    /**
     * Opens a share screen, cache first. modeType 1 starts Activity_DesktopShare, 2 shows
     * LiveSharedDialog (only from a FragmentActivity), and any other value shows nothing. On a
     * cache hit the screen opens at once and fetchShareInfo refreshes the cache afterwards. On a
     * miss the list is fetched first, which needs a network, and toasts explain failures.
     */
    public static void showShareDialog(final Context context, final int type, final String shareTarget, final int modeType, final int orientation, final String thumb) {
        NewShareInfo shareInfo = loadShareInfo(type, shareTarget);
        if (shareInfo.shareInfos.size() == 0) {

            if (ScreenUtils.isNetworkAvailable()) {
                HttpManager.getInstance().getShareList(new ResultCallback() {
                    @Override
                    public void onSuccess(String ret, JSONObject json) {
                        ApiResponse response = ShareParser.parseShareList(json, type, shareTarget);
                        if (response.code == 0 && response.data != null) {
                            NewShareInfo info = (NewShareInfo) response.data;
                            // This path caches the fetched result even when it is empty, unlike
                            // fetchShareInfo; the empty case then reports share_failed.
                            saveShareInfo(type, shareTarget, info);
                            if (info.shareInfos.size() != 0) {
                                if (modeType == 1) {
                                    Intent intent = new Intent(context, Activity_DesktopShare.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("newShareInfo", info);
                                    intent.putExtra("orientation", orientation);
                                    intent.putExtra("thum", thumb);
                                    context.startActivity(intent);
                                } else if (modeType == 2) {
                                    LiveSharedDialog dialog = LiveSharedDialog.newInstance(orientation, info, thumb);
                                    if (context instanceof FragmentActivity) {
                                        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "VideoShared");
                                    }
                                }
                            } else {
                                onFailure(response.code, context.getString(R.string.share_failed));
                            }

                        } else {
                            onFailure(response.code, response.message);
                        }
                    }

                    @Override
                    public void onFailure(int code, String errMsg) {
                        ToastUtils.showShort(context, errMsg);
                    }

                    @Override
                    public void onStart() {

                    }
                }, type, shareTarget);
            } else {
                ToastUtils.showShort(context, R.string.s_no_wifi);
            }

        } else {
            if (modeType == 1) {
                Intent intent = new Intent(context, Activity_DesktopShare.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("newShareInfo", shareInfo);
                intent.putExtra("orientation", orientation);
                intent.putExtra("thum", thumb);
                context.startActivity(intent);
            } else if (modeType == 2) {
                LiveSharedDialog dialog = LiveSharedDialog.newInstance(orientation, shareInfo, thumb);
                if (context instanceof FragmentActivity) {
                    dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "VideoShared");
                }
            }
            fetchShareInfo(type, shareTarget);
        }
    }

    /**
     * Rebuilds a NewShareInfo from the cache entry for this type and target, using the same key
     * format as saveShareInfo. A cache miss returns an object with an empty list, never null, and
     * the callers' size() == 0 checks rely on that.
     */
    public static NewShareInfo loadShareInfo(int shareType, String shareTarget) {
        String mkey = "_appkey" + HttpManager.CLIENT_NAME
                + "shareType" + shareType + "shareTarget" + shareTarget;

        NewShareInfo shareInfo = new NewShareInfo();
        NewShareinfo info = ShareInfoCache.getInstance().getShareInfo(mkey);
        if (info != null) {
            for (tv.miroro.record.datastruct.ShareInfo infos : info.shareInfos) {
                ShareInfo info1 = new ShareInfo();
                info1.shareType = shareType + "";
                info1.targetKey = shareTarget;
                info1.thumbnail = infos.mThumbnail;
                info1.content = infos.mContent;
                info1.sourceId = infos.mSourceId;
                info1.url = infos.mShareUrl;
                info1.title = infos.mTitle;
                info1.cover = infos.imagePath;
                shareInfo.shareInfos.add(info1);
            }
        }

        return shareInfo;
    }

    /**
     * Shares a timeline as type 4 in dialog mode, with orientation 1 and no thumbnail, using the
     * timeline's text as the cache target. It returns early when the timeline or its shareInfo is
     * null.
     */
    public static void shareTimeline(final Context context, TimeLine timeline, final String clientName) {
        if (timeline == null) {
            return;
        }
        if (timeline.shareInfo == null) {
            return;
        }
        int shareType = 4;
        int modeType = 2;
        showShareDialog(context, shareType, timeline.text, modeType, 1, "");
    }

    /**
     * Applies the slide transition; Android honours overridePendingTransition only right after
     * startActivity or finish. Forward brings the new page in from the right and backward from the
     * left. Contexts that are not activities are ignored.
     */
    public static void overridePageAnim(Context context, boolean forward) {
        if (context != null && context instanceof Activity) {
            if (forward) {
                ((Activity) context).overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else {
                ((Activity) context).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        }
    }

    /**
     * Sets the same forward and backward pair as overridePageAnim on a fragment transaction; it
     * has to be called before the transaction is committed.
     */
    public static void setTransitionAnim(FragmentTransaction ft, boolean forward) {
        if (forward) {
            ft.setCustomAnimations(R.anim.pull_in_right, R.anim.push_out_left);
        } else {
            ft.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }

    /**
     * Deletes each entry's icon file on a background task. The list is copied first, so the
     * deletion loop walks a snapshot and later changes to dataList do not affect it. An empty copy
     * returns before anything is scheduled.
     */
    public static void clearPocketImages(final ArrayList<PokectInfo> dataList) {
        final ArrayList<PokectInfo> pondList = new ArrayList<>();
        pondList.addAll(dataList);
        if (StringUtils.isEmpty(pondList)) {
            return;
        }
        // The lock on dataList covers only the scheduling call, not the deletion itself, which
        // runs later on the executor.
        synchronized (dataList) {
            RxExecutor.just(2, pondList, new ValueCallback<ArrayList<PokectInfo>>() {
                @Override
                public void accept(ArrayList<PokectInfo> lists) {
                    for (PokectInfo info : lists) {
                        if (info != null) {
                            if (!StringUtils.isEmpty(info.icon)) {
                                StringUtils.deleteFile(info.icon);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same pattern as clearPocketImages, applied to each gift's imagePath.
     */
    public static void clearMessageImages(final ArrayList<GiftInfo2> dataList) {
        final ArrayList<GiftInfo2> pondList = new ArrayList<>();
        pondList.addAll(dataList);
        if (StringUtils.isEmpty(pondList)) {
            return;
        }
        synchronized (dataList) {
            RxExecutor.just(2, pondList, new ValueCallback<ArrayList<GiftInfo2>>() {
                @Override
                public void accept(ArrayList<GiftInfo2> lists) {
                    for (GiftInfo2 info : lists) {
                        if (info != null) {
                            if (!StringUtils.isEmpty(info.imagePath)) {
                                StringUtils.deleteFile(info.imagePath);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Empties the application's cache directory; it does nothing until
     * KasConfigManager.application is set.
     */
    public static void clearCache() {
        if (KasConfigManager.application != null) {
            File file = KasConfigManager.application.getCacheDir();
            if (null != file) {
                IoUtils.clearDirectory(file.getAbsolutePath());
            }
        }
    }

    /**
     * Trims the thumbnail cache. The whole directory is cleared when forced, or when free space
     * minus a 10,000,000-byte reserve is under MIN_FREE_SPACE (under 60,000,000 raw bytes).
     * Otherwise, only above MAX_CACHE_FILES entries, files are visited in listing order and stale
     * ones deleted until fewer than TARGET_CACHE_FILES remain. Example: 1200 files with 800 stale
     * ones early in the list stops at 499, after 701 deletions.
     */
    public static void trimDiskCache(boolean forceClear) {
        if (forceClear || availableSpace(AppConstants.THUMB_CACHE_DIR, 10000000) < MIN_FREE_SPACE) {
            IoUtils.clearDirectory(AppConstants.THUMB_CACHE_DIR);
            return;
        }

        long now = System.currentTimeMillis();
        File dir = new File(AppConstants.THUMB_CACHE_DIR);
        if (!dir.exists()) {
            return;
        }
        // A plain file at the cache path is deleted, and nothing else happens on this call.
        if (!dir.isDirectory()) {
            dir.delete();
            return;
        }

        String[] list = dir.list();
        if (list == null) {
            return;
        }

        final int total = list.length;
        int fileCount = total;
        if (list != null && fileCount > MAX_CACHE_FILES) {
            int i = 0;
            while (i < total && fileCount >= TARGET_CACHE_FILES) {
                File file = new File(AppConstants.THUMB_CACHE_DIR + "/" + list[i]);
                if (file.exists() && !file.isDirectory()) {
                    long timestamp = file.lastModified();
                    // A modification time later than now counts as stale, just like one more than
                    // 12 hours old.
                    if (timestamp > now || now - timestamp > CACHE_EXPIRE_MS) {
                        file.delete();
                        --fileCount;
                    }
                }
                ++i;
            }
        }
    }

    /**
     * Returns the usable bytes at path minus minReserve, clamped at 0. The directory is created if
     * missing so that StatFs has something to query. Any exception returns 0, which callers treat
     * as no space. Example: 70,000,000 available with a 10,000,000 reserve gives 60,000,000.
     */
    @SuppressLint("NewApi")
    public static long availableSpace(String path, long minReserve) {
        long available;
        try {

            File filePath = new File(path);
            if (!filePath.exists()) filePath.mkdirs();

            StatFs sf = new StatFs(path);
            // The long getters of StatFs exist only from API 18, so older versions widen the int
            // block count to long before multiplying.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                available = (long) sf.getAvailableBlocks() * sf.getBlockSize();
            } else {
                available = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
            }
            available -= minReserve;
        } catch (Exception e) {
            return 0;
        }

        return available < 0 ? 0 : available;
    }

    /**
     * Builds a 32-digit hex identifier in 8-4-4-4-12 groups (36 characters) from a Random seeded
     * with the current time. Each digit comes from abs(nextInt() % 16), always 0 to 15, shown as
     * 0-9 then a-f. Dashes follow indexes 7, 11, 15 and 19. Calls in the same millisecond get the
     * same seed, so they produce the same string.
     */
    public static String generateUuid() {
        String result = "";
        Random rand = new Random(new Date().getTime());
        int tmp;
        for (int i = 0; i < 32; ++i) {
            tmp = Math.abs(rand.nextInt() % 16);
            result += (char) ((tmp < 10) ? '0' + tmp : 'a' + (tmp - 10));
            if (7 == i || 11 == i || 15 == i || 19 == i) {
                result += '-';
            }
        }
        return result;
    }

    /**
     * Removes tab, carriage-return and newline characters but keeps ordinary spaces; empty input
     * returns the empty string.
     */
    public static String stripWhitespace(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        } else {
            Pattern pattern = Pattern.compile("\t|\r|\n");
            Matcher matcher = pattern.matcher(str);
            return matcher.replaceAll("");
        }
    }

    /**
     * Java-serialises the object into a byte array. Null input or any failure, such as a field
     * that is not Serializable, returns null.
     */
    public static byte[] serialize(Object object) {
        if (object == null) return null;
        byte[] bytes = null;
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
            bytes = bos.toByteArray();

        } catch (Exception e) {

        }
        return bytes;
    }

    /**
     * Reads back one object written by serialize. Null bytes or a bad stream header return null. A
     * failure while reading the object also leaves null, and once the stream exists it is closed
     * on every path.
     */
    public static Object deserialize(byte[] bytes) {
        if (bytes == null) return null;
        Object object = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(bis);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == in) return null;

        try {
            object = in.readObject();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Entry point for callers that hold only a Context. Clicks are handled only when it is a
     * BaseActivity, and no view path or position is passed.
     */
    public static void openListItem(Context context, ListItem item, JSONObject dataInfo) {
        if (context instanceof BaseActivity) {
            handleListItemClick((BaseActivity) context, item, dataInfo, null, null);
        }
    }

    /**
     * Dispatches a list item by its type string. "1" and "3" open a room through openRoomWithCheck
     * after adding tracking fields to dataInfo. "2" opens a video list, "99" an H5 page, "5" a
     * user room, "8" a timeline detail and "4" a game. "9" and "6" are ignored, any other type
     * shows a prompt to get a newer version, and a null item or empty type does nothing.
     */
    public static void handleListItemClick(BaseActivity activity, ListItem item, JSONObject dataInfo, final String viewPath, String viewPos) {
        if (item == null || StringUtils.isEmpty(item.type)) {
            return;
        }
        LogUtils.debug(TAG, "item type = " + item.type);
        if (item.type.equals("1")) {
            // Room clicks default to position "13" when the caller gives none.
            if (viewPos == null) viewPos = "13";
            if (dataInfo == null) dataInfo = new JSONObject();
            // A dataInfo passed in by the caller is modified in place, and keys it already has are
            // kept, so the caller's values win over the item's defaults.
            try {
                if (!dataInfo.has("_create")) {
                    dataInfo.put("_create", item.creater);
                }
                if (!dataInfo.has("_thumb")) {
                    dataInfo.put("_thumb", item.cover);
                }
                if (!StringUtils.isEmpty(item.scheme) && !dataInfo.has("_sc")) {
                    dataInfo.put("_sc", item.scheme);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openRoomWithCheck(activity, item.targetKey, item.name, dataInfo, false, viewPath, viewPos);
        } else if (item.type.equals("3")) {
            // Type "3" tags the room with _viewType "3", which makes openRoom use the view-type
            // tracking variant. This type always uses position "14", whatever viewPos holds.
            if (dataInfo == null) dataInfo = new JSONObject();
            try {
                if (!dataInfo.has("_viewType")) {
                    dataInfo.put("_viewType", "3");
                }
                if (!dataInfo.has("_thumb")) {
                    dataInfo.put("_thumb", item.cover);
                }
                if (!StringUtils.isEmpty(item.scheme) && !dataInfo.has("_sc")) {
                    dataInfo.put("_sc", item.scheme);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            openRoomWithCheck(activity, item.targetKey, item.name, dataInfo, item.showKeyboard, viewPath, "14");
        } else if (item.type.equals("2")) {
            // The more-room click is reported to both analytics channels before the list opens; a
            // null dataInfo is passed on as null rather than as an empty object.
            AnalyticsRegistry.getInstance().getEventTracker().trackVarargs("HOMEPAGE_MORE_ROOM", "moreMoreName", item.name);
            EventReporter.reportClick("HOMEPAGE_MORE_ROOM");
            Analytics.trackClick(activity, dataInfo);
            ActivityNavigator.openVideoListWithTrack(activity, item.targetKey, item.name, dataInfo == null ? null : dataInfo.toString(), viewPath, viewPos);
        } else if (item.type.equals("99")) {
            // H5 items default to position "0" when the caller gives none.
            if (viewPos == null) viewPos = "0";
            ActivityNavigator.openH5WithTrack(activity, item.url, item.name, viewPath, viewPos);
        } else if (item.type.equals("5")) {
            // The user-room screen receives dataInfo as JSON text; it always exists here because a
            // missing one is replaced with an empty object.
            if (dataInfo == null) dataInfo = new JSONObject();
            try {
                if (!StringUtils.isEmpty(item.scheme) && !dataInfo.has("_sc")) {
                    dataInfo.put("_sc", item.scheme);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.trackClickType(activity, dataInfo);
            // The three tracking extras are offset by one: view_path gets the activity's own
            // viewPath, view_pos the caller's viewPath, and view_dot the caller's viewPos. The
            // timeline-detail branch below uses the same layout.
            Intent intent = new Intent(activity, UserRoomActivity.class);
            intent.putExtra("mUserid", item.targetKey);
            intent.putExtra("mDataInfo", null != dataInfo ? dataInfo.toString() : "");
            intent.putExtra("view_path", activity.viewPath);
            intent.putExtra("view_pos", viewPath);
            intent.putExtra("view_dot", viewPos);
            activity.startActivity(intent);
            KasUtil.overridePageAnim(activity, true);
        } else if (item.type.equals("8")) {
            Intent intent = new Intent(activity, DynamicsDetailActivity.class);
            intent.putExtra("timelineid", item.targetKey);
            if (dataInfo != null) {
                intent.putExtra("dataInfo", dataInfo.toString());
            }
            intent.putExtra("showKeyboard", item.showKeyboard);
            intent.putExtra("view_path", activity.viewPath);
            intent.putExtra("view_pos", viewPath);
            intent.putExtra("view_dot", viewPos);
            activity.startActivity(intent);
            KasUtil.overridePageAnim(activity, true);
        } else if (item.type.equals("4")) {
            openGameActivity(activity, item.targetKey);
        } else if (!item.type.equals("9") && !item.type.equals("6")) {
            Toast.makeText(activity, R.string.str_getnewversion, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tracks the game-icon click in both analytics channels, then opens GameActivity for the given
     * id with the forward slide.
     */
    public static void openGameActivity(Context context, String gameId) {
        AnalyticsRegistry.getInstance().getEventTracker().track("HOMEPAGE_GAME_ICON");
        EventReporter.reportClick("HOMEPAGE_GAME_ICON");
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("targetKey", gameId);
        context.startActivity(intent);
        KasUtil.overridePageAnim(context, true);
    }

    /**
     * Adds the app's standard query parameters to URLs on the app's own H5 hosts and leaves all
     * other URLs unchanged; empty input returns null. A parameter is appended only if its name
     * does not already appear anywhere in the URL, joined with "?" or "&" depending on whether a
     * "?" is present. Device parameters come next and the signature last, so the signature covers
     * everything added.
     */
    public static String decorateH5Url(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        if (isAppH5Host(url)) {
            // The token is added only for a logged-in user; without one the URL carries no token.
            if (LoginManager.getInstance().hasUser() && !url.contains("token=")) {
                if (url.contains("?")) {
                    url = url + "&token=" + LoginManager.getInstance().getUser().token;
                } else {
                    url = url + "?token=" + LoginManager.getInstance().getUser().token;
                }
            }

            if (!url.contains("_appkey=")) {
                if (url.contains("?")) {
                    url = url + "&_appkey=" + HttpManager.CLIENT_NAME;
                } else {
                    url = url + "?_appkey=" + HttpManager.CLIENT_NAME;
                }
            }

            if (!url.contains("_appSource=")) {
                if (url.contains("?")) {
                    url = url + "&_appSource=" + KasUtil.getChannel(null);
                } else {
                    url = url + "?_appSource=" + KasUtil.getChannel(null);
                }
            }

            if (!url.contains("_appVersion=")) {
                if (url.contains("?")) {
                    url = url + "&_appVersion=218";
                } else {
                    url = url + "?_appVersion=218";
                }
            }

            if (!url.contains("_locale")) {
                if (url.contains("?")) {
                    url = url + "&_locale=" + KasUtil.getLocale();
                } else {
                    url = url + "?_locale=" + KasUtil.getLocale();
                }
            }
            if (!url.contains("_language")) {
                if (url.contains("?")) {
                    url = url + "&_language=" + KasUtil.getLanguage();
                } else {
                    url = url + "?_language=" + KasUtil.getLanguage();
                }
            }

            if (!url.contains("countryCode")) {
                if (url.contains("?")) {
                    url = url + "&countryCode=" + KasUtil.getCountryCode();
                } else {
                    url = url + "?countryCode=" + KasUtil.getCountryCode();
                }
            }
            if (!url.contains("countryName")) {
                if (url.contains("?")) {
                    url = url + "&countryName=" + KasUtil.getCountryName();
                } else {
                    url = url + "?countryName=" + KasUtil.getCountryName();
                }
            }
            // For BaseActivity contexts _fromPath is appended without checking, so a URL that
            // already has it gains a second one.
            if (context != null && context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                String fromPath = activity.viewPath;
                if (url.contains("?")) {
                    url = url + "&_fromPath=" + fromPath;
                } else {
                    url = url + "?_fromPath=" + fromPath;
                }
            }
            // appendDeviceId joins with "&" only, relying on the query already begun by the
            // parameters above.
            url = signUrl(appendDeviceId(url));
            LogUtils.debug(TAG, "h5 url = " + url);
        }
        return url;
    }

    /**
     * Domains whose hosts, including subdomains, decorateH5Url treats as the app's own.
     */
    private static final String[] APP_H5_DOMAINS = {"partner.example", "staging-partner.example", "corp-internal",
            "service.example", "dev-service.example", "staging-service.example"};

    /**
     * Accepts a URL when its lowercased host equals the host of the current h5Host, is one of the
     * listed LAN addresses or any 192.168. address, or equals a listed domain or ends with "."
     * plus one. A host that only ends with a domain's text, with no dot before it, does not match.
     * A URL without a host is rejected.
     */
    private static boolean isAppH5Host(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        // The H5 host of the host setting serves the app's own pages too.
        if (!TextUtils.isEmpty(HttpManager.h5Host) && host.equals(Uri.parse(HttpManager.h5Host).getHost())) {
            return true;
        }
        if (host.startsWith("192.168.") || host.equals("203.0.113.10") || host.equals("172.16.96.21")) {
            return true;
        }
        for (String domain : APP_H5_DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a _t timestamp and a _wsign signature unless the URL already contains both the text
     * "_t" and "_wsign". Query names are sorted and each non-empty value joined as "&name=value".
     * Example: "?b=2&a=1&_t=100" sorts to _t, a, b, because '_' sorts before lowercase letters,
     * and "&_t=100&a=1&b=2" is signed. Without a signer the URL keeps _t but gets no _wsign; an
     * unparsable URL comes back with only _t added.
     */
    private static String signUrl(String url) {
        if (!TextUtils.isEmpty(url) && (!url.contains("_t") || !url.contains("_wsign"))) {
            String sts = String.valueOf(System.currentTimeMillis());
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("?")) {
                    url = url + "&_t=" + sts;
                } else {
                    url = url + "?_t=" + sts;
                }
            }
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (null == httpUrl) return url;

            Set<String> names = httpUrl.queryParameterNames();
            if (names != null) {
                ArrayList<String> naList = new ArrayList(names);
                // A null comparator makes Collections.sort use the natural String order of the
                // names.
                Collections.sort(naList, null);
                StringBuilder usb = new StringBuilder();
                String[] us = new String[naList.size() * 2];
                for (int i = 0; i < naList.size(); i++) {
                    String st_name = naList.get(i);
                    if (!TextUtils.isEmpty(st_name)) {
                        String st_value = httpUrl.queryParameter(st_name);
                        if (!TextUtils.isEmpty(st_value)) {
                            us[i * 2] = st_name;
                            us[i * 2 + 1] = st_value;
                            if (!TextUtils.isEmpty(st_name)) {
                                usb.append("&").append(st_name).append("=").append(st_value);
                            }
                        }
                    }
                }
                String temp = usb.toString();
                // The UrlSigner comes from SignerHolder at call time, so the signature depends on
                // whatever signer is registered when the URL is built.
                UrlSigner deletage = SignerHolder.getInstance().getSigner();
                if (deletage != null) {
                    String sign = deletage.sign(temp);
                    httpUrl = httpUrl.newBuilder().addQueryParameter("_wsign", sign).build();
                }
            }
            return httpUrl.toString();
        }
        return url;
    }

    /**
     * Appends device_identify from HttpManager's device, then every non-empty
     * DeviceInfo.DEVICE_INFO entry, each as "&key=value" without encoding. A URL that already
     * contains "device_identify" anywhere is returned untouched, so repeated calls do not
     * duplicate the block.
     */
    private static String appendDeviceId(String url) {
        if (url.contains("device_identify")) {
            return url;
        }
        Set<String> keys = DeviceInfo.DEVICE_INFO.keySet();
        StringBuilder parameter = new StringBuilder();
        parameter.append("&").append("device_identify").append("=").append(HttpManager.getInstance().getDevice().getDeviceId());
        for (String key : keys) {
            String value = DeviceInfo.DEVICE_INFO.get(key);
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            parameter.append("&").append(key).append("=").append(value);
        }
        return url + parameter;
    }

    /**
     * Despite its name, viewType carries a JSON string. Its tracking fields are appended in a
     * fixed order (_fromView, _fromPos, _schemeSource, _listKey, _fbroomid, phoneNum), and empty
     * ones are skipped. Example: url "u" with {"_fromView":"8","_fromPos":"2"} becomes
     * "u?_fromView=8&_fromPos=2". An empty viewType returns the URL unchanged, and values are not
     * encoded.
     */
    public static String appendTrackParams(String url, String viewType) {
        if (StringUtils.isEmpty(viewType)) {
            return url;
        }
        boolean empty = StringUtils.isEmpty(viewType);
        String fbroomid = null;
        String phoneNum = null;
        String fromView = null;
        String fromPos = null;
        String listKey = null;
        String schemeSource = null;
        if (!empty) {
            try {
                JSONObject json = new JSONObject(viewType);
                fromView = json.optString("_fromView");
                fromPos = json.optString("_fromPos");
                listKey = json.optString("_listKey");
                schemeSource = json.optString("_schemeSource");
                fbroomid = json.optString("_fbroomid");
                phoneNum = json.optString("phoneNum");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String ks = "";
        if (!StringUtils.isEmpty(fromView)) {
            ks = "_fromView=" + fromView;
        }
        if (!StringUtils.isEmpty(fromPos)) {
            if (!StringUtils.isEmpty(ks)) {
                ks += "&";
            }
            ks += "_fromPos=" + fromPos;
        }
        if (!StringUtils.isEmpty(schemeSource)) {
            if (!StringUtils.isEmpty(ks)) {
                ks += "&";
            }
            ks += "_schemeSource=" + schemeSource;
        }
        if (!StringUtils.isEmpty(listKey)) {
            if (!StringUtils.isEmpty(ks)) {
                ks += "&";
            }
            ks += "_listKey=" + listKey;
        }
        if (!StringUtils.isEmpty(fbroomid)) {
            if (!StringUtils.isEmpty(ks)) {
                ks += "&";
            }
            ks += "_fbroomid=" + fbroomid;
        }

        if (!StringUtils.isEmpty(phoneNum)) {
            if (!StringUtils.isEmpty(ks)) {
                ks += "&";
            }
            ks += "phoneNum=" + phoneNum;
        }
        // The collected pairs are joined to the URL with "?" or "&" depending on whether a "?" is
        // already present, and nothing is added when no field had a value.
        if (!StringUtils.isEmpty(ks)) {
            if (url.contains("?")) {
                url += "&" + ks;
            } else {
                url += "?" + ks;
            }

        }
        return url;
    }

    /**
     * Opens a room. When dataInfo has _fromView, the view is tracked first, with the view-type
     * variant when _viewType is "3". Inside VideoPlayer with _fromView "23" or "8", no activity
     * starts; a ListItemContext typed by _viewType (or "1") goes to the EventBus. Otherwise a
     * BaseActivity context starts VideoPlayer with a play deep link, title, dataInfo JSON,
     * keyboard flag and the offset tracking extras. Other contexts get nothing.
     */
    private static void openRoom(final Context context, final String roomId, final String title, final JSONObject dataInfo, final boolean showKeyboard,
                                 String viewPath, String viewPos) {
        String viewType = null;
        String roomType = null;
        if (dataInfo != null) {
            viewType = dataInfo.optString("_fromView");
            if (!StringUtils.isEmpty(viewType)) {
                roomType = dataInfo.optString("_viewType");
                if (roomType != null && roomType.equals("3")) {
                    Analytics.trackViewType(context, dataInfo, roomId);
                } else {
                    Analytics.trackView(context, dataInfo, roomId);
                }
            }
        }
        if (context instanceof VideoPlayer && viewType != null && (viewType.equals("23") || viewType.equals("8"))) {
            final String type = roomType;
            // roomType is reassigned above, so the runnable captures a final copy, because an
            // anonymous class may read only final or effectively final locals.
            new WeakHandler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ListItem item = new ListItem();
                    item.targetKey = roomId;
                    item.type = StringUtils.isEmpty(type) ? "1" : type;
                    ListItemContext lc = new ListItemContext();
                    lc.item = item;
                    lc.context = context;
                    EventBus.post(lc);
                }
            });
        } else {
            if (context instanceof BaseActivity) {
                BaseActivity activity = (BaseActivity) context;
                String sourceTrack = "HOMEPAGE_LIVE_ROOM";
                AnalyticsRegistry.getInstance().getEventTracker().track(sourceTrack);
                EventReporter.reportClick(sourceTrack);
                Intent intent = new Intent(context, VideoPlayer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The deep link from playUri carries the room id with protocols "2", and the VIEW
                // action is set to match it.
                intent.setData(KasUtil.playUri(roomId, "2"));
                intent.setAction("android.intent.action.VIEW");
                intent.putExtra("tittle", title);
                if (dataInfo != null) {
                    intent.putExtra("json_str", dataInfo.toString());
                }
                intent.putExtra("showkeyboard", showKeyboard);
                intent.putExtra("view_path", activity.viewPath);
                intent.putExtra("view_pos", viewPath);
                intent.putExtra("view_dot", viewPos);
                context.startActivity(intent);
                KasUtil.overridePageAnim(context, true);
            }

        }

    }

    /**
     * Checks run before openRoom. An empty roomId does nothing, and with no network a toast is
     * shown instead. The room opens directly unless isFlagEnabled is true while isLoginEnabled is
     * false and isWifiOnly is true; in that case a confirmation dialog asks first. The method
     * returns true on every path.
     */
    private static boolean openRoomWithCheck(final Context context, final String roomId, final String title, final JSONObject dataInfo, final boolean showKeyboard, final String viewPath, final String viewPos) {
        if (!StringUtils.isEmpty(roomId)) {
            if (!ScreenUtils.isNetworkAvailable() && context != null) {
                Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
                return true;
            }

            if (!isFlagEnabled() || KasConfigManager.getInstance().isLoginEnabled || !KasConfigManager.getInstance().isWifiOnly) {
                openRoom(context, roomId, title, dataInfo, showKeyboard, viewPath, viewPos);
            } else {
                SweetAlertDialog dialog = new SweetAlertDialog(context)
                        .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetDialog) {
                                sweetDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                // Confirming clears isAutoPlay, which makes isFlagEnabled false,
                                // so later rooms open without this prompt until isAutoPlay is set
                                // again.
                                KasConfigManager.getInstance().isAutoPlay = false;
                                openRoom(context, roomId, title, dataInfo, showKeyboard, viewPath, viewPos);
                            }
                        })
                        .setCancelText(context.getString(R.string.str_out))
                        .setConfirmText(context.getString(R.string.popmenu_resume))
                        .setContentText(context.getString(R.string.str_open_3G_connection));
                dialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), ViewGroup.LayoutParams.WRAP_CONTENT);
                // The dialog is shown only while the activity is not finishing, and the cast
                // requires the context to be an Activity.
                if (null != context && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        }
        return true;
    }


    /**
     * A null map yields "{}"; otherwise JSONObject's map constructor serialises the entries.
     */
    public static String mapToJson(HashMap<?, ?> map) {
        String json = null;
        if (null == map) {
            json = "{}";
        } else {
            JSONObject jobj = new JSONObject(map);
            json = jobj.toString();
        }
        return json;
    }


    /**
     * Returns null when toJsonObject rejects an odd argument count.
     */
    public static String toJsonString(Object... params) {
        JSONObject json = toJsonObject(params);
        return json != null ? json.toString() : null;
    }

    /**
     * Pairs the arguments as key, value, key, value; an odd count returns null. Both sides go
     * through String.valueOf, so every value is stored as a string, and null becomes "null".
     * Example: ("a", 1, "b", null) gives {"a":"1","b":"null"}.
     */
    public static JSONObject toJsonObject(Object... params) {
        int len = params.length;
        if (len % 2 != 0) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (int i = 0; i < len; i += 2) {
            String key = String.valueOf(params[i]);
            String value = String.valueOf(params[i + 1]);
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }


    /**
     * Parses origin, or starts from an empty object when origin is empty, then puts each pair as
     * strings and replaces existing keys. Example: {"a":"1"} with ("a", 2) gives {"a":"2"}. An odd
     * pair count returns origin unchanged. An origin that is not valid JSON returns null, because
     * the object is never built.
     */
    public static String putJsonFields(String origin, Object... nameValues) {

        int len = nameValues.length;
        if (len % 2 != 0) {
            return origin;
        }
        JSONObject json = null;
        try {
            if (StringUtils.isEmpty(origin)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(origin);
            }

            for (int i = 0; i < len; i += 2) {
                String key = String.valueOf(nameValues[i]);
                String value = String.valueOf(nameValues[i + 1]);
                json.put(key, value);
            }
        } catch (JSONException e) {
        }
        return json != null ? json.toString() : null;
    }


    public interface Callback {
        void onDone();
    }


    /**
     * Integer percentage of value over total, capped at 100; the result is 0 when either argument
     * is zero. Example: 30 of 200 gives 3000 / 200 = 15, and 300 of 200 gives 150, capped to 100.
     * The multiplication happens in long before the cast.
     */
    public static int percent(long value, long total) {
        if (0 == value || 0 == total) {
            return 0;
        }
        return Math.min(100, (int) (value * 100 / total));
    }

    /**
     * Plain concatenation; no separator is inserted between DOWNLOAD_DIR and url.
     */
    public static String prefixedUrl(String url) {
        return AppConstants.DOWNLOAD_DIR + url;
    }


    /**
     * Passes apkPath to ScreenUtils.openUrl, optionally after a confirmation dialog; a null
     * context or empty path does nothing. With confirmation the context must be an Activity for
     * the isFinishing check, and cancelling only dismisses the dialog.
     */
    public static void confirmAndInstall(final Context context, final String apkPath, boolean needConfirm) {
        if (null == context || StringUtils.isEmpty(apkPath)) {
            return;
        }
        if (needConfirm) {
            SweetAlertDialog dialog = new SweetAlertDialog(context)
                    .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetDialog) {
                            sweetDialog.dismiss();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            ScreenUtils.openUrl(context, apkPath);
                        }
                    })
                    .setCancelText(context.getString(R.string.alert_dialog_cancel))
                    .setConfirmText(context.getString(R.string.alert_dialog_ok))
                    .setContentText(context.getString(R.string.run_app_confirm));
            dialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (null != context && !((Activity) context).isFinishing()) {

                dialog.show();
            }
        } else {
            ScreenUtils.openUrl(context, apkPath);
        }

    }


    /**
     * Handles an expired login: shows errMsg, or a default message when it is empty, posts bus
     * event 36, clears all login state through logout, then starts a fresh login. The event is
     * posted before logout runs.
     */
    public static void handleLoginTimeout(Context context, String errMsg) {
        String tip = StringUtils.isEmpty(errMsg) ? context.getString(R.string.str_login_timeout) : errMsg;
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
        EventBus.post(new BusEvent(36, null));
        logout();
        LoginManager.getInstance().login(false, context, null);
    }

    /**
     * The server answered 401: the same as handleLoginTimeout without the toast, opening the
     * login from the current activity (the application when none is shown).
     */
    public static void onLoginExpired() {
        Context context = KasConfigManager.application;
        KasConfigManager config = KasConfigManager.getInstance();
        // The weak reference is read twice, and a collected activity falls back to the application
        // context set above.
        if (config.currentActivityRef != null && config.currentActivityRef.get() != null) {
            context = config.currentActivityRef.get();
        }
        EventBus.post(new BusEvent(36, null));
        logout();
        LoginManager.getInstance().login(false, context, null);
    }

    /**
     * Keeps a local trace of a push statistic sent to the server.
     */
    public static void recordPushStat(MessageInfo messageInfo, int type) {
        LogUtils.info(TAG, "push stat type = " + type + ", messageId = " + messageInfo.messageId
                + ", itemType = " + messageInfo.itemType + ", itemId = " + messageInfo.itemId);
    }

    /**
     * Returns true only when a network is available and a user is logged in. With no network it
     * shows a toast and returns false. With no user it starts login with the referrer and returns
     * false, and the caller is expected to stop and leave the rest to the login flow.
     */
    public static boolean ensureLoggedIn(final Context context, String referrer) {
        if (!ScreenUtils.isNetworkAvailable()) {
            Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean loggedIn = false;
        LoginManager loginMng = LoginManager.getInstance();
        if (loginMng != null) {
            if (!loginMng.hasUser()) {
                loginMng.login(false, context, referrer);
                loggedIn = false;

            } else {
                loggedIn = true;
            }
        }
        return loggedIn;
    }

    /**
     * Clears the current user, the HTTP token and the stored user data, logs out of the Facebook
     * SDK, and stores an auth array of three empty slots with a null value.
     */
    public static void logout() {
        LoginManager loginMng = LoginManager.getInstance();
        loginMng.clearUser();
        HttpManager.getInstance();
        HttpManager.token = null;
        PrefsManager.getInstance().clearUserData();
        com.facebook.login.LoginManager.getInstance().logOut();
        PrefsManager.getInstance().setFacebookAuth(new String[3], null);
    }

    /**
     * Shows the insufficient-coins dialog. Confirming opens the pay page in H5; inside
     * VideoPlayer, the player's trackInfo JSON is first appended through appendTrackParams. The
     * recharge is tracked with the room id and keyboard flag. The context must be an Activity for
     * the final isFinishing check.
     */
    public static void showRechargeDialog(final Context context, final String roomId, final boolean showKeyboard) {
        SweetAlertDialog dialog = new SweetAlertDialog(context)
                .setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetDialog) {
                        sweetDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        String orEncoded = HttpManager.getPageUrl(HttpManager.PAY_PAGE);
                        String url = orEncoded;
                        if (context instanceof VideoPlayer) {
                            url = appendTrackParams(orEncoded, ((VideoPlayer) context).getPlayParams().trackInfo);
                        }

                        ActivityNavigator.openH5(context, url, context.getString(R.string.str_ownmoney_title));
                        Analytics.trackRecharge(context, roomId, showKeyboard);
                    }
                })
                .setCancelText(context.getString(R.string.alert_dialog_cancel))
                .setConfirmText(context.getString(R.string.video_send_gift_go_recharge))
                .setContentText(context.getString(R.string.video_send_gift_coin_insufficient));
        dialog.getWindow().setLayout(ScreenUtils.getScreenSize(context).x - 2 * context.getResources().getDimensionPixelSize(R.dimen.alert_margin_h), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (null != context && !((Activity) context).isFinishing()) {

            dialog.show();
        }
    }

    /**
     * Builds styled text for a timeline title, turning each occurrence of a topic's topicId into a
     * clickable span in the topic colour and showing plain text in black. A maxLength of 0 or
     * less, or Integer.MAX_VALUE, means no limit. With a limit, titles longer than four lines keep
     * their first four, and a trailing "more" marker is owed through line. Returns null for a null
     * timeline or an empty title.
     */
    @Nullable
    public static SpanBuilder buildTopicText(final Context context, TimeLine timeLine, int maxLength) {
        if (timeLine == null || StringUtils.isEmpty(timeLine.title)) {
            return null;
        }
        if (maxLength <= 0 || maxLength >= Integer.MAX_VALUE) {
            maxLength = 0;
        }
        String target = timeLine.title;
        int line = 0;
        if (maxLength > 0) {
            // Example: a six-line title keeps lines one to four joined by newlines, with none
            // after the last, and sets line to 1 so that "more" is appended unless truncation
            // already added it.
            String[] arr = target.split("\n");
            if (arr.length > 4) {
                String temp = "";
                for (int i = 0; i < 4; ++i) {
                    temp += arr[i];
                    if (i != 3) {
                        temp += "\n";
                    }
                }
                target = temp;
                line = 1;
            } else {
                line = 0;
            }
        }
        int cnt = target.length();
        String more = context.getString(R.string.str_more_text);
        Resources res = context.getResources();
        // Overflow is judged on the possibly shortened target, and it is always false when there
        // is no limit.
        boolean overflow = maxLength <= 0 ? false : cnt > maxLength;
        SpanBuilder builder = new SpanBuilder();

        // Without topics, the text is either cut at maxLength with "more" appended, or kept whole
        // with "more" only when lines were dropped above.
        if (StringUtils.isEmpty(timeLine.topics)) {
            if (overflow) {
                builder.append(target.substring(0, maxLength))
                        .appendWithSpan(more, new ForegroundColorSpan(res.getColor(R.color.topic_color)));
            } else {
                builder.append(target);
                if (line != 0) {
                    builder.appendWithSpan(more, new ForegroundColorSpan(res.getColor(R.color.topic_color)));
                }
            }
            return builder;
        }
        List<Topic> topicList = timeLine.topics;
        List<TopicSegment> segmentList = new ArrayList<>();
        // segmentList starts as one plain segment holding the whole text and is refined one topic
        // at a time.
        segmentList.add(new TopicSegment(false, target, null));
        // Every occurrence of a topic's name in the plain text becomes a topic segment (a link).
        for (Topic topic : topicList) {
            if (topic == null || StringUtils.isEmpty(topic.topicId)) {
                continue;
            }
            // Each pass splits only plain segments, so text claimed by an earlier topic is never
            // split again. Example: "hi #a# x" with topicId "#a#" becomes plain "hi ", topic
            // "#a#", plain " x". Empty leading or trailing pieces are not added.
            List<TopicSegment> split = new ArrayList<>();
            for (TopicSegment segment : segmentList) {
                if (segment.isTopic) {
                    split.add(segment);
                    continue;
                }
                String rest = segment.text;
                int index;
                while ((index = rest.indexOf(topic.topicId)) >= 0) {
                    if (index > 0) {
                        split.add(new TopicSegment(false, rest.substring(0, index), null));
                    }
                    // The third argument stores topic.topicDesc in the segment's topicId field,
                    // and the click handler below passes that field along with the matched text.
                    split.add(new TopicSegment(true, topic.topicId, topic.topicDesc));
                    rest = rest.substring(index + topic.topicId.length());
                }
                if (!rest.isEmpty()) {
                    split.add(new TopicSegment(false, rest, null));
                }
            }
            segmentList = split;
        }


        // totalCnt counts the characters emitted so far. A plain segment that would go past
        // maxLength is cut to the remaining room and followed by "more". Example: with maxLength
        // 5, plain "abc" brings totalCnt to 3; then 3 + 4 > 5 cuts plain "defg" to "de", and
        // "more" is appended.
        int totalCnt = 0;
        int size = segmentList.size();
        boolean abort = false;
        for (int i = 0; i < size; ++i) {
            final TopicSegment segment = segmentList.get(i);
            String txt = segment.text;
            if (StringUtils.isEmpty(txt)) {
                continue;
            }
            if (!segment.isTopic) {
                String left = txt;
                if (overflow) {
                    int length = txt.length();
                    if (maxLength > 0 && length + totalCnt > maxLength) {
                        left = txt.substring(0, maxLength - totalCnt);
                        abort = true;
                    }
                }

                builder.appendWithSpan(left, new ForegroundColorSpan(res.getColor(R.color.kas_black)));
                if (abort) {
                    builder.appendWithSpan(more, new ForegroundColorSpan(res.getColor(R.color.topic_color)));
                    line = 0;
                    break;
                } else {
                    totalCnt += left.length();
                }
            } else {
                ClickableTextSpan.Options options = new ClickableTextSpan.Options(segment.text, res.getColor(R.color.topic_color),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityNavigator.openTopicDetail(context, segment.topicId, segment.text);
                            }
                        });
                builder.appendWithSpans(segment.text, new ForegroundColorSpan(res.getColor(R.color.topic_color)), new ClickableTextSpan(context, options));
                totalCnt += segment.text.length();
                // Topic segments are never cut. Once a topic pushes totalCnt past maxLength,
                // output stops, and "more" is added only when segments remain after it.
                if (overflow && segment.isTopic) {
                    if (maxLength > 0 && totalCnt > maxLength) {
                        if (i != size - 1) {
                            builder.appendWithSpan(more, new ForegroundColorSpan(res.getColor(R.color.topic_color)));
                            line = 0;
                        }
                        break;
                    }
                }
            }
        }
        // line is cleared whenever a marker has already been added, so the marker for dropped
        // lines appears at most once.
        if (line != 0) {
            builder.appendWithSpan(more, new ForegroundColorSpan(res.getColor(R.color.topic_color)));
        }
        return builder;
    }


    /**
     * One piece of a timeline title: plain text, or a topic match whose text is the matched
     * topicId.
     */
    private static class TopicSegment {
        public boolean isTopic;
        public String text;
        public String topicId;

        public TopicSegment(boolean isTopic, String text, String topicId) {
            this.isTopic = isTopic;
            this.text = text;
            this.topicId = topicId;
        }
    }


    /**
     * Downloads url into a sibling file named path plus ".tmp" and renames it to path on success,
     * so a partial download never sits under the final name. It returns at once when either
     * argument is empty or a file already exists at path. Missing parent directories are created
     * first.
     */
    public static void downloadFile(String url, String path) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(path)) {
            return;
        }
        final File target = new File(path);
        if (target.isFile() && target.exists()) {
            return;
        }
        File dir = target.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(path + ".tmp");
        HttpManager.getInstance().downloadFile(url, temp, new HttpManager.DownloadListener2() {
            @Override
            public void onSuccess(File file) {
                file.renameTo(target);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Current local date as eight digits: year, then month, then day.
     */
    public static String getDateStamp() {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        return dateformat.format(date);
    }

    /**
     * Stores the list as a JSON array string under the game-category-sort preference, whatever the
     * list holds; an empty list leaves the stored value untouched.
     */
    public static <T> void saveJsonList(List<T> list) {
        if (StringUtils.isEmpty(list)) {
            return;
        }
        JSONArray array = new JSONArray(list);
        if (array != null) {
            String string = array.toString();
            PrefsManager.getInstance().setGameCategorySort(string);
        }
    }

    /**
     * getLocale and getLanguage supply the _locale and _language values that decorateH5Url
     * appends.
     */
    public static String getLocale() {
        return StringUtils.getLocaleTag();
    }

    public static String getLanguage() {
        return StringUtils.getLanguageTag();
    }

    /**
     * Returns the stored country number without its first character; "+44" becomes "44". When
     * nothing is stored it returns "62" directly.
     */
    public static String getCountryCode() {
        String number = PrefsManager.getInstance().getCountryNumber();
        if (TextUtils.isEmpty(number)) {
            return "62";
        } else {
            number = number.substring(1);
        }
        return number;
    }

    /**
     * Falls back to the country_name string resource when no country name is stored.
     */
    public static String getCountryName() {
        String name = PrefsManager.getInstance().getCountryName();
        if (TextUtils.isEmpty(name)) {
            name = KasConfigManager.application.getResources().getString(R.string.country_name);
        }
        return name;
    }

    /**
     * Maps a flag string to 1 or 2. Only the single character "1" yields 1. Any longer string
     * yields 2 without parsing, and other single digits also yield 2. A single non-digit or an
     * empty string makes parseInt throw NumberFormatException, and null throws from length().
     */
    public static int parseTypeFlag(String flag) {
        int result = 2;
        if (flag.length() > 1) {
            result = 2;
        } else {
            int type = Integer.parseInt(flag);
            switch (type) {
                case 1:
                    result = 1;
                    break;
                default:
                    result = 2;
                    break;
            }
        }
        return result;
    }

    /**
     * Replaces the value at the first "key=" occurrence and keeps everything from the next "&" on.
     * Example: ("a?x=1&y=2", "x", "9") gives "a?x=9&y=2". When no "&" follows, everything after
     * the key is replaced by the new value. An empty url or value, or a key that is not present,
     * returns url unchanged.
     */
    public static String replaceQueryParam(String url, String key, String value) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(value)) {
            return url;
        }
        int start = url.indexOf(key + "=");
        if (start != -1) {
            StringBuilder sb = new StringBuilder();
            String prefix = url.substring(0, start);
            sb.append(prefix).append(key).append("=").append(value);

            int end = url.indexOf("&", start);
            if (end != -1) {
                String posfix = url.substring(end);
                sb.append(posfix);
            }
            url = sb.toString();
        }
        return url;
    }

    /**
     * Opens the string with an ACTION_VIEW intent; an empty string does nothing.
     */
    public static void openExternalUri(Context context, String uriStr) {
        try {
            if (TextUtils.isEmpty(uriStr)) {
                return;
            }
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start, such as no activity handling the URI, ends in a toast that
            // does not repeat.
            ToastUtils.showNoRepeat(context, R.string.jump_download_fail);
        }
    }

    /**
     * Picks one of three country names. An exact match on either supported country name comes
     * first, then the language "in" or "ms", and anything else gives "United States".
     */
    public static String resolveCountry(String country, String language) {
        if ("Indonesia".equals(country)) {
            return "Indonesia";
        } else if ("Malaysia".equals(country)) {
            return "Malaysia";
        }
        if ("in".equals(language)) {
            return "Indonesia";
        } else if ("ms".equals(language)) {
            return "Malaysia";
        } else {
            return "United States";
        }
    }


    /**
     * Cached SIM country for getSimCountry; an empty value means it is not known yet.
     */
    private static String simCountry = "";

    /**
     * A debug-property override is returned first. Otherwise the cached value is used when it is
     * non-empty, and only then is TelephonyManager asked. An empty ISO does not count as cached,
     * so devices without a SIM query it on every call.
     */
    public static String getSimCountry(Context context) {
        if (!TextUtils.isEmpty(DebugProperties.getProperty(DebugProperties.SIM_COUNTRY_KEY))) {
            return DebugProperties.getProperty(DebugProperties.SIM_COUNTRY_KEY);
        }
        if (!TextUtils.isEmpty(simCountry)) {
            return simCountry;
        }
        TelephonyManager tm = (TelephonyManager) (null != context ? context : KasConfigManager.application.getApplicationContext()).getSystemService(Context.TELEPHONY_SERVICE);
        simCountry = tm.getSimCountryIso();
        return simCountry;
    }


    /**
     * Below API 19 notifications are reported as enabled, and from API 24 NotificationManager
     * answers directly. In between, AppOpsManager's checkOpNoThrow is called through reflection
     * with the value of its OP_POST_NOTIFICATION field and this app's uid and package. Any
     * reflection or invocation failure is logged and returns false.
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification == null) return false;
            return notification.areNotificationsEnabled();
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_METHOD, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION_FIELD);
            // Field.get ignores its argument for a static field, so any object may be passed here.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * On a background task, writes the Firebase token, the alarm type and the message's fields to
     * a text file under DeviceInfo.Paths.PUSH_DIR. The file name is the current time to the second
     * plus the type. Two calls in the same second with the same type share one file, which is
     * opened in append mode. IO errors are printed and dropped.
     */
    public static void logPushMessage(final MessageInfo info, final int alarmType) {
        RxExecutor.post(2, new Runnable() {
            @Override
            public void run() {
                FileOutputStream fileOutputStream = null;
                try {
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
                    String time = dateFormat.format(new Date());
                    String fileName = time + "_type_" + alarmType + "_push_log.txt";
                    File file = new File(DeviceInfo.Paths.PUSH_DIR + fileName);
                    // The file's parent and grandparent are each created with a single mkdir,
                    // grandparent first; deeper missing levels are not created.
                    File tempFile = new File(file.getParent());
                    File logDir = new File(tempFile.getParent());
                    if (!logDir.exists()) {
                        logDir.mkdir();
                    }
                    if (!tempFile.exists()) {
                        tempFile.mkdir();
                    }
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file, true);
                    fileOutputStream.write(String.format("googleUid = %s\n", FirebaseInstanceId.getInstance().getToken()).getBytes());
                    // Each field line ends with "\n" and is followed by a separate "\r", so lines
                    // in the file are separated by a newline and then a carriage return.
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("type = %s\n", alarmType).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("messageId = %s\n", info.messageId).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("itemId = %s\n", info.itemId).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("itemType = %s\n", info.itemType).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("itemTitle = %s\n", info.itemTitle).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("messageTitle = %s\n", info.messageTitle).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("messageContent = %s\n", info.messageContent).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("createDate = %s\n", info.createDate).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("messagedesc = %s\n", info.messageDesc).getBytes());
                    fileOutputStream.write("\r".getBytes());
                    fileOutputStream.write(String.format("messageIcon = %s\n", info.messageIcon).getBytes());
                    fileOutputStream.flush();
                    fileOutputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                            fileOutputStream = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * True only when the whole string is one or more ASCII digits: "0123" passes, while "-1",
     * "1.5" and empty or null input do not.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]{1,}");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static String extractHost(String domain) {
        String result = domain;
        if (null == domain || TextUtils.isEmpty(domain)) {
            return null;
        }
        int pos = domain.indexOf("//");
        if (pos >= 0 && pos + 2 < domain.length()) {
            domain = domain.substring(pos + 2);
            pos = domain.indexOf("/");
            if (pos < 0) {
                result = domain;
            } else {
                result = domain.substring(0, pos);
            }
        }
        return result;

    }


}
