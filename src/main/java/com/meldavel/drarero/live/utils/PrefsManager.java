/*
 * Keeps the app's account details and settings in one private SharedPreferences file named by
 * PREFS_NAME, behind a lazily created singleton. getInstance builds the object and runs loadPrefs
 * once, which copies the account fields and several switches into memory. Getters for those fields
 * return the cached copy, while most other getters read the file on every call. Account setters
 * update the cache and then either stage the write on an Editor the caller passes in or open and
 * apply their own, so edit(), several setters and then commit() land as one apply. Some answers
 * can be overridden by DebugProperties, and any serializable object can be stored as Base64 text.
 */
package com.meldavel.drarero.live.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.bean.game.GetLocationInfo;
import com.meldavel.drarero.live.constants.UserInfo2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import tv.miroro.zues.DebugProperties;

/**
 * All state is per process. release drops the instance, so the next getInstance reloads from the
 * file.
 */
public class PrefsManager {
    private static final String TAG = "SP_Manager";
    public static final String USER_INFO = "user_info";
    public static final String ROOM_ID = "room_id";
    /**
     * Every key below lives in this one file, opened with MODE_PRIVATE. getRoomId alone reads a
     * different file, USER_INFO.
     */
    public static final String PREFS_NAME = "com_jalvebex_miroro_prefs";
    public static final String USR_NAME = "usr_name";

    /**
     * setUserId and loadPrefs choose between USER_ID and NEW_USER_ID by SDK level, with
     * NEW_USER_ID used above 27. An id saved under one level is therefore not read back under the
     * other.
     */
    public static final String USER_ID = "user_id";
    public static final String NEW_USER_ID = "new_user_id";

    /**
     * Cached from USR_NAME by loadPrefs. Null means no name is stored, and setUserName(null, ...)
     * removes the key.
     */
    private String userName = null;
    public static final String PASSWORD = "password";
    private String password = null;
    public static final String HEADICON_URL = "headicon_url";
    private String headiconUrl = null;
    public static final String NICK_NAME = "nick_name";

    private String nickName = null;
    public static final String LOGIN_TYPE = "logintype";
    private int loginType = 0;
    public static final String GENDER = "gender";
    private String userId = null;
    private String gender = null;
    public static final String AGE = "age";
    public static final String POINT = "point";
    public static final String PUSH_STAT_ENABLED = "push_stat_enabled";
    /**
     * Public, but only setPoint also writes POINT, so assigning the field directly changes memory
     * alone. loadPrefs never reads POINT, so after each load this stays null until setPoint runs.
     */
    public String point = null;
    public static final String POCKET_JSON = "pocket_json";
    /**
     * Like point, this is not filled by loadPrefs, so getPocketJson returns null until
     * setPocketJson runs in this process.
     */
    public String pocketJson = null;// 钱包信息

    public static final String OPEN_HARDWARE = "open_hardware";
    /**
     * These public switches are filled by loadPrefs and written back together by saveSettings, so
     * callers can change several fields and then persist them with one saveSettings call.
     */
    public boolean onlyWifi = true;
    public static final String ONLY_WIFI = "only_wifi";
    public boolean openHardware = true;
    public static final String SUBSCRIBE_NOTIFY = "subscribe_notify";
    public boolean subscribeNotify = true;
    public static final String ONLY_USE_SW_CODEC = "only_useswcodec";
    public boolean onlyUseSwCodec = false;
    public static final String USE_32BIT = "use32bit";
    public boolean use32Bit = false;

    public static final String BRIGHTNESS = "brightness";

    public static final String SHOW_BARRAGE = "show_barrage";
    /**
     * Starts false here, but loadPrefs defaults SHOW_BARRAGE to true, so after a load with no
     * stored key this reads true.
     */
    public boolean showBarrage = false;
    public static final String CHOOSE_SOURCE = "choose_source";
    /**
     * The same "gaoqing" default is applied again by loadPrefs when CHOOSE_SOURCE is absent.
     */
    private String chooseSource = "gaoqing";

    public static final String NEED_COPY_SO = "need_copyso";
    public boolean needCopySo = false;
    public static final String GUIDE_VERSION = "guide_version";
    public int guideVersion = 0;
    public static final String LAST_ANDROID_VER = "last_Android_Ver";
    public static final String LAST_APK_VER_NAME = "last_Apk_Ver_NAME";
    public static final String SINA_ACCESS_TOKEN = "sina_access_token";
    public static final String SINA_EXPIRES_IN = "sina_expiresin";
    public static final String SINA_USER_ID = "sina_user_id";
    public static final String FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    public static final String FACEBOOK_EXPIRES_IN = "facebook_expiresin";
    public static final String FACEBOOK_USER_ID = "facebook_user_id";
    public static final String GOOGLE_USER_ID = "google_user_id";
    public static final String GOOGLE_ID_TOKEN = "google_id_token";
    public static final String QQ_ACCESS_TOKEN = "qq_access_token";
    public static final String QQ_EXPIRES_IN = "qq_expiresin";
    public static final String QQ_USER_ID = "qq_user_id";
    public static final String WECHAT_ACCESS_TOKEN = "wechat_access_token";
    public static final String WECHAT_UNIONID = "wechat_unionid";
    public static final String WECHAT_USER_ID = "wechat_user_id";
    public static final String CHOOSE_AREA = "choose_area";
    public static final String NOTIFY_HOME_TOOLBAR = "notify_home_toolbar";
    public static final String NOTIFY_HOME_FILTER = "notify_home_filter";
    public static final String NOTIFY_SUBSCRIBE_LIST = "notify_subscribe_list";
    public static final String NOTIFY_ONLINE_ICON = "notify_online_icon";
    public static final String NOTIFY_SUBSCRIBE_LIVE_START = "notify_subscribe_live_start";
    public static final String GAME_CATEGORY_EDIT = "gamecategoryedit";
    public static final String NOTIFY_BARRAGE = "notify_barrage";
    public static final String NOTIFY_ROOM_TASK = "notify_room_task";
    public static final String GAME_CATEGORY_DRAG = "gamecategorydrag";
    public static final String GAME_CATEGORY_SORT = "gamecategorysort";

    public static final String LANGUAGE_SETTINGS = "language_settings";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_NUMBER = "country_number";
    public static final String INIT_DEBUG = "init_debug";
    public static final String SO_NAME = "so_name";
    public static final String IDENTIFIER = "identifier";
    public static final String PRE_KEY_HAS_UPDATE_SET = "pre_key_has_update_set";
    /**
     * These two keys are private, so only isPreKeySettingArea, isPreKeyGuideViewMine and their
     * setters reach them. Both read true until they are set.
     */
    private static final String PRE_KEY_SETTING_AREA = "pre_key_setting_area";
    private static final String PRE_KEY_GUIDE_VIEW_MINE = "pre_key_guide_view_mine";
    public static final String PRE_KEY_LAST_CHECK_UPDATE_TIME = "pre_key_last_check_update_time";

    public static final String APP_SCAN = "appscan";
    /**
     * loadPrefs also defaults this to true. setAppScan updates it and writes it through the
     * Context it is given.
     */
    public boolean appScan = true;

    //地理位置信息
    public static final String LOC_CODE = "loc_code";
    public static final String LOC_TYPE = "loc_type";
    public static final String LOC_LATITUDE = "loc_latitude";

    public static final String LOC_LONTITUDE = "loc_lontitude";
    public static final String LOC_COUNTRY_CODE = "loc_countryCode";
    public static final String LOC_COUNTRY = "loc_country";
    public static final String FIRST_STARTED = "first_started";
    public static final String NEW_USER_LOGIN = "new_user_login";
    /**
     * setNewUserLogin writes this field and the file, but isNewUser reads only the file, and
     * loadPrefs never loads this field.
     */
    public boolean newUserLogin = false;
    public static final String CLOSE_TIME = "close_time";

    public static final String PERMISSION_REQUEST = "permission_request";

    public static final String VIDEO_QUALITY = "video_quality";
    /**
     * Serves only as the fallback for getVideoQuality. setVideoQuality writes the file without
     * touching this field, so it stays empty unless assigned directly.
     */
    public String videoQuality = "";

    public static final String TINGYUN_CONFIG = "tingyun_config";

    public static final String INBOX_NEED_SCAN = "inbox_needscan";

    public static final String NOMORE_WARNING = "nomore_warning";

    public static final String SERVER_TYPE = "server_type";

    public static final String FUNC_SO_VERSION = "funcsoversion";

    public static final String SHORTCUT = "shotcut";

    /**
     * Null until the first getInstance call, and null again after release.
     */
    private static PrefsManager INSTANCE = null;

    /**
     * 双检锁方式同步
     */
    public static PrefsManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops a thread
        // that waited on the lock from building a second instance.
        if (null == INSTANCE) {
            synchronized (PrefsManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new PrefsManager();
                    // loadPrefs runs once per instance. If KasConfigManager.application is still
                    // null at this point, the fields keep their declared defaults until release
                    // and a later getInstance.
                    INSTANCE.loadPrefs();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 回收资源
     */
    public static void release() {
        // Only drops the reference and writes nothing. Public fields changed but not yet saved by
        // saveSettings are lost, and the next getInstance reloads from the file.
        if (null != INSTANCE) {
            INSTANCE = null;
        }
    }

    /**
     * 获取userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 通过传入的edit是否为空，判断是只编辑还是同时提交
     */
    public void setUserName(String userName, Editor edit) {
        // The cache is updated before anything is written, so if a caller's Editor is never
        // committed, memory and file disagree until the next load.
        this.userName = userName;
        boolean hasCommit = false;
        Editor editor = edit;
        // A null Editor means this call owns the write: it opens its own editor and applies it at
        // the end. With a caller's Editor the change is only staged until commit.
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        if (null != userName) {
            editor.putString(USR_NAME, this.userName);
        } else {
            // Null removes the key, so loadPrefs reads null back on the next load.
            editor.remove(USR_NAME);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    public boolean isNewUser() {
        // A debug NEW_USER_KEY property equal to DebugProperties.OPEN_VALUE forces true, whatever
        // is stored.
        if (DebugProperties.OPEN_VALUE.equals(DebugProperties.getProperty(DebugProperties.NEW_USER_KEY))) {
            return true;
        }
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key counts as not new.
        return preferences.getBoolean(NEW_USER_LOGIN, false);
    }

    public void setNewUserLogin(boolean newUserLogin) {
        this.newUserLogin = newUserLogin;
        SharedPreferences.Editor editorShared = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editorShared.putBoolean(NEW_USER_LOGIN, newUserLogin);
        editorShared.apply();
    }

    public String getVideoQuality() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Falls back to the videoQuality field, which is empty unless assigned directly.
        return preferences.getString(VIDEO_QUALITY, videoQuality);
    }

    public void setVideoQuality(String videoQuality) {
        SharedPreferences.Editor editorShared = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editorShared.putString(VIDEO_QUALITY, videoQuality);
        editorShared.apply();
    }

    public String getTingyunConfig() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // "test" is returned when no config has been stored.
        return preferences.getString(TINGYUN_CONFIG, "test");
    }

    public void setTingyunConfig(String config) {
        SharedPreferences.Editor editorShared = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editorShared.putString(TINGYUN_CONFIG, config);
        editorShared.apply();
    }

    /**
     * @return 返回UserId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 通过传进的edit是否为空判断是只编辑还是同时提交
     *
     * @param id   userId的ID
     * @param edit 判断是要编辑还是提交操作
     */
    public void setUserId(String id, Editor edit) {
        this.userId = id;
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        if (null != this.userId) {
            // Above API 27 the id goes to NEW_USER_ID, otherwise to USER_ID. loadPrefs reads the
            // same key for the running level, so API 28 writes and reads NEW_USER_ID and ignores
            // any USER_ID value.
            if (Build.VERSION.SDK_INT > 27) {
                editor.putString(NEW_USER_ID, this.userId);
            } else {
                editor.putString(USER_ID, this.userId);
            }
        } else {
            // Removal follows the same split, so clearing on API 28 leaves any USER_ID entry in
            // the file.
            if (Build.VERSION.SDK_INT > 27) {
                editor.remove(NEW_USER_ID);
            } else {
                editor.remove(USER_ID);
            }
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    /**
     * 取用户密码
     */
    public String getPassword() {
        return password;
    }


    public void setPassword(String passwd, Editor edit) {
        this.password = passwd;
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        if (null != this.password) {
            String tmpEn = null;
            try {
                // The password is stored only after KasUtil transforms it: encryptHex above API 27
                // and encrypt otherwise. loadPrefs uses decryptHex or decrypt on the same split.
                if (Build.VERSION.SDK_INT > 27) {
                    tmpEn = KasUtil.encryptHex(this.password);
                } else {
                    tmpEn = KasUtil.encrypt(this.password);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            if (null != tmpEn) {
                editor.putString(PASSWORD, tmpEn);
            }
        } else {
            // A null password removes the key, and KasUtil is not called.
            editor.remove(PASSWORD);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    public String getHeadiconUrl() {
        return headiconUrl;
    }

    public void setHeadiconUrl(String url, Editor edit) {
        this.headiconUrl = url;
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        // Unlike the other string setters there is no null branch here, so null is passed straight
        // to putString.
        editor.putString(HEADICON_URL, this.headiconUrl);
        if (hasCommit) {
            editor.apply();
        }
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String name, Editor edit) {
        // Empty text or exactly one space becomes null, which removes NICK_NAME. Two spaces or
        // other blank text is stored as given.
        if (null != name && (name.length() == 0 || name.equalsIgnoreCase(" ")))
            name = null;
        this.nickName = name;
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        if (null != this.nickName) {
            editor.putString(NICK_NAME, this.nickName);
        } else {
            editor.remove(NICK_NAME);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * This overload always applies at once. The two-argument form can join a batch from edit().
     */
    public void setLoginType(int type) {
        this.loginType = type;
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(LOGIN_TYPE, this.loginType);
        editor.apply();
    }

    public void setLoginType(int type, Editor edit) {
        this.loginType = type;
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        editor.putInt(LOGIN_TYPE, this.loginType);
        if (hasCommit) {
            editor.apply();
        }
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender, Editor edit) {
        // Null or empty becomes "m" in both cache and file, so this setter never stores an empty
        // gender. Before any call, the cache holds whatever loadPrefs read, which is null when the
        // key is absent.
        if (null == gender || gender.length() == 0) {
            this.gender = "m";
        } else {
            this.gender = gender;
        }
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        editor.putString(GENDER, this.gender);
        if (hasCommit) {
            editor.apply();
        }
    }

    private void loadPrefs() {
        // Without an application Context the file cannot be opened, so loading is skipped and the
        // declared defaults remain.
        if (KasConfigManager.application == null) {
            return;
        }
        SharedPreferences appSharedPrefs = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        userName = appSharedPrefs.getString(USR_NAME, null);
        // Uses the same SDK split as setUserId, so the id is found only under the key written for
        // this API level.
        if (Build.VERSION.SDK_INT > 27) {
            userId = appSharedPrefs.getString(NEW_USER_ID, null);
        } else {
            userId = appSharedPrefs.getString(USER_ID, null);
        }
        String strPass = null;
        password = null;
        strPass = appSharedPrefs.getString(PASSWORD, null);
        // Only a non-empty stored string is decoded. If decoding throws, password stays null
        // rather than holding the encoded text.
        if (null != strPass && strPass.length() > 0) {
            try {
                if (Build.VERSION.SDK_INT > 27) {
                    password = KasUtil.decryptHex(strPass);
                } else {
                    password = KasUtil.decrypt(strPass);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        headiconUrl = appSharedPrefs.getString(HEADICON_URL, null);
        nickName = appSharedPrefs.getString(NICK_NAME, null);
        loginType = appSharedPrefs.getInt(LOGIN_TYPE, 0);
        gender = appSharedPrefs.getString(GENDER, null);
        // These defaults set first-run values: hardware, only-wifi, barrage, subscribe notify and
        // app scan start true. Software codec, 32-bit and copy-so start false, funcSoVersion
        // starts at -1 and guideVersion at 0.
        openHardware = appSharedPrefs.getBoolean(OPEN_HARDWARE, true);
        onlyWifi = appSharedPrefs.getBoolean(ONLY_WIFI, true);
        onlyUseSwCodec = appSharedPrefs.getBoolean(ONLY_USE_SW_CODEC, false);
        use32Bit = appSharedPrefs.getBoolean(USE_32BIT, false);
        showBarrage = appSharedPrefs.getBoolean(SHOW_BARRAGE, true);
        needCopySo = appSharedPrefs.getBoolean(NEED_COPY_SO, false);
        chooseSource = appSharedPrefs.getString(CHOOSE_SOURCE, "gaoqing");
        funcSoVersion = appSharedPrefs.getInt(FUNC_SO_VERSION, -1);
        subscribeNotify = appSharedPrefs.getBoolean(SUBSCRIBE_NOTIFY, true);
        guideVersion = appSharedPrefs.getInt(GUIDE_VERSION, 0);
        appScan = appSharedPrefs.getBoolean(APP_SCAN, true);
    }

    /**
     * 将当前设置写入SharedPreferences
     */
    public int saveSettings() {
        // nRet is never changed, so callers always get 0.
        int nRet = 0;
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Writes the seven public switches from memory in one apply. needCopySo, guideVersion,
        // appScan and funcSoVersion are left out and are persisted only through their own setters.
        editor.putBoolean(OPEN_HARDWARE, openHardware);
        editor.putBoolean(ONLY_WIFI, onlyWifi);
        editor.putBoolean(SUBSCRIBE_NOTIFY, subscribeNotify);
        editor.putBoolean(ONLY_USE_SW_CODEC, onlyUseSwCodec);
        editor.putBoolean(USE_32BIT, use32Bit);
        editor.putBoolean(SHOW_BARRAGE, showBarrage);
        editor.putString(CHOOSE_SOURCE, chooseSource);
        editor.apply();
        return nRet;
    }

    /**
     * These setters take a Context instead of using KasConfigManager.application. Because they use
     * the same PREFS_NAME and MODE_PRIVATE, they reach the same per-app file.
     */
    public void setOpenHardware(Context con, boolean select) {
        openHardware = select;
        Editor editor = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(OPEN_HARDWARE, select);
        editor.apply();
    }

    public void setSubscribeNotify(Context con, boolean select) {
        subscribeNotify = select;
        Editor editor = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SUBSCRIBE_NOTIFY, select);
        editor.apply();
    }

    public boolean isSubscribeNotify() {
        return subscribeNotify;
    }

    public void setChooseSource(Context con, String source) {
        chooseSource = source;
        Editor editor = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(CHOOSE_SOURCE, chooseSource);
        editor.apply();
    }

    public String getChooseSource() { return chooseSource; }

    /**
     * No field caches this value, and getBrightness reads it from the file each time.
     */
    public void setBrightness(Context con, float ratio) {
        Editor editor = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(BRIGHTNESS, ratio);
        editor.apply();
    }

    public float getBrightness(Context con) {
        // 0.8 is returned only if getSharedPreferences gives null. A file without BRIGHTNESS
        // yields 0.5.
        float res = 0.8f;
        SharedPreferences appSharedPrefs = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (null != appSharedPrefs) {
            res = appSharedPrefs.getFloat(BRIGHTNESS, 0.5f);
        }
        return res;
    }

    /**
     * Pairs with isAppVersionChanged. Run the check before saving, or it compares against the
     * values just written and returns false.
     */
    public void saveAppVersion(int ver, String verName) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(LAST_ANDROID_VER, ver);
        editor.putString(LAST_APK_VER_NAME, verName);
        editor.apply();
    }

    public boolean isAppVersionChanged(int ver, String verName) {
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A never-saved file reads as 0 and "", so the first check with, say, ver 12 and "1.2"
        // returns true. A null verName also returns true, because "".equals(null) is false.
        int last_Ver = sp.getInt(LAST_ANDROID_VER, 0);
        String last_VerName = sp.getString(LAST_APK_VER_NAME, "");
        return ver != last_Ver || !last_VerName.equals(verName);
    }

    public void setShowBarrage(boolean show) {
        // Skips the write when the cached value already matches. A file that differs from memory
        // is therefore not corrected by setting the same value again.
        if (showBarrage == show)
            return;
        showBarrage = show;
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHOW_BARRAGE, show);
        editor.apply();
    }

    /**
     * 获取facebook信息    0 facebook id    1 auth token    2 expires_in
     */
    public String[] getFacebookAuth() {
        String[] res = new String[3];
        // Each slot is read on its own, so after a partial save some entries are null while others
        // hold values.
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String[] ss = {FACEBOOK_USER_ID, FACEBOOK_ACCESS_TOKEN, FACEBOOK_EXPIRES_IN};
        for (int i = 0; i < ss.length; i++) {
            res[i] = sp.getString(ss[i], null);
        }
        return res;
    }

    /**
     * @param edit 传入的edit是否为空判断是否提交
     */
    public void setFacebookAuth(String[] info, Editor edit) {
        // info needs at least three entries, in the order of ss. A shorter array throws
        // ArrayIndexOutOfBoundsException partway through, which skips apply on an owned editor but
        // leaves earlier puts staged on a caller's one. Extra entries are ignored.
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        String[] ss = {FACEBOOK_USER_ID, FACEBOOK_ACCESS_TOKEN, FACEBOOK_EXPIRES_IN};
        for (int i = 0; i < ss.length; i++) {
            editor.putString(ss[i], info[i]);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    /**
     * Needs two entries, index 0 the user id and 1 the id token, the same order getGoogleAuth
     * reads back.
     */
    public void setGoogleAuth(String[] info, Editor edit) {
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        String[] ss = {GOOGLE_USER_ID, GOOGLE_ID_TOKEN};
        for (int i = 0; i < ss.length; i++) {
            editor.putString(ss[i], info[i]);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    /**
     * 获取第三方登录后的用户id和token
     */
    public String[] getGoogleAuth() {
        String[] res = new String[2];
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String[] ss = {GOOGLE_USER_ID, GOOGLE_ID_TOKEN};//键类型
        for (int i = 0; i < ss.length; i++) {
            res[i] = sp.getString(ss[i], null);//通过键取值
        }
        return res;
    }

    /**
     * 获取QQ登录状态信：QQ信息  0 user_id    1 access_token    2 expires_in
     */
    public String[] getQqAuth() {
        String[] res = new String[3];
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String[] ss = {QQ_USER_ID, QQ_ACCESS_TOKEN, QQ_EXPIRES_IN};//键类型
        for (int i = 0; i < ss.length; i++) {
            res[i] = sp.getString(ss[i], null);
        }
        return res;
    }

    /**
     * Same three-slot order as getQqAuth: user id, access token, expires. A missing slot throws
     * before any apply.
     */
    public void setQqAuth(String[] info, Editor edit) {
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        String[] ss = {QQ_USER_ID, QQ_ACCESS_TOKEN, QQ_EXPIRES_IN};
        for (int i = 0; i < ss.length; i++) {
            editor.putString(ss[i], info[i]);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    //    存储获取到的用户信息，0 用户ID 、1 access_Token 、 2 unionid
    public void setWechatAuth(String[] info, Editor edit) {
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        // The key order here must stay identical to getWechatAuth's array, or values come back in
        // the wrong slots.
        String[] ss = {WECHAT_USER_ID, WECHAT_ACCESS_TOKEN, WECHAT_UNIONID};
        for (int i = 0; i < ss.length; i++) {
            editor.putString(ss[i], info[i]);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    public String[] getWechatAuth() {
        String[] res = new String[3];
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String[] ss = {WECHAT_USER_ID, WECHAT_ACCESS_TOKEN, WECHAT_UNIONID};
        for (int i = 0; i < ss.length; i++) {
            res[i] = sp.getString(ss[i], null);
        }
        return res;
    }

    /**
     * 获取新浪账号信息  0 id  1 access_token 2 expires_in
     */
    public String[] getSinaAuth() {
        String[] res = new String[3];
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String[] ss = {SINA_USER_ID, SINA_ACCESS_TOKEN, SINA_EXPIRES_IN};
        for (int i = 0; i < ss.length; i++) {
            res[i] = sp.getString(ss[i], null);
        }
        return res;
    }

    /**
     * 保存新浪账号信息  0 id  1 access_token 2 expires_in
     */
    public void setSinaAuth(String[] info, Editor edit) {
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        // Uses the same key order as getSinaAuth, so index 1 written here is index 1 read there.
        String[] ss = {SINA_USER_ID, SINA_ACCESS_TOKEN, SINA_EXPIRES_IN};
        for (int i = 0; i < ss.length; i++) {
            editor.putString(ss[i], info[i]);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    /**
     * 获取编辑器
     *
     * @return 返回编辑器
     */
    public Editor edit() {
        // Returns a fresh Editor on the shared file. Pass it to the two-argument setters, then to
        // commit, so all the staged changes apply together.
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        return editor;
    }

    /**
     * 提交编辑器的操作
     *
     * @param edit 提交的编辑器
     */
    public void commit(Editor edit) {
        // A null Editor is ignored. apply updates the in-memory preferences at once and writes to
        // disk in the background, without reporting failure.
        if (null != edit)
            edit.apply();
    }

    public void setNeedCopySo(Context con, boolean needs) {
        needCopySo = needs;
        Editor editor = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NEED_COPY_SO, needs);
        editor.apply();
    }

    /**
     * 获取钱包信息
     *
     * @return 钱包的json
     */
    public String getPocketJson() {
        return pocketJson;
    }

    /**
     * 传入钱包信息
     *
     * @param json 储存的钱包信息
     */
    public void setPocketJson(String json, Editor edit) {
        this.pocketJson = json;
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        // Null removes POCKET_JSON instead of storing an empty value.
        if (null != this.pocketJson) {
            editor.putString(POCKET_JSON, this.pocketJson);
        } else {
            editor.remove(POCKET_JSON);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    /**
     * 取点值
     *
     * @return 返回点值
     */
    public String getPoint() {
        return point;
    }

    public void setPoint(String point, Editor edit) {
        this.point = point;
        boolean hasCommit = false;
        Editor editor = edit;
        if (null == edit) {
            editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            hasCommit = true;
        }
        // Null removes POINT. Any other string, including an empty one, is stored as given.
        if (null != this.point) {
            editor.putString(POINT, this.point);
        } else {
            editor.remove(POINT);
        }
        if (hasCommit) {
            editor.apply();
        }
    }

    /**
     * Whether push statistics are also recorded locally; off unless set.
     */
    public boolean isPushStatEnabled() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PUSH_STAT_ENABLED, false);
    }

    /**
     * Loaded from FUNC_SO_VERSION with -1 when absent, so -1 means no version has been stored yet.
     */
    private int funcSoVersion = -1;

    public int getFuncSoVersion() {
        return funcSoVersion;
    }

    public void setFuncSoVersion(int ver) {
        funcSoVersion = ver;
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(FUNC_SO_VERSION, funcSoVersion);
        editor.apply();
    }

    public void setNotifyHomeToolbar(boolean toolbar) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFY_HOME_TOOLBAR, toolbar);
        editor.apply();
    }

    /**
     * These notification and game-category flags are read from the file on every call and default
     * to true, so each counts as on until it is set false.
     */
    public boolean isNotifyHomeToolbar() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(NOTIFY_HOME_TOOLBAR, true);
    }

    public void setNotifyHomeFilter(boolean filter) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFY_HOME_FILTER, filter);
        editor.apply();
    }

    public boolean isNotifyHomeFilter() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(NOTIFY_HOME_FILTER, true);
    }

    public void setNotifySubscribeList(boolean list) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFY_SUBSCRIBE_LIST, list);
        editor.apply();
    }

    public boolean isNotifySubscribeList() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(NOTIFY_SUBSCRIBE_LIST, true);
    }

    public void setNotifySubscribeLiveStart(boolean start) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFY_SUBSCRIBE_LIVE_START, start);
        editor.apply();
    }

    public boolean isNotifySubscribeLiveStart() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(NOTIFY_SUBSCRIBE_LIVE_START, true);
    }

    public void setGameCategoryEdit(boolean edit) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(GAME_CATEGORY_EDIT, edit);
        editor.apply();
    }

    public boolean isGameCategoryEdit() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(GAME_CATEGORY_EDIT, true);
    }

    public void setNotifyBarrage(boolean barrage) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFY_BARRAGE, barrage);
        editor.apply();
    }

    public boolean isNotifyBarrage() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(NOTIFY_BARRAGE, true);
    }

    public void setNotifyRoomTask(boolean task) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFY_ROOM_TASK, task);
        editor.apply();
    }

    public boolean isNotifyRoomTask() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(NOTIFY_ROOM_TASK, true);
    }

    public void setGameCategoryDrag(boolean drag) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(GAME_CATEGORY_DRAG, drag);
        editor.apply();
    }

    public boolean isGameCategoryDrag() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(GAME_CATEGORY_DRAG, true);
    }

    public boolean isAnyNotifyEnabled() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // True unless all three of toolbar, filter and subscribe-list are stored false. The
        // live-start, barrage and room-task flags play no part, so setting only
        // NOTIFY_HOME_TOOLBAR to false still returns true.
        return preferences.getBoolean(NOTIFY_HOME_TOOLBAR, true) || preferences.getBoolean(NOTIFY_HOME_FILTER, true) || preferences.getBoolean(NOTIFY_SUBSCRIBE_LIST, true);
    }

    public boolean isAnyGameCategoryEnabled() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Same rule for the edit and drag flags. The sort string stored under GAME_CATEGORY_SORT
        // is not considered.
        return preferences.getBoolean(GAME_CATEGORY_EDIT, true) || preferences.getBoolean(GAME_CATEGORY_DRAG, true);
    }

    public void clearUserData() {
        // Staged on one Editor so the account fields are cleared in a single apply when commit
        // runs.
        Editor editor = edit();
        setNickName(null, editor);
        setUserName(null, editor);
        setPassword(null, editor);
        // Removes only the id key for the running SDK level.
        setUserId(null, editor);
        setHeadiconUrl(null, editor);
        // Login type is written as 0 rather than removed, which matches loadPrefs' default.
        setLoginType(0, editor);
        // setNewUserLogin opens and applies its own editor, so this flag is written before the
        // batched changes are committed.
        setNewUserLogin(false);
        setPoint(null, editor);
        setPocketJson(null, editor);
        commit(editor);
    }

    public void saveLoginInfo(UserInfo2 userInfo2) {
        // A null UserInfo2 changes nothing in memory or in the file.
        if (null == userInfo2) {
            return;
        }
        Editor editor = edit();
        // Values pass through the setters' own rules: a blank nickname or a null password removes
        // its key instead of storing it.
        setNickName(userInfo2.nickname, editor);
        setUserName(userInfo2.username, editor);
        setPassword(userInfo2.password, editor);
        setUserId(String.valueOf(userInfo2.coins), editor);
        setHeadiconUrl(userInfo2.avatarUrl, editor);
        setLoginType(userInfo2.loginTypeCode, editor);
        // Like clearUserData, this flag is applied separately from the batch committed below.
        setNewUserLogin(userInfo2.isNewUser);
        commit(editor);
    }

    public void saveLocation(GetLocationInfo info) {
        if (null == info) {
            return;
        }
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // LOC_CODE is always stored, but the other location keys are written only when code is
        // 200. A failed lookup therefore updates the code and keeps the last successful location.
        editor.putInt(LOC_CODE, info.code);
        if (info.code == 200) {
            editor.putInt(LOC_TYPE, info.locType);
            editor.putString(LOC_COUNTRY, info.localCountry);
            editor.putString(LOC_LONTITUDE, String.valueOf(info.lontitude));
            editor.putString(LOC_LATITUDE, String.valueOf(info.latitude));
            editor.putString(LOC_COUNTRY_CODE, info.countryCode);
        }
        editor.apply();
    }

    public GetLocationInfo getLocation() {
        // Builds a new object on each call. Absent keys give code 0, coordinates 0.0, country code
        // "0" and an empty country.
        GetLocationInfo info = new GetLocationInfo();
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        info.code = sp.getInt(LOC_CODE, 0);
        info.locType = sp.getInt(LOC_TYPE, 0);
        // Coordinates are stored as String.valueOf(double) text and parsed back. A stored value
        // that is not a number makes parseDouble throw NumberFormatException.
        info.lontitude = Double.parseDouble(sp.getString(LOC_LONTITUDE, "0"));
        info.latitude = Double.parseDouble(sp.getString(LOC_LATITUDE, "0"));
        info.countryCode = sp.getString(LOC_COUNTRY_CODE, "0");
        info.localCountry = sp.getString(LOC_COUNTRY, "");
        return info;
    }

    public void setFirstStarted(boolean started) {
        SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(FIRST_STARTED, started);
        editor.apply();
    }

    public boolean isFirstStarted() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False until setFirstStarted stores a value.
        return preferences.getBoolean(FIRST_STARTED, false);
    }

    public void putObject(String key, Object object) {
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            // The object must be Serializable, along with its non-transient fields. Otherwise
            // writeObject throws NotSerializableException, an IOException, and nothing is stored.
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT output is ASCII, and getObject decodes it with the same flag.
            String objectVal = new String(Base64.encode(bytes, Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, objectVal);
            editor.apply();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Closing the byte-array stream has no effect on data, and the object stream is closed
            // afterwards in the same try.
            try {
                if (baos != null) {
                    baos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public <T> T getObject(String key) {
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key returns null without reaching the decoder.
        if (sp.contains(key)) {
            String objectVal = sp.getString(key, null);
            // If the key holds a non-String value, getString throws ClassCastException, which is
            // not caught here.
            byte[] bytes = Base64.decode(objectVal, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                // The cast is unchecked. A stored object of another type surfaces as
                // ClassCastException where the caller assigns the result.
                return (T) ois.readObject();
            } catch (StreamCorruptedException e) {
                // Every read failure is logged and falls through to return null, so callers cannot
                // tell a missing key from an unreadable one.
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (ClassNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return null;
    }

    public boolean isInboxNeedScan() {
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False until setInboxNeedScan stores a value.
        return sp.getBoolean(INBOX_NEED_SCAN, false);
    }

    public void setInboxNeedScan(boolean needs) {
        SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(INBOX_NEED_SCAN, needs);
        editor.apply();
    }

    public String getServerType() {
        // A non-empty debug server property overrides the stored type. Otherwise the file value is
        // used, defaulting to "rc".
        if (!TextUtils.isEmpty(DebugProperties.getProperty(DebugProperties.SERVER_KEY))) {
            return DebugProperties.getProperty(DebugProperties.SERVER_KEY);
        }
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(SERVER_TYPE, "rc");
    }

    public void setServerType(String type) {
        SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SERVER_TYPE, type);
        editor.apply();
    }

    public boolean isNomoreWarning() {
        SharedPreferences sp = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False until setNomoreWarning stores true.
        return sp.getBoolean(NOMORE_WARNING, false);
    }

    public void setNomoreWarning(boolean needs) {
        SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOMORE_WARNING, needs);
        editor.apply();
    }


    public void setGuideVersion(Context con, int version) {
        // Updates the cached guideVersion that loadPrefs fills, defaulting to 0, and writes it
        // through the given Context.
        guideVersion = version;
        Editor editor = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(GUIDE_VERSION, guideVersion);
        editor.apply();
    }

    public void setAppScan(Context con, boolean scan) {
        appScan = scan;
        Editor editor = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(APP_SCAN, scan);
        editor.apply();
    }


    public void setGameCategorySort(String sort) {
        SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(GAME_CATEGORY_SORT, sort);
        editor.apply();
    }

    public String getGameCategorySort() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // These string settings default to empty text, so callers see "" rather than null when
        // nothing is stored.
        return preferences.getString(GAME_CATEGORY_SORT, "");
    }

    public void setLanguageSettings(String settings) {
        SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(LANGUAGE_SETTINGS, settings);
        editor.apply();
    }

    public String getLanguageSettings() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(LANGUAGE_SETTINGS, "");
    }

    public void setCountryName(String countryName) {
        SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(COUNTRY_NAME, countryName);
        editor.apply();
    }

    public String getCountryName() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(COUNTRY_NAME, "");
    }

    public void setCountryNumber(String countryNumber) {
        SharedPreferences.Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(COUNTRY_NUMBER, countryNumber);
        editor.apply();
    }

    public String getCountryNumber() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(COUNTRY_NUMBER, "");
    }

    public boolean isInitDebug() {
        // Any server type other than "rc", whether from the debug property or the file, returns
        // true before the stored flag is checked.
        if (!TextUtils.equals(getServerType(), "rc")) {
            return true;
        }

        // When no application is set yet, this answers false instead of reading the file.
        if (null == KasConfigManager.application) {
            return false;
        }
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(INIT_DEBUG, false);
    }

    public void setInitDebug(boolean debug) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(INIT_DEBUG, debug);
        editor.apply();
    }

    public String getSoName() {
        // The app_so_name string resource is the default until setSoName stores a value.
        String soName = KasConfigManager.application.getString(R.string.app_so_name);
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(SO_NAME, soName);
    }

    public void setSoName(String soName) {
        // Null or empty names are ignored, so once a name is stored this setter can replace it but
        // not clear it.
        if (!TextUtils.isEmpty(soName)) {
            Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
            editor.putString(SO_NAME, soName);
            editor.apply();
        }
    }

    public void setPreKeyLastCheckUpdateTime(long time) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(PRE_KEY_LAST_CHECK_UPDATE_TIME, time);
        editor.apply();
    }

    public long getPreKeyLastCheckUpdateTime() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // 0 means no check time has been stored yet.
        return preferences.getLong(PRE_KEY_LAST_CHECK_UPDATE_TIME, 0L);
    }

    public void setPreKeyHasUpdateSet(boolean enable) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PRE_KEY_HAS_UPDATE_SET, enable);
        editor.apply();
    }

    public boolean isPreKeyHasUpdateSet() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // False until setPreKeyHasUpdateSet stores a value.
        return preferences.getBoolean(PRE_KEY_HAS_UPDATE_SET, false);
    }

    public long getRoomId() {
        // Reads the separate USER_INFO file, not PREFS_NAME, and returns -1 when no room id is
        // stored. Nothing in this class writes that key.
        return KasConfigManager.application.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getLong(ROOM_ID, -1);
    }

    /**
     * 获取退出时间
     */
    public int getCloseTime() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The literal "close_time" equals CLOSE_TIME's value, so both name one key. Changing the
        // constant alone would not move this read or the write below.
        return preferences.getInt("close_time", 0);
    }

    public void setCloseTime(int closeTime) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("close_time", closeTime);
        editor.apply();
    }

    public boolean isPermissionRequest() {
        // The literal matches PERMISSION_REQUEST's value, so the getter and setter share one key.
        // False until set.
        return KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("permission_request", false);
    }

    public void setPermissionRequest(boolean request) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean("permission_request", request);
        editor.apply();
    }

    public boolean isPreKeyGuideViewMine() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // True until setPreKeyGuideViewMine stores false.
        return preferences.getBoolean(PRE_KEY_GUIDE_VIEW_MINE, true);
    }

    public void setPreKeyGuideViewMine(boolean enable) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PRE_KEY_GUIDE_VIEW_MINE, enable);
        editor.apply();
    }

    public boolean isPreKeySettingArea() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PRE_KEY_SETTING_AREA, true);
    }

    public void setPreKeySettingArea(boolean enable) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PRE_KEY_SETTING_AREA, enable);
        editor.apply();
    }

    public void setChooseArea(String area) {
        Editor editor = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(CHOOSE_AREA, area);
        editor.apply();
    }

    public String getChooseArea() {
        SharedPreferences preferences = KasConfigManager.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // "Indonesia & Malaysia" is returned when no area has been chosen yet.
        return preferences.getString(CHOOSE_AREA, "Indonesia & Malaysia");
    }
}
