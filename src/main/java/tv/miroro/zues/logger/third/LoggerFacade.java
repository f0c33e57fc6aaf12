/*
 * Every static call forwards to a single delegate created when the class loads; nothing is cached
 * here, so each result reflects the delegate's state at the moment of the call.
 */
package tv.miroro.zues.logger.third;

/**
 * Utility class to hide initialization of {@link LogDelegate} and proxy all static method calls
 */
public final class LoggerFacade {

    private static final String DEFAULT_TAG = "LOGGER";

    /**
     * Shared by all callers and threads; no method here assigns it again.
     */
    private static LogDelegate delegate = new DefaultLogDelegate();

    private LoggerFacade() {
        //no instance
    }

    public static LogConfig getConfig() {
        // Returns the configuration kept for the fixed "LOGGER" tag through the per-tag lookup,
        // not delegate.getConfig().
        return getConfigForTag(DEFAULT_TAG);
    }

    public static LogConfig getConfigForTag(String tag) {
        return delegate.getConfigForTag(tag);
    }

    public static void reset() {
        delegate.reset();
    }

    public static LogDelegate getTaggedLogger(String tag) {
        // The method count comes from the delegate's general configuration, not from any
        // configuration kept for this tag.
        return delegate.withLevel(tag, delegate.getConfig().getMethodCount());
    }

    public static LogDelegate getLevelLogger(int methodCount) {
        // The null tag is passed on unchanged; its handling is left to the delegate.
        return delegate.withLevel(null, methodCount);
    }

    public static LogDelegate getTaggedLevelLogger(String tag, int methodCount) {
        return delegate.withLevel(tag, methodCount);
    }

    public static void debug(String message, Object... args) {
        delegate.debug(message, args);
    }

    public static void log(String message, Object... args) {
        // Routed to delegate.error with a null throwable rather than to delegate.log.
        delegate.error(null, message, args);
    }

    public static void error(Throwable throwable, String message, Object... args) {
        delegate.error(throwable, message, args);
    }

    public static void warn(String message, Object... args) {
        delegate.warn(message, args);
    }

    public static void info(String message, Object... args) {
        delegate.info(message, args);
    }

    public static void verbose(String message, Object... args) {
        delegate.verbose(message, args);
    }

    public static void wtf(String message, Object... args) {
        delegate.wtf(message, args);
    }

    public static void clearTag(String tag) {
        delegate.clearTag(tag);
    }

    public static void setTag(String tag) {
        delegate.setTag(tag);
    }
}
