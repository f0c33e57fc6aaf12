/*
 * Holds fixed Chinese label strings, grouped by name prefix into KEY_, EVENT_ and VALUE_
 * constants. Also maps recording settings (quality, duration, orientation and visibility) to label
 * strings. Some constants share the same text, such as KEY_SCREENSHOT and EVENT_SCREENSHOT, or
 * KEY_VIDEO and VALUE_VIDEO, so only their names tell them apart.
 */
package tv.miroro.record.utils;

import com.jalvebex.miroro.record.video.VideoWorker;

public class RecordLabels {
    public static final String KEY_SCREENSHOT = "截屏";
    public static final String KEY_HONOR = "荣耀";
    public static final String KEY_SPEAKER = "扬声器";
    public static final String KEY_EARPIECE = "听筒";
    public static final String KEY_ROOM_ID = "房间号";
    public static final String KEY_SCREEN_ORIENTATION = "屏幕方向";
    public static final String KEY_QUALITY = "清晰度";
    public static final String KEY_GAME = "游戏";
    public static final String KEY_VIDEO_DURATION = "视频时长";
    public static final String KEY_ATTACHMENT_COUNT = "附件数量";
    public static final String KEY_URL = "URL";
    public static final String KEY_ENERGY = "能量值";
    public static final String KEY_SHARE_TO = "分享到";
    public static final String KEY_VIDEO = "视频";
    public static final String KEY_OPEN_BUILTIN_CAMERA = "打开内建相机";
    public static final String KEY_OPEN_FLOAT_CAMERA = "打开悬浮相机";
    public static final String KEY_SEND_FAIL_TYPE = "发送失败类型";
    public static final String KEY_PEOPLE_COUNT = "人数";
    public static final String KEY_CATEGORY = "分类";
    public static final String KEY_VISIBILITY = "可见性";
    public static final String EVENT_LIVE = "直播";
    public static final String EVENT_RECORD = "录制";
    public static final String EVENT_UPLOAD_VIDEO = "上传视频";
    public static final String EVENT_POST_DYNAMIC = "发布动态";
    public static final String EVENT_SHARE = "分享";
    public static final String EVENT_FIRE = "放炮";
    public static final String EVENT_SHOW_WEB= "展示网页";
    public static final String EVENT_EDIT_TAG = "修改标签";
    public static final String EVENT_SEND_DATA_FAILED = "发送数据失败";
    public static final String EVENT_SCREENSHOT = "截屏";
    public static final String EVENT_MIC_LINK = "触手录_连麦";
    public static final String EVENT_MIC_ROOM_CREATE = "触手录_麦房创建";
    public static final String EVENT_MIC_ROOM_JOIN = "触手录_麦房加入";
    public static final String EVENT_MIC_ROOM_COLLAPSE = "触手录_麦房收起";
    public static final String EVENT_MIC_ROOM_BACKGROUND = "触手录_麦房后台";
    public static final String EVENT_MIC_ROOM_MUTE = "触手录_麦房静音";
    public static final String EVENT_MIC_ROOM_BAN_MIC = "触手录_麦房禁麦";
    public static final String EVENT_MIC_ROOM_PLAY_SWITCH = "触手录_麦房播放切换";
    public static final String VALUE_SHARE_WECHAT = "分享到微信";
    public static final String VALUE_SHARE_QQ = "分享到qq";
    public static final String VALUE_SHARE_QZONE = "分享到qq空间";
    public static final String VALUE_SHARE_MOMENTS = "分享到朋友圈";
    public static final String VALUE_SHARE_IM_FRIEND = "分享到触手im好友";
    public static final String VALUE_SHARE_IM_GROUP = "分享到触手im群组";
    public static final String VALUE_ROOM = "房间";
    public static final String VALUE_VIDEO = "视频";

    public static String getQualityLabel(int quality) {
        // Compares the value with the bitrates of the SHD, HD and SD qualities in that order, so
        // if two share a bitrate the earlier one wins. Any other value gives "unKnown".
        if (quality == VideoWorker.VideoConfig.Quality.SHD.getBitrate()) {
            return "超清";
        } else if (quality == VideoWorker.VideoConfig.Quality.HD.getBitrate()) {
            return "高清";
        } else if (quality == VideoWorker.VideoConfig.Quality.SD.getBitrate()) {
            return "标清";
        }
        return "unKnown";
    }

    public static String getDurationRange(long duration) {

        int []range = new int[]{5,10,20,30,40,50,60};
        // The duration is in milliseconds and is truncated to whole minutes: 125000 ms becomes 2.
        int min = (int) (duration/1000/60);

        int lastPos = 0;
        for (int pos : range) {
            // Each range includes its upper bound, so a boundary value lands in the lower range. 2
            // minutes gives "0 ~ 5"; 10 minutes fails the first range, then gives "5 ~ 10". Past
            // 60 minutes the result is "> 60", and a negative minute count fails every lower bound
            // and ends there too.
            if(min <= pos && min>=lastPos) {
                return (lastPos + " ~ " + pos);
            }
            lastPos = pos;
        }

        return "> "+range[range.length - 1];
    }

    public static String getOrientationLabel(int orientation) {
        // Only 0 gets the first label; every other value gets the second.
        if (orientation == 0) {
            return "横屏";
        } else {
            return "竖屏";
        }
    }

    public static String getPrivacyLabel(boolean value) {
        // true maps to the first label, false to the second.
        if (value) {
            return "公开";
        } else {
            return "私密";
        }
    }
}
