/*
 * Defines a tag-and-message log sink with two levels, debug and error. It comes with two ready
 * instances: one forwards debug to Log.d and error to Log.e, and one drops everything, so swapping
 * the instance silences output.
 */
package tv.miroro.zues.logger;

import android.util.Log;

public interface LogOutput {

    public void debug(final String tag, final String msg);

    public void error(final String tag, final String msg);

    public static final LogOutput ANDROID_PRINTER = new LogOutput() {
        @Override
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }
    };

    public static final LogOutput NO_OP_PRINTER = new LogOutput() {
        @Override
        public void error(final String tag, final String msg) {
        }
        @Override
        public void debug(final String tag, final String msg) {
        }
    };

}
