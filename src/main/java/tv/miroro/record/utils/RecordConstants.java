/*
 * Holds the shared string and int constants used as broadcast actions, intent extras, preference
 * keys, share parameters and directory paths. The path constants are computed from external
 * storage when the class first loads. The static block then creates the thumbnail and clip-video
 * directories and fills two paths that are not compile-time constants. Several names share one
 * value, so code that matches on the string cannot tell them apart.
 */
package tv.miroro.record.utils;

import android.os.Environment;

import java.io.File;

/**
 * app 常量类定义
 */
public final class RecordConstants {
    /**
     * Read from Environment.getExternalStorageDirectory when the class initialises, so a storage
     * change after that is not reflected. Static fields initialise in textual order, so the two
     * directory constants below must stay declared after this one to see it set.
     */
    public static final String ROOT_DIR = new File(Environment.getExternalStorageDirectory(), "jalvebex/chushoulu").getAbsolutePath();
    public static final String THUMBNAIL_DIR = new File(ROOT_DIR, "thumbnail").getAbsolutePath();
    public static final String CLIP_VIDEO_DIR = new File(ROOT_DIR, "clip_video").getAbsolutePath();

    /**
     * Broadcast actions and keys are compared as plain strings. A sender and a receiver must use
     * the value exactly as written here, spelling included, or the match fails silently.
     */
    public static final String ACTION_START_RECORD = "start_record_action";
    public static final String ACTION_STOP_RECORD = "stop_record_action";
    public static final String ACTION_DAEMON_READY = "deamon_ready";
    public static final String ACTION_RTMP_CONNECTED = "rtmp_connected";
    public static final String ACTION_RTMP_CONNECT_FAILED = "rtmp_connect_failed";
    public static final String ACTION_CS_HEARTBEAT_TIMEOUT = "cs_heartbeat_timeout";
    public static final String ACTION_RTMP_SENDPACK_FAILED = "rtmp_sendpack_failed";
    public static final String ACTION_RTMP_SENDPACK_FAILED_CODE = "rtmp_sendpack_failed_code";
    public static final String ACTION_RECORD_OPENFILE_FAILED = "record_openfile_failed";
    public static final String ACTION_RECORD_PIPELINE_FAILED = "record_pipeline_failed";
    public static final String ACTION_INSTALL_DEAMON_FAILED = "install_deamon_failed";
    public static final String ACTION_DAEMON_DEAD = "deamon_dead";

    /**
     * Same values as ACTION_START_RECORD and ACTION_STOP_RECORD. An intent sent with either name
     * reaches receivers registered for the other.
     */
    public static final String ACTION_START_RECORD_ALT = "start_record_action";
    public static final String ACTION_STOP_RECORD_ALT = "stop_record_action";
    // 相机打开了
    public static final String ACTION_CAMERA_ENABLE = "camera_enable_action";
    // 相机没有打开
    public static final String ACTION_CAMERA_UNABLE = "camera_unable_action";
    // 从相机返回直播页面
    public static final String ACTION_BACK_TO_LIVE_PAGE = "back_to_live_page_action";
    // 显示悬浮栏
    public static final String ACTION_SHOW_FLOAT_VIEW = "show_float_view_action";
    // 隐藏悬浮栏
    public static final String ACTION_HIDE_FLOAT_VIEW = "hide_float_view_action";

    public static final String ACTION_RTMP_URL = "rtmp_url_action";

    /**
     * Shares the value "room_id" with PREF_ROOM_ID. EXTRA_LIVE_GAME_NAME and EXTRA_LIVE_TITLE also
     * share their values with PREF_LIVE_GAME_NAME and PREF_LIVE_TITLE, so each pair reads and
     * writes the same key.
     */
    public static final String EXTRA_ROOM_ID = "room_id";
    public static final String EXTRA_LIVE_GAME_NAME = "live_game_name";
    public static final String EXTRA_LIVE_TITLE = "live_title";

    public static final String NETWORK_ERROR = "network_error";
    public static final String ONLINE_LIVE_START = "online_live_start";
    public static final String OFFLINE_ACTION = "offline_action";
    public static final String ONLINE_ACTION_TIME = "online_action_time";
    //请求失败
    public static final String REQUEST_ERROR = "request_error";
    //已存在直播
    public static final String EXIST_LIVING = "exist_living";
    //已发送数据失败
    public static final String SEND_DATA_ERROR = "send_data_error";
    //连接rtmp服务器失败
    public static final String CONNECT_RTMP_SERVER_ERROR_ACTION = "connect_rtmp_server_error_action";
    //在播
    public static final String LIVING_FOCUS = "living_focus";


    public static final String USER_INFO = "user_info";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR = "avatar";
    public static final String GENDER = "gender";
    /**
     * NetworkUtils.buildRecUrl uses this as the query parameter name for the stored token.
     */
    public static final String TOKEN = "token";
    public static final String UID = "uid";
    public static final String PREF_ROOM_ID = "room_id";
    public static final String ROOM_URL = "room_url";
    /**
     * Holds the same string as ExtraKeys.USER_ACCOUNT, so both constants address the same key.
     */
    public static final String USER_ACCOUNT = "user_account";
    public static final String USER_LOGIN = "user_login";
    //用来获取开机图片
    public static final String KEY_SPLASH_IMAGE = "pref.key_splash_image";
    public static final String KEY_LOCAL_RECENT_TOPIC = "pref.key_local_recent_topic";
    public static final String LIVE_SETTING_INFO = "live_setting_info";
    public static final String PREF_LIVE_TITLE = "live_title";
    public static final String PREF_LIVE_GAME_NAME = "live_game_name";
    public static final String PREF_LIVE_GAME_NAME_SET = "live_game_name_set";
    public static final String LIVE_ANNOUNCEMENT = "live_announcement";
    public static final String LIVE_STARTED = "live_started";
    public static final String LIVE_MSG_TYPE = "live_msg_type";
    public static final String AUTH_TYPE = "auth_type";
    public static final String LIVE_GAME_PARENT_TAG = "live_game_parent_tag";
    public static final String LIVE_GAME_JSON = "live_game_json";
    public static final String LIVE_EDIT_GENDER_PREFIX = "live_edit_gender_";
    public static final String LANGUAGE_SETTINGS = "language_settings";
    public static final String COUNTRY_NAME_CAMEL = "countryName";
    public static final String COUNTRY_CODE_CAMEL = "countryCode";
    public static final String COUNTRY_NAME = "country_name";
    public static final String COUNTRY_NUMBER = "country_number";
    public static final String CERTIFIED_ANCHOR = "certified_anchor";
    public static final String CERTIFIED_PHONE = "certified_phone";
    public static final String NOMORE_WARNING = "nomore_warning";
    public static final String ONLINE_SHARE_TIP = "online_share_tip";
    public static final String PERMISSION_SHOWN = "permission_shaow";
    public static final String ONLINE_COUNTRY = "online_country";
    public static final String SETTING_ONLINE_SETTING_INFO = "setting_online_setting_info";
    public static final String SETTING_DEFINITION = "setting_definition";
    public static final String SETTING_ORIENTATION = "setting_orientation";
    public static final String TIME_ERROR_REQUEST_AGAIN = "time_error_request_again";
    public static final String HEADSET_NOTIFY = "headset_notify";
    public static final String RESOURCE_INFO = "resource_info";
    public static final String DOWNLOAD_APK_ID = "download_apk_id";
    public static final String PARENT_TAG = "parent_tag";
    public static final String GAME_TAG_JSON = "game_tag_json";
    public static final String PREFS_NAME = "com_jalvebex_miroro_prefs";
    /**
     * Each int constant in this group equals the number in its name. The declaration order is not
     * numeric, since 504 comes before 503, so no code should rely on the order of these fields.
     */
    public static final int CODE_500 = 500;
    public static final int CODE_501 = 501;
    public static final int CODE_504 = 504;
    public static final int CODE_503 = 503;
    public static final int CODE_502 = 502;
    public static final int CODE_505 = 505;
    public static final int CODE_506 = 506;
    public static final int CODE_507 = 507;
    public static final int CODE_508 = 508;
    public static final int CODE_509 = 509;
    /**
     * INDEX_0 through INDEX_9 hold 0 through 9 in order.
     */
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;
    public static final String QUALITY_BIAOQING = "biaoqing";
    public static final String QUALITY_GAOQING = "gaoqing";
    public static final String QUALITY_CHAOQING = "chaoqing";


    public static final String KEY_ID = "id";
    /**
     * The value is "tittle", which differs from the "title" held by SHARE_TITLE, so the two keys
     * never address the same entry.
     */
    public static final String KEY_TITLE = "tittle";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ORIENTATION = "orientation";
    /**
     * Same value as SHARE_H5_URL below, so either constant addresses the same key.
     */
    public static final String KEY_H5_URL = "h5url";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_JSON_STR = "json_str";
    public static final String KEY_GAME = "game";
    public static final String NORMAL = "normal";
    public static final String KEY_FROM_VIEW = "_fromView";
    public static final String KEY_FROM_POS = "_fromPos";
    public static final String KEY_SCHEME_SOURCE = "_schemeSource";
    public static final String KEY_VIEW_TYPE = "_viewType";
    public static final String HTTP_PREFIX = "http://";
    /**
     * STR_1, STR_1_ALT and STR_1_ALT2 all hold "1", and the same holds for the 2 and 3 variants.
     * String equality treats them all as one value.
     */
    public static final String STR_1 = "1";
    public static final String STR_2 = "2";
    public static final String STR_3 = "3";


    public static final int CODE_MINUS_1 = -1;
    public static final int CODE_MINUS_2 = -2;
    public static final int CODE_401 = 401;
    public static final int CODE_403 = 403;
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    public static final String KEY_FUNCS_VERSION = "funcsoversion";
    public static final String ACTION_START_LOCAL_RECORD = "start_local_record";
    public static final String ACTION_STOP_LOCAL_RECORD = "stop_local_record";
    // 录屏权限
    public static final String SCREEN_CAPTURE = "screen_capture";
    /**
     * 准备录屏
     */
    public static final String BROADCAST_PREPARE_RECORD = "com.jalvebex.miroro.lu.action.prepare_record";
    /**
     * 开始录屏
     */
    public static final String BROADCAST_START_RECORD = "com.jalvebex.miroro.lu.action.start_record";
    /**
     * 停止录屏
     */
    public static final String BROADCAST_STOP_RECORD = "com.jalvebex.miroro.lu.action.stop_record";
    /**
     * 展示录屏悬浮框
     */
    public static final String BROADCAST_SHOW_RECORD_FLOAT = "com.jalvebex.miroro.lu.action.show_record_float";
    /**
     * 返回录屏中的action
     */
    public static final String BROADCAST_BACK_TO_RECORDING = "com.jalvebex.miroro.lu.action.back_to_recording";
    /**
     * 返回停止录屏的action
     */
    public static final String BROADCAST_BACK_TO_STOP_RECORDING = "com.jalvebex.miroro.lu.action.back_to_stop_recording";
    /**
     * 停止录屏完成广播
     */
    public static final String BROADCAST_STOP_RECORDING_FINISHED = "com.jalvebex.miroro.lu.action.stop_recording_finished";
    public static final String BROADCAST_SHOW_RECORD_HOME = "com.jalvebex.miroro.lu.action.show_record_home";
    /**
     * 录屏页回调编辑页action
     */
    public static final String BROADCAST_RECORD_TO_VIDEO_EDIT = "com.jalvebex.miroro.lu.action.record_to_video_edit";
    /**
     * 录屏悬浮框展示时间戳
     */
    public static final String PARAM_SHOW_RECORD_FLOAT_START_TIMESTAMP = "com.jalvebex.miroro.lu.params.show_record_float_start_timestamp";
    /**
     * 直接上传广播
     */
    public static final String BROADCAST_UPLOAD_INSERT = "com.jalvebex.miroro.lu.action.upload_insert";
    /**
     * 需要上传的视频路径
     */
    public static final String PARAM_UPLOAD_VIDEO = "com.jalvebex.miroro.lu.params.upload_video";
    /**
     * 私密模式开关
     */
    public static final String PARAM_PRIVACY_MODEL_IS_ENABLE = "com.jalvebex.miroro.lu.params.privacy_model_is_enable";
    /**
     * NUM_1 through NUM_8 equal their numbers. Further down, NUM_1_B and CODE_500_B repeat the
     * values of NUM_1 and CODE_500.
     */
    public static final int NUM_1 = 1;
    public static final int NUM_2 = 2;
    public static final int NUM_3 = 3;
    public static final int NUM_4 = 4;
    public static final int NUM_5 = 5;
    public static final int NUM_6 = 6;
    public static final int NUM_7 = 7;
    public static final int NUM_8 = 8;
    public static final int CODE_110 = 110;
    public static final int CODE_32 = 32;
    public static final int CODE_ZERO = 0;
    public static final String STR_1_ALT = "1";
    public static final String STR_2_ALT = "2";
    public static final String STR_3_ALT = "3";
    public static final String STR_4 = "4";
    public static final String STR_5 = "5";
    public static final String STR_6 = "6";
    public static final String STR_8 = "8";
    public static final String STR_9 = "9";
    public static final String STR_10 = "10";
    public static final String STR_11 = "11";
    public static final String STR_12 = "12";
    public static final String STR_13 = "13";
    public static final String STR_1_ALT2 = "1";
    public static final String STR_2_ALT2 = "2";
    //分享url
    public static final String SHARE_H5_URL = "h5url";
    //多人
    public static final String MIC_ROOM = "micRoom";
    public static final int NUM_1_B = 1;
    public static final int CODE_500_B = 500;
    public static final int NUM_11 = 11;
    public static final int NUM_20 = 20;

    public static final String ACTION_DELETE_FANS_COMMENT = "delete_fans_comment";

    public static final int SIZE_1280 = 1280;
    public static final int SIZE_80 = 80;
    //接收Rec消息
    public static final String RECORDER_MSG_ACTION = "com.meldavel.drarero.live.Recordermsg";
    public static final String KEY_TYPE = "type";
    //分享
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_CONTENT = "content";
    public static final String SHARE_THUMBNAIL = "thumbnail";
    public static final String SHARE_WEB_URL = "weburl";
    public static final String SHARE_VIDEO_ID = "videoid";
    public static final String SHARE_PLATFORM = "platform";
    public static final String SHARE_IMAGE_PATH = "imagePath";
    /**
     * "roomId" matches the parameter name NetworkUtils.buildRecUrl adds for the room id, whereas
     * EXTRA_ROOM_ID uses "room_id".
     */
    public static final String SHARE_ROOM_ID = "roomId";
    public static final String SHARE_PUBLIC_ROOM = "publicRoom";
    public static final String SHARE_DYNAMIC_TYPE = "dynamicType";
    /**
     * Same value as KEY_ORIENTATION.
     */
    public static final String SHARE_ORIENTATION = "orientation";
    public static final String SHARE_TARGET = "target";

    /**
     * Blank finals, each assigned exactly once in the static block below, because their values
     * come from Environment calls made there.
     */
    public static final String TEST_IMAGE_PATH;
    public static final String INI_PATH;

    static {
        (new File(THUMBNAIL_DIR)).mkdirs();
        (new File(CLIP_VIDEO_DIR)).mkdir();
        // The two calls above must run in that order. mkdirs creates ROOT_DIR together with
        // thumbnail, which lets the single-level mkdir for clip_video succeed. Both results are
        // ignored, so a failure shows up only when a file is later written there.
        TEST_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drarero/chushoulu/test.jpg";
        // Ends with a slash, so a file name appended to it needs no separator.
        INI_PATH = Environment.getDataDirectory().toString() + "/data/com.jalvebex.miroro.lu/ini/";
    }

    /**
     * A relative path, unlike the absolute directory constants above. Its text repeats the folder
     * part of ROOT_DIR below external storage plus a record folder, but it is not derived from
     * ROOT_DIR, so the two must be changed together.
     */
    public static final String RECORD_SUBDIR = "jalvebex/chushoulu/record";

}
