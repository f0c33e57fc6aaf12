/*
 * Declares what LoggerFacade's static calls forward to: deriving loggers by tag and method count,
 * overall and per-tag configuration lookup, tag and reset control, and level-specific message
 * methods that take extra arguments.
 */
package tv.miroro.zues.logger.third;

public interface LogDelegate {

    LogDelegate withLevel(String tag, int methodCount);

    LogConfig getConfig();

    LogConfig getConfigForTag(String tag);

    void debug(String message, Object... args);
    
    void error(Throwable throwable, String message, Object... args);
    
    void reset();
    
    void clearTag(String tag);

    void log(String message, Object... args);

	void setTag(String tag);
	
	void warn(String message, Object... args);
	
	void info(String message, Object... args);
	
	void verbose(String message, Object... args);
	
	void wtf(String message, Object... args);
}
