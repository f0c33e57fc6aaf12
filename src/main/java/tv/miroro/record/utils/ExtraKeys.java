package tv.miroro.record.utils;

/**
 * 参数Key类
 */
public class ExtraKeys {

    /**
     * [String]
     * 用户账号
     */
    public static final String USER_ACCOUNT = "user_account";

    /**
     * [String]
     * 使用的password
     */
    public static final String USER_PASSWORD = "user_password";

    /**
     * [String]
     * WebView的标题
     */
    public static final String WEB_VIEW_TITLE = "web_view_title";

    /**
     * [String]
     * 分享事件的type
     */
    public static final String SHARE_EVENT_TYPE = "share_event_type";

    /**
     * [Object]
     * 分享事件的extra
     */
    public static final String SHARE_EVENT_EXTRA = "share_event_extra";

    /**
     * [String]
     * 分享事件目标类型
     */
    public static final String SHARE_EVENT_TARGET_TYPE = "share_event_target_type";
}
