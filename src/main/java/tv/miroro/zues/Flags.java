/*
 * Process-wide mutable switches, plus Value.value as a free string slot; each starts as false or
 * null, and nothing here sets them.
 */
package tv.miroro.zues;

/**
 * 开关配置
 */

public class Flags {
    /**
     * 是否打印log
     */
    public static boolean isLogging;

    public static final class Value {
        public static String value;
    }

    /**
     * 是否是测试环境
     */
    public static boolean isTestEnv;

    /**
     * 是否是调试模式
     */
    public static boolean isDebugMode;

    /**
     * 是否是正式打包模式
     */
    public static boolean isReleaseBuild;
}
