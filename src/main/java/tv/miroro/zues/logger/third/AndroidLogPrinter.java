/*
 * Implements LogPrinter by mapping each of its six levels onto the matching android.util.Log call,
 * passing tag and message through unchanged; LogConfig.getPrinter creates one of these when no
 * printer has been set.
 */
package tv.miroro.zues.logger.third;

import android.util.Log;

/**
 * Printer implementation to print output to standard
 * {@link android.util.Log} utility
 */
public class AndroidLogPrinter implements LogPrinter {
    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    @Override
    public void wtf(String tag, String message) {
        Log.wtf(tag, message);
    }
}
