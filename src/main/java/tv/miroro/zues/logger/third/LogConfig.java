package tv.miroro.zues.logger.third;

/**
 * Configuration entity for logging
 */
public final class LogConfig {

    /**
     * Defaults are 2 methods, thread info shown, offset 0 and level FULL. The printer stays null
     * until it is first read.
     */
    private int methodCount;
    private boolean showThreadInfo;
    private int methodOffset;
    private LogPrinter printer;
    private LogLevel logLevel;

    /**
     * Creates a default instance of a configuration object
     */
    public LogConfig() {
        methodCount = 2;
        showThreadInfo = true;
        methodOffset = 0;
        logLevel = LogLevel.FULL;
    }

    /**
     * Do not show current thread info
     *
     * @return customized instance of {@link LogConfig}
     */
    public LogConfig hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    /**
     * Set the method count; negative values become 0.
     *
     * @param methodCount method count to set
     * @return customized instance of {@link LogConfig}
     */
	@Deprecated
    public LogConfig setMethodCountLegacy(int methodCount) {
        return setMethodCount(methodCount);
    }
    
    /**
     * Negative counts are stored as 0, so -3 becomes 0. Each setter changes this instance and
     * returns it for chaining.
     */
    public LogConfig setMethodCount(int methodCount) {
        this.methodCount = methodCount < 0 ? 0 : methodCount;
        return this;
    }

    /**
     * Set the {@link LogLevel}
     *
     * @param logLevel to be set
     * @return customized instance of {@link LogConfig}
     */
    @Deprecated
    public LogConfig setLogLevelLegacy(LogLevel logLevel) {
    	return setLogLevel(logLevel);
    }
    
    public LogConfig setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    /**
     * Set the method offset
     *
     * @param methodOffset of custom offset
     * @return customized instance of {@link LogConfig}
     */
    @Deprecated
    public LogConfig setMethodOffsetLegacy(int methodOffset) {
    	return setMethodOffset(methodOffset);
    }
    
    /**
     * Unlike the method count, the offset is stored as given, so negative values are kept.
     */
    public LogConfig setMethodOffset(int methodOffset) {
        this.methodOffset = methodOffset;
        return this;
    }

    /**
     * Set custom printer, you can use custom logging mechanism
     *
     * @param printer to be set
     * @return customized instance of {@link LogConfig}
     */
    public LogConfig setPrinter(LogPrinter printer) {
        this.printer = printer;
        return this;
    }

    public int getMethodCount() {
        return methodCount;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public int getMethodOffset() {
        return methodOffset;
    }

    /**
     * A printer that was never set is created here on first read and reused afterwards.
     */
    public LogPrinter getPrinter() {
        if (printer == null) {
            printer = new AndroidLogPrinter();
        }
        return printer;
    }
}
