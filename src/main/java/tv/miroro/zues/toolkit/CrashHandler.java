/*
 * Records uncaught exceptions to a crash report file and then passes them to the default handler
 * that was installed earlier. init keeps the application context and the earlier handler, then
 * makes the single instance the process default. destroy puts the earlier handler back if this one
 * is still installed. On a crash, uncaughtException fills one shared Properties object with the
 * package version, every readable static field of Build and the stack trace, writes it under
 * LOG_DIR, and then forwards the exception.
 */
package tv.miroro.zues.toolkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;


import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Properties;

import tv.miroro.zues.DeviceInfo;
import tv.miroro.zues.utils.StringUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String KEY_VERSION_NAME = "versionName";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_STACK_TRACE = "STACK_TRACE";
    private static final String FILE_SUFFIX = ".cr";

    private Context context;

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Shared across crashes, so entries from an earlier report stay unless a later one writes the
     * same key.
     */
    private Properties properties = new Properties();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = StringUtils.checkNotNull(context).getApplicationContext();
        // Must be read before the next line replaces the default, or the earlier handler is lost
        // and uncaughtException has nowhere to forward.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * If this handler is still the default, the previous default handler is put back before the
     * references are cleared.
     */
    public static void destroy() {
        if (instance != null) {
            if (Thread.getDefaultUncaughtExceptionHandler() == instance) {
                Thread.setDefaultUncaughtExceptionHandler(instance.previousHandler);
            }
            instance.clearReferences();
            instance = null;
        }
    }

    private void clearReferences() {
        context = null;
        previousHandler = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is saved before forwarding; with no earlier handler captured, nothing is
        // written at all.
        if (previousHandler != null) {
            handleException(ex);
            previousHandler.uncaughtException(thread, ex);
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return true;
        }

        collectDeviceInfo(context);
        saveCrashReport(ex);
        return true;
    }

    private String saveCrashReport(Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        PrintWriter writer = new PrintWriter(stackTrace);
        ex.printStackTrace(writer);

        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(writer);
            cause = cause.getCause();
        }
        String result = stackTrace.toString();
        writer.close();
        properties.put(KEY_STACK_TRACE, result);

        try {
            // The file name is appended to LOG_DIR with no separator added, and the directories
            // are created if absent; any failure while writing is swallowed and the method returns
            // null.
            String filePath = DeviceInfo.Paths.LOG_DIR;
            new File(filePath).mkdirs();
            String fileName = "crash-" + formatTimestamp() + FILE_SUFFIX;

            FileOutputStream trace = new FileOutputStream(new File(filePath + fileName));
            properties.store(trace, "");
            trace.flush();
            trace.close();
            return filePath + fileName;
        } catch (Exception e) {
        }

        return null;
    }

    private String formatTimestamp() {
        // Year, month, day, 24-hour hour, minute and second with no separators; two crashes in the
        // same second write to the same file name.
        CharSequence timestamp = DateFormat.format("yyyyMMddkkmmss", new Date());
        return timestamp.toString();
    }

    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                properties.put(KEY_VERSION_NAME,
                        pi.versionName == null ? "not set" : pi.versionName);
                properties.put(KEY_VERSION_CODE, String.valueOf(pi.versionCode));
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Each declared field of Build is read as a static value under its own name; any field
        // whose read throws is skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                properties.put(field.getName(), String.valueOf(field.get(null)));
            } catch (Exception e) {
            }
        }
    }
}
