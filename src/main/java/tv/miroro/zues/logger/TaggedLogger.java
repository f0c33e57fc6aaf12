/*
 * Wraps a LogOutput with a fixed tag, taken from a class's simple name, an object's class or a
 * given string. It forwards debug and error messages only while the global Flags.isLogging switch
 * is set, and setPrinter can replace the output target at any time.
 */
package tv.miroro.zues.logger;

import tv.miroro.zues.Flags;

import android.text.TextUtils;

import tv.miroro.zues.DebugProperties;

public class TaggedLogger {
    private LogOutput printer = LogOutput.ANDROID_PRINTER;
    private String tag = "Game.ly";

    @SuppressWarnings("rawtypes")
    public TaggedLogger(Class classType) {
        tag = classType.getSimpleName();
    }

    public TaggedLogger(Object owner) {
        tag = owner.getClass().getSimpleName();
    }

    public TaggedLogger(String tag) {
        this.tag = tag;
    }

    public void setPrinter(LogOutput printer) {
        this.printer = printer;
    }

    public void debug(String msg) {
        // Nothing is printed while logging is off (Flags.isLogging).
        if (Flags.isLogging) {
            printer.debug(tag, msg);
        }
    }

    public void error(String msg) {
        if (Flags.isLogging) {
            printer.error(tag, msg);
        }
    }

    /**
     * obj.toString() runs only while logging is on, so a null obj throws NullPointerException only
     * in that case.
     */
    public void debug(Object obj) {
        if (Flags.isLogging) {
            printer.debug(tag, obj.toString());
        }
    }

    public void error(Object obj) {
        if (Flags.isLogging) {
            printer.error(tag, obj.toString());
        }
    }

}
