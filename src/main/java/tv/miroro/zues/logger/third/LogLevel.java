package tv.miroro.zues.logger.third;

/**
 * Possible log levels
 */
public enum LogLevel {
    /**
     * A new LogConfig starts at FULL.
     */
    FULL, NONE
}
