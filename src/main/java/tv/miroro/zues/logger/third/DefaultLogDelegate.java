package tv.miroro.zues.logger.third;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认实现：按 tag 保存配置，日志交给配置里的 {@link LogPrinter}；级别为 NONE 时不输出
 */
public class DefaultLogDelegate implements LogDelegate {

    private static final String DEFAULT_TAG = "LOGGER";

    private final Map<String, LogConfig> configs;
    private String tag;
    private final int methodCount;

    public DefaultLogDelegate() {
        this(new HashMap<String, LogConfig>(), DEFAULT_TAG, -1);
    }

    private DefaultLogDelegate(Map<String, LogConfig> configs, String tag, int methodCount) {
        this.configs = configs;
        this.tag = tag;
        this.methodCount = methodCount;
    }

    @Override
    public LogDelegate withLevel(String tag, int methodCount) {
        return new DefaultLogDelegate(configs, tag == null ? this.tag : tag, methodCount);
    }

    @Override
    public LogConfig getConfig() {
        return getConfigForTag(tag);
    }

    @Override
    public synchronized LogConfig getConfigForTag(String tag) {
        LogConfig config = configs.get(tag);
        if (config == null) {
            config = new LogConfig();
            configs.put(tag, config);
        }
        return config;
    }

    @Override
    public void debug(String message, Object... args) {
        LogPrinter printer = printer();
        if (printer != null) {
            printer.debug(tag, format(message, args));
        }
    }

    @Override
    public void error(Throwable throwable, String message, Object... args) {
        LogPrinter printer = printer();
        if (printer != null) {
            String text = format(message, args);
            if (throwable != null) {
                text = text + "\n" + Log.getStackTraceString(throwable);
            }
            printer.error(tag, text);
        }
    }

    @Override
    public synchronized void reset() {
        configs.clear();
    }

    @Override
    public synchronized void clearTag(String tag) {
        configs.remove(tag);
    }

    @Override
    public void log(String message, Object... args) {
        debug(message, args);
    }

    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void warn(String message, Object... args) {
        LogPrinter printer = printer();
        if (printer != null) {
            printer.warn(tag, format(message, args));
        }
    }

    @Override
    public void info(String message, Object... args) {
        LogPrinter printer = printer();
        if (printer != null) {
            printer.info(tag, format(message, args));
        }
    }

    @Override
    public void verbose(String message, Object... args) {
        LogPrinter printer = printer();
        if (printer != null) {
            printer.verbose(tag, format(message, args));
        }
    }

    @Override
    public void wtf(String message, Object... args) {
        LogPrinter printer = printer();
        if (printer != null) {
            printer.wtf(tag, format(message, args));
        }
    }

    private LogPrinter printer() {
        LogConfig config = getConfig();
        return config.getLogLevel() == LogLevel.NONE ? null : config.getPrinter();
    }

    private String format(String message, Object... args) {
        String text = args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
        int count = methodCount >= 0 ? methodCount : getConfig().getMethodCount();
        if (count > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder(text);
            int start = Math.min(trace.length, 5 + getConfig().getMethodOffset());
            for (int i = start; i < trace.length && i < start + count; i++) {
                sb.append("\n\tat ").append(trace[i]);
            }
            text = sb.toString();
        }
        if (getConfig().isShowThreadInfo()) {
            text = "[" + Thread.currentThread().getName() + "] " + text;
        }
        return text;
    }
}
