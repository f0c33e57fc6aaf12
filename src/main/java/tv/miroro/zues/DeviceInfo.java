/*
 * Groups app-wide constants in nested holder classes and builds two lookup tables when DeviceInfo
 * loads. DEVICE_INFO maps DeviceInfoKeys names to values read from android.os.Build in a static
 * block. REGION_BY_LOCALE maps locale tags from Locales to region labels from Region. Paths
 * derives every directory from the external storage root, so its values are fixed once Paths is
 * first used. Both maps are plain mutable HashMaps exposed as public static fields.
 */
package tv.miroro.zues;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;

import java.util.HashMap;
import java.util.Map;

/**
 * 环境信息收集
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DeviceInfo {
    /**
     * APP包名
     */
    public static final String APP_PACKAGE = "com.meldavel.drarero.live";

    public static final class ErrorCodes {
        public static final int ERROR_4002 = 4002;
        public static final int ERROR_4003 = 4003;
    }
    public static final class ExtraErrorCodes {
        public static final int ERROR_4001 = 4001;
    }
    /**
     * 授权类型
     */
    public static final class Permissions {
        public static final String MIC_PERMISSION = "mic_permission";
        public static final String CAMERA_PERMISSION = "camera_permission";
    }

    /**
     * 路径常量
     */
    public static final class Paths {
        /**
         * A nested class is initialized on its own first use, so this root is read when Paths is
         * first touched, not when DeviceInfo loads. Every path below is then fixed for the life of
         * the process.
         */
        public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

        //app外置文件存储路径
        public static final String APP_DIR = EXTERNAL_ROOT + "/jalvebex/drarero/";
        //日志保存根目录
        public static final String LOG_DIR = APP_DIR + "log/";
        //缓存图片存放目录
        public static final String THUMB_CACHE_DIR = APP_DIR + ".thumbcache/";
        //压缩图片存放目录
        public static final String COMPRESSED_IMAGE_DIR = APP_DIR + ".compressedimage/";
        //图片缓存目录
        public static final String IMAGE_CACHE_DIR = APP_DIR + ".imagecache/";

        //购买失败记录文件
        public static final String PURCHASE_FAIL_FILE = EXTERNAL_ROOT + "/drarero_purchase_fail.txt";

        //缓存图片文件后缀
        public static final String THUMB_EXT = ".thp";

        // 推流路径
        public static final String PUSH_DIR = EXTERNAL_ROOT + "/drarero/push/";
    }

    /**
     * 常用标志量
     */
    public static final class FlagValues {
        public static final int FLAG_1 = 1;
        public static final int FLAG_2 = 2;
    }

    /**
     * 地区
     */
    public static final class Region {
        public static final String REGION_INDONESIA_MALAYSIA = "Indonesia & Malaysia";
        public static final String REGION_PHILIPPINES = "Philippines";
    }


    /**
     * 语言环境
     */
    public static final class Locales {
        public static final String LOCALE_IN_ID = "in-ID";
        public static final String LOCALE_EMPTY = "";
        public static final String LOCALE_EN_US = "en-US";
        public static final String LOCALE_EN_PH = "en-PH";
    }

    /**
     * 分类ID
     */
    public static final class Categories {
        public static final String CATEGORY_1 = "1";
        public static final String CATEGORY_2 = "2";
        public static final String CATEGORY_3 = "3";
        public static final String CATEGORY_4 = "4";
        public static final String CATEGORY_5 = "5";
        public static final String CATEGORY_6 = "6";

    }

    /**
     * 声明工程名称及版本号
     */
    public static final class UserAgent {
        /**
         * The version here is a literal, not built from BuildConfig.VERSION_NAME, so the two only
         * match if both are edited together.
         */
        public static final String USER_AGENT = "Android SampleClient/1.1.8.23791";
    }
    /**
     * 第三方应用包名
     */
    public static final class ShareApps {
        public static final String LINE_PACKAGE = "jp.naver.line.android";
        public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
        public static final String WHATSAPP_PACKAGE = "com.whatsapp";
        public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
        public static final String GOJEK_PACKAGE = "com.gojek.app";//GO-JEK
    }

    /**
     * 频道类型
     */
    public static final class ChannelType{
        public static final String TYPE_ONE = "1";
        public static final String TYPE_TWO = "2";
    }

    /**
     * Only some of these keys are filled by the static block below. DEVICE_ID, DEVICE_MAC,
     * DEVICE_IDENTIFY, DEVICE_APPSLY and the gs, cs and fs keys get no entry in DEVICE_INFO here.
     */
    public static final class DeviceInfoKeys {
        public static final String GS_PARAM = "gs";
        public static final String CS_PARAM = "cs";
        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_BOARD = "device_board";
        public static final String DEVICE_BRAND = "device_brand";
        public static final String DEVICE_CPUABI = "device_cpuabi";
        public static final String DEVICE_CPUABI2 = "device_cpuabi2";
        public static final String DEVICE_DEVICENAME = "device_devicename";
        public static final String DEVICE_DISPLAY = "device_display";
        public static final String DEVICE_FINGER = "device_finger";
        public static final String DEVICE_HARDWARE = "device_hardware";
        public static final String DEVICE_VERSIONID = "device_versionid";
        public static final String DEVICE_MODEL = "device_model";
        public static final String DEVICE_MANUFACTURER = "device_manufacturer";
        public static final String DEVICE_PRODUCT = "device_product";
        public static final String DEVICE_TAGS = "device_tags";
        public static final String DEVICE_TYPE = "device_type";
        public static final String DEVICE_USER = "device_user";
        public static final String DEVICE_RELEASE = "device_release";
        public static final String DEVICE_CODENAME = "device_codename";
        public static final String DEVICE_INCREMENTAL = "device_incremental";
        public static final String DEVICE_API_INT = "device_api_int";
        public static final String DEVICE_SERIAL = "device_serial";
        public static final String DEVICE_HOST = "device_host";
        public static final String DEVICE_MAC = "device_mac";
        public static final String DEVICE_IDENTIFY = "device_identify";
        public static final String FS_PARAM = "fs";
        public static final String DEVICE_APPSLY = "device_appsly";

    }

    /**
     * Filled once by the static block that follows. Every value is a String, so numeric Build
     * fields are converted before they are stored.
     */
    public static HashMap<String, String> DEVICE_INFO = new HashMap<>();
    static {
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_BOARD, Build.BOARD);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_BRAND, Build.BRAND);

        // The class is annotated for Lollipop, but this check still picks the older CPU_ABI fields
        // when it runs below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // SUPPORTED_ABIS is ordered by preference, so index 0 is the primary ABI. For example,
            // ["arm64-v8a", "armeabi-v7a"] gives cpuabi "arm64-v8a" and cpuabi2 "armeabi-v7a".
            DEVICE_INFO.put(DeviceInfoKeys.DEVICE_CPUABI, Build.SUPPORTED_ABIS[0]);
            // some devices report a single ABI
            DEVICE_INFO.put(DeviceInfoKeys.DEVICE_CPUABI2, Build.SUPPORTED_ABIS.length > 1 ? Build.SUPPORTED_ABIS[1] : "");
        } else {
            DEVICE_INFO.put(DeviceInfoKeys.DEVICE_CPUABI, Build.CPU_ABI);
            DEVICE_INFO.put(DeviceInfoKeys.DEVICE_CPUABI2, Build.CPU_ABI2);
        }

        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_DEVICENAME, Build.DEVICE);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_DISPLAY, Build.DISPLAY);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_FINGER, Build.FINGERPRINT);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_HARDWARE, Build.HARDWARE);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_VERSIONID, Build.ID);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_MODEL, Build.MODEL);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_MANUFACTURER, Build.MANUFACTURER);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_PRODUCT, Build.PRODUCT);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_TAGS, Build.TAGS);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_TYPE, Build.TYPE);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_USER, Build.USER);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_RELEASE, Build.VERSION.RELEASE);
        // Concatenating with an empty string stores the level as decimal text; for example, API 28
        // becomes "28".
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_API_INT, Build.VERSION.SDK_INT+"");
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_SERIAL, Build.SERIAL);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_HOST, Build.HOST);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_CODENAME, Build.VERSION.CODENAME);
        DEVICE_INFO.put(DeviceInfoKeys.DEVICE_INCREMENTAL, Build.VERSION.INCREMENTAL);

    }
    /**
     * Looking up a tag not listed here returns null. The empty tag and en-US map to the same
     * region as in-ID, and only en-PH maps to the Philippines.
     */
    public static Map<String,String> REGION_BY_LOCALE = new HashMap<>();
    //语言环境到地区的映射
    static {
        REGION_BY_LOCALE.put(Locales.LOCALE_IN_ID,Region.REGION_INDONESIA_MALAYSIA);
        REGION_BY_LOCALE.put(Locales.LOCALE_EMPTY,Region.REGION_INDONESIA_MALAYSIA);
        REGION_BY_LOCALE.put(Locales.LOCALE_EN_US,Region.REGION_INDONESIA_MALAYSIA);
        REGION_BY_LOCALE.put(Locales.LOCALE_EN_PH,Region.REGION_PHILIPPINES);
    }
}
