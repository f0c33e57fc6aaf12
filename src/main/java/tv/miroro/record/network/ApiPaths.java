package tv.miroro.record.network;

/**
 * 服务器API路径的拼装，公共key定义
 */
public class ApiPaths {
    /**
     * app名字
     */
    public static final String APP_NAME = "sampleapp";
    /**
     * 区域
     */
    public static final String REGION = "SEAsia";
    /**
     * 默认服务器域名
     */
    public static final String API_HOST = "api.example/";
    /**
     * Both hosts carry the trailing slash, so the base URLs built from them can be followed by a
     * relative path with no separator added.
     */
    public static final String CHAT_HOST = "chat.example/";
    /**
     * Unlike the hosts, the three URLs here are static but not final. Any class can replace them
     * at runtime, and every later read sees the new value.
     */
    public static String apiBaseUrl = "https://" + API_HOST;
    public static String chatBaseUrl = "https://" + CHAT_HOST;
    /**
     * siteUrl has no trailing slash, unlike the two base URLs above, so a path joined to it needs
     * its own separator.
     */
    public static String siteUrl = "https://site.example";
    /**
     * H5项目路径
     */
    private static final String H5_PREFIX = "".equals(APP_NAME) ? "m" : "h5";
    /**
     * 用户协议路径
     */
    public static final String PATH_USER_AGREEMENT = H5_PREFIX + "/agreement/user.htm";
    /**
     * 视频发布协议
     */
    public static final String PATH_VIDEO_PROTOCOL = H5_PREFIX + "/video/protocol.htm";
    /**
     * 上传协议
     */
    public static final String PATH_UPLOAD_AGREEMENT = "".equals(APP_NAME) ? "guide/m/upload/agreement.htm" : H5_PREFIX + "/guide/upload/agreement.htm";
    /**
     * 主播认证
     */
    public static final String PATH_ANCHOR_VERIFY = H5_PREFIX + "/anchor/verify/process.htm";
    /**
     * 手机号页面
     */
    public static final String PATH_PHONE_NUM = H5_PREFIX + "/phone-num.htm";
    /**
     * 主播规则
     */
    public static final String PATH_ANCHOR_RULE = H5_PREFIX + "/anchor/rule.htm";
    /**
     * token字段标识符
     */
    public static final String KEY_TOKEN = "token";
    /**
     * appKey字段标识符
     */
    public static final String KEY_APP_KEY = "_appkey";
    /**
     * 录制端appKey
     */
    public static final String APP_KEY_REC = "YOUR_REC_APP_KEY";
    /**
     * A second value for the KEY_APP_KEY parameter, beside the recording-side key above. Which one
     * a request sends is up to the caller.
     */
    public static final String APP_KEY_LIVE = "YOUR_APP_KEY";
    /**
     * 获取时间戳
     */
    public static final String PATH_TIMESTAMP = "api/timestamp/get.htm";
    /**
     * 参数签名字段标识符
     */
    public static final String KEY_SIGN = "_sign";
    /**
     * 请求时间字段标识符
     */
    public static final String KEY_TIMESTAMP = "_t";
    /**
     * 来源渠道标识符
     */
    public static final String KEY_APP_SOURCE = "_appSource";
    /**
     * token检查的HTTP path标识符
     */
    public static final String PATH_TOKEN_VERIFY = "api/token/verify.htm";
    /**
     * 获取在线人数的HTTP path标识符
     */
    public static final String PATH_ONLINE_COUNT = "api/room/get-online-count.htm";
    /**
     * 获取推流地址的HTTP path标识符
     */
    public static final String PATH_PUSH_URL = "api/live-room/get-push-url.htm";
    /**
     * 网络状况上传
     */
    public static final String PATH_QOS = "api/qos/rec.htm";
    /**
     * 分享到渠道的path
     */
    public static final String PATH_SHARE_LIST = "api/share/list.htm";
    /**
     * 邀请好友游戏信息path
     */
    public static final String PATH_INVITE_GAME_INFO = "api/live-invite/get-game-info.htm";
    /**
     * 向邀请好友发送信息path
     */
    public static final String PATH_INVITE_SEND_MESSAGE = "api/live-invite/send-message.htm";
    /**
     * 保持为开播状态
     */
    public static final String PATH_HEARTBEAT = "api/rec-duration/heartbeat.htm";
    /**
     * 直播间相关path
     */
    public static final String PATH_CHAT_SEND = "chat/send.htm";
    /**
     * This path and PATH_CHAT_SEND start with "chat/" instead of "api/". The ban path on the next
     * line stays in the "api/" tree.
     */
    public static final String PATH_CHAT_GET = "chat/get.htm";
    public static final String PATH_CHAT_BAN = "api/chat/privilege/ban.htm";
    /**
     * 获取礼物榜相关
     */
    public static final String PATH_POINT_GET = "api/live-point/get.htm";
    /**
     * 提交礼物榜上传操作
     */
    public static final String PATH_POINT_BANG = "api/live-point/bang.htm";
    /**
     * 视频操作相关
     */
    public static final String PATH_VIDEO_UPLOAD = "api/timeline/video/upload.htm";
    /**
     * The upload list and upload labels paths sit under api/gamezone. The other upload paths here
     * use api/upload or api/timeline.
     */
    public static final String PATH_UPLOAD_LIST = "api/gamezone/upload/get-list.htm";
    public static final String PATH_VIDEO_DELETE = "api/timeline/video/delete.htm";
    public static final String PATH_UPLOAD_NOTIFY = "api/upload/notify.htm";
    public static final String PATH_UPLOAD_LABELS = "api/gamezone/upload/get-labels.htm";
    /**
     * PATH_TOPIC_LIST_ALT further down holds this same topic-list path.
     */
    public static final String PATH_TOPIC_LIST = "api/space/topic/rec/list.htm";
    /**
     * PATH_UPLOAD_KEY_ALT below holds this same path, so a request made with either constant
     * reaches the same endpoint.
     */
    public static final String PATH_UPLOAD_KEY = "api/upload/key.htm";
    public static final String PATH_VIDEO_UPDATE = "api/timeline/video/update.htm";
    public static final String PATH_UPLOAD_TOKEN = "api/upload/up-token.htm";
    public static final String PATH_UPLOAD_KEY_ALT = "api/upload/key.htm";
    /**
     * 切换直播游戏
     */
    public static final String PATH_UPDATE_GAME = "api/live-room/update-game.htm";
    /**
     * 修改直播间标题
     */
    public static final String PATH_UPDATE_TITLE = "api/live-room/update-title.htm";
    /**
     * 分享页
     */
    public static final String PATH_SHARE_INFO = "api/share/info.htm";
    /**
     * Ends with "?", so callers append an encoded query string directly, without adding their own
     * separator.
     */
    public static final String PATH_ROOM_GET = "api/room/get.htm?";
    /**
     * 礼物榜玩法帮助h5
     */
    public static final String PATH_BANG_GUIDE = "h5/play-help/bang-guide-index.htm";
    public static final String PATH_HAPPEN_ADD = "api/rec/space/timeline/happen/add.htm";
    /**
     * 获取未读的通知
     */
    public static final String PATH_UNREAD_COUNT = "api/system-message/rec/get-unread-count-v2.htm";
    /**
     * 获取话题列表
     */
    public static final String PATH_TOPIC_LIST_ALT = "api/space/topic/rec/list.htm";

    // ========================================================================
    // 请求参数key
    // ========================================================================
    public static final String KEY_MODEL_NAME = "_modelName";
    /**
     * Parameter names mix two styles: underscore-prefixed keys, like the shared _appkey, _sign and
     * _t fields above, and plain keys such as roomId. The exact spelling is what goes on the wire,
     * so renaming a value changes every request built with it.
     */
    public static final String KEY_LOCALE_GAME_ID = "localeGameId";
    public static final String KEY_ROOM_ID = "roomId";
    public static final String KEY_LIVE_SOURCE_ID = "liveSourceId";
    public static final String KEY_FOCUS = "focus";
    public static final String KEY_ROOM_NAME = "roomName";
    public static final String KEY_GAME_NAME = "gameName";
    public static final String KEY_STYLE = "style";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_BITRATE = "bitrate";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_IMEI = "imei";
    public static final String KEY_LOCALE = "_locale";
    public static final String KEY_UID = "uid";
    public static final String KEY_LANGUAGE = "_language";
    /**
     * Scheme prefix for plain HTTP. The base URLs above are built with https instead.
     */
    public static final String PROTOCOL_HTTP = "http://";
    /**
     * Like PATH_ROOM_GET, this path ends with "?" so a query string can be appended as is.
     */
    public static final String PATH_SUBSCRIBE = "api/subscriber/subscribe.htm?";
    public static final String PATH_OFFLINE_ROOM = "api/live-room/offline.htm";
    public static final String PATH_LOCALE_GAME_PANEL = "api/locale-game-panel/get.htm";
    public static final String PATH_GAME_SUGGEST = "api/game/suggest.htm";
    public static final String KEY_ANNOUNCEMENT = "announcement";
    public static final String PATH_UPDATE_ANNOUNCEMENT = "api/room/update-announcement.htm";
    public static final String KEY_PANEL_NAME = "panelName";
    /**
     * The login path spells out the same text as APP_NAME as a literal, so changing APP_NAME does
     * not change it.
     */
    public static final String PATH_LOGIN = "api/sampleapp-login.htm";
    public static final String PATH_MANAGER_ADD = "api/rec/room/manager/add.htm";
    public static final String PATH_MANAGER_DELETE = "api/rec/room/manager/delete.htm";
    public static final String PATH_MANAGER_LIST = "api/rec/room/manager/list.htm";
    public static final String PATH_BLACKLIST_LIST = "api/room/blacklist/get-list.htm";
    public static final String PATH_CHAT_PRIVILEGE_FREE = "api/chat/privilege/free.htm";
    public static final String PATH_OPEN_CAMERA = "api/live-room/open-camera.htm";
    public static final String PATH_CLOSE_CAMERA = "api/live-room/close-camera.htm";
    public static final String PATH_ONLINE_ROOM = "api/live-room/online.htm";
}
