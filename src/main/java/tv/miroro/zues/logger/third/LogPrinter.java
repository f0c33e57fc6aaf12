package tv.miroro.zues.logger.third;

/**
 * Log printer proxy
 */
public interface LogPrinter {

    /**
     * Delegate to {@link android.util.Log#d(String, String)} or like
     *
     * @param tag     custom tag
     * @param message message to print
     */
    public void debug(String tag, String message);

    /**
     * Delegate to {@link android.util.Log#e(String, String)} or like
     *
     * @param tag     custom tag
     * @param message message to print
     */
    public void error(String tag, String message);

    /**
     * Delegate to {@link android.util.Log#w(String, String)} or like
     *
     * @param tag     custom tag
     * @param message message to print
     */
    public void warn(String tag, String message);

    /**
     * Delegate to {@link android.util.Log#i(String, String)} or like
     *
     * @param tag     custom tag
     * @param message message to print
     */
    public void info(String tag, String message);

    /**
     * Delegate to {@link android.util.Log#v(String, String)} or like
     *
     * @param tag     custom tag
     * @param message message to print
     */
    public void verbose(String tag, String message);

    /**
     * Delegate to {@link android.util.Log#wtf(String, String)} or like
     *
     * @param tag     custom tag
     * @param message message to print
     */
    public void wtf(String tag, String message);

}
