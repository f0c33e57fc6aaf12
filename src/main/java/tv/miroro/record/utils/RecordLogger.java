/*
 * Writes log lines to timestamped files under a DebugLogs folder and hands those files to the
 * upload manager. The static initialiser reads ApiClient's logEnabled flag; when the flag is set,
 * it creates the folder and points currentLogFile at a new file named from the current time. Every
 * level method then appends "time level tag message" lines to that file only while debugEnabled is
 * true. uploadLogs queues each log_*.log file under a room-id path, and both the success and error
 * callbacks rename the file to .uploadlog and prune old logs.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONObject;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import tv.miroro.record.network.ApiClient;
import tv.miroro.record.network.UploadRecordManager;
import tv.miroro.record.network.UploadTask;

/**
 * 手动埋点日志类，直接将日志写到本地存储上，并提供上传日志接口
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class RecordLogger {

    public static final boolean tag = true;
    public static final String LOG_SUFFIX = ".log";
    public static final String UPLOAD_LOG_SUFFIX = ".uploadlog";
    public static final String LOG_PREFIX = "log_";
    private static final String TAG_PREFIX = "iosched_";
    private static final int TAG_PREFIX_LENGTH;
    private static final int MAX_TAG_LENGTH = 23;
    private static final int MAX_LOG_FILES = 20;
    public static final String LOG_DIR = new File(RecordFileUtils.ROOT_DIR, "DebugLogs").getAbsolutePath();
    // Until setDebugEnabled(true) runs, this names log_.log with no timestamp; enabling replaces
    // it with a timestamped path.
    public static String currentLogFile = LOG_DIR + "/" + LOG_PREFIX + "" + LOG_SUFFIX;
    // SimpleDateFormat keeps mutable state, so every format and parse call on this shared instance
    // holds its lock.
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.CHINA);
    //日志开关
    private static boolean debugEnabled;

    static {
        // Runs after the static fields above, so setDebugEnabled sees LOG_DIR and TIME_FORMAT
        // already set. Loading this class also loads ApiClient.
        TAG_PREFIX_LENGTH = TAG_PREFIX.length();
        setDebugEnabled(ApiClient.getInstance().logEnabled);
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String buildTag(String name) {
        // Keeps tags within 23 characters. With the 8-character prefix, names up to 15 characters
        // pass unchanged, while longer ones are cut to 14; a 20-character name, for example,
        // yields a 22-character tag.
        if (name.length() > MAX_TAG_LENGTH - TAG_PREFIX_LENGTH) {
            return TAG_PREFIX + name.substring(0, MAX_TAG_LENGTH - TAG_PREFIX_LENGTH - 1);
        }
        return TAG_PREFIX + name;
    }

    /**
     * 上传日志
     *
     * @param context context
     */
    public static void uploadLogs(Context context) {
        UploadTask.Builder builder = new UploadTask.Builder();
        builder.setReleaseAfterUpload(false);
        builder.setListener(new UploadTask.UploadListener() {
            @Override
            public void onError(UploadTask task, String key, int code, String message, LinkedList<String> pending, LinkedList<String> completed) {
                RecordLogger.debug("uploadLogFile", "onUploadTaskFailure : " + code + "," + message);
                // A failed upload is handled like a success: the file is renamed so the next
                // uploadLogs run skips it, and the stored data for the key is removed. Both steps
                // happen only when a File is stored under the key.
                File file = (File) task.getData(key);
                if (file != null) {
                    markUploaded(file.getName());
                    deleteOldLogs();
                }
                task.removeData(key);
            }

            @Override
            public void onComplete(UploadTask task, LinkedList<String> pending, LinkedList<String> completed) {
                RecordLogger.debug("uploadLogFile", "onUploadTaskFinish");
            }

            @Override
            public void onSuccess(UploadTask task, String key, String hash, JSONObject json) {
                RecordLogger.debug("uploadLogFile", "onUploadItemComplete : " + key);
                File file = (File) task.getData(key);
                if (file != null) {
                    markUploaded(file.getName());
                    deleteOldLogs();
                }
            }

            @Override
            public void onProgress(UploadTask task, String key, double percent) {
            }

            @Override
            public void onNetworkLost(String key) {
            }


        });
        // Only names that still end in .log are picked, so renamed .uploadlog files are skipped.
        // The file currently being written matches too and is sent with whatever it holds so far.
        String[] files = new File(LOG_DIR).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(LOG_SUFFIX) && filename.startsWith(LOG_PREFIX);
            }
        });
        // list returns null when LOG_DIR is missing or unreadable, and then nothing is uploaded.
        if (files == null) {
            return;
        }
        String storagePath;
        for (String file : files) {
            String filePath = LOG_DIR + "/" + file;
            // The remote path is a fixed prefix, the stored room id and the local file name. Room
            // 42 and log_x.log, for example, give jellyfish/rec/log/42/log_x.log.
            storagePath = "jellyfish/rec/log" + "/" + AppPreferences.getInstance().getRoomId() + "/" + file;
            builder.putFilePath(storagePath, filePath);
        }
        UploadRecordManager.getInstance().upload(builder.build(context), null);

    }

    /**
     * 上传完成
     *
     * @param fileName 上传文件名
     */
    public static void markUploaded(String fileName) {
        File logFile = new File(LOG_DIR + "/" + fileName);
        if (logFile.exists()) {
            // Replaces the trailing .log with .uploadlog, so log_a.log becomes log_a.uploadlog.
            // The name must contain .log, because a lastIndexOf result of -1 makes substring
            // throw.
            debug("uploadLogFile", "finishUpload : " + logFile.renameTo(new File(LOG_DIR + "/" + fileName.substring(0, fileName.lastIndexOf(LOG_SUFFIX)) + UPLOAD_LOG_SUFFIX)));
        }
    }

    /**
     * 设置日志开关
     *
     * @param enabled 是否打印
     */
    public static void setDebugEnabled(boolean enabled) {
        // A new file name is chosen on every enable, so switching off and on again starts a fresh
        // log file. Disabling keeps the old path but stops all file writes.
        if (enabled) {
            new File(LOG_DIR).mkdirs();
            synchronized (TIME_FORMAT) {
                currentLogFile = LOG_DIR + "/" + LOG_PREFIX + "" + TIME_FORMAT.format(new Date()) + LOG_SUFFIX;
            }
        }
        debugEnabled = enabled;
    }

    /**
     * 日志文件超过{@link #MAX_LOG_FILES}个时，删除一天前的日志
     */
    public static void deleteOldLogs() {
        File logDir = new File(LOG_DIR);

        if (logDir.isDirectory()) {
            File[] files = logDir.listFiles();
            // Nothing is deleted while the folder holds 20 or fewer entries of any kind. At 21 or
            // more, every log older than one day is removed, not just the excess.
            if (files == null || files.length <= MAX_LOG_FILES) {
                return;
            }
            for (File f : files) {
                String name = f.getName();
                // The timestamp is the text between log_ and the last dot, so both .log and
                // .uploadlog files are candidates. Names without a parseable time are kept.
                if (!currentLogFile.equals(name) && name.indexOf(LOG_PREFIX) >= 0 && isOutdatedLogName(name.substring(name.indexOf(LOG_PREFIX) + LOG_PREFIX.length(), name.lastIndexOf(".")))) {
                    f.delete();
                }
            }
        }
    }

    private static boolean isOutdatedLogName(String logTimeString) {
        Calendar c = Calendar.getInstance();
        // One day before the current moment. A check at 14:00, for example, treats any log stamped
        // before 14:00 on the previous day as outdated.
        c.add(Calendar.DATE, -1);
        Date oneDayAgo = c.getTime();

        boolean oneDayLongAgo = false;
        // A timestamp that fails to parse leaves the result false, so that file is kept.
        try {
            Date logDate;
            synchronized (TIME_FORMAT) {
                logDate = TIME_FORMAT.parse(logTimeString);
            }
            oneDayLongAgo = logDate.before(oneDayAgo);
        } catch (ParseException e) {
        }

        return oneDayLongAgo;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String getTag(Class<?> cls) {
        return buildTag(cls.getSimpleName());
    }

    private static void writeLog(String logLevel, String logTag, String msg) {

        String time;
        synchronized (TIME_FORMAT) {
            time = TIME_FORMAT.format(new Date());
        }
        String log = time + "    " + logLevel + "    " + logTag + "    " + msg;
        File f = new File(currentLogFile);

        try {
            // The file is opened in append mode and closed after each line, so nothing stays
            // buffered between calls. Closing the BufferedWriter also closes the FileWriter
            // underneath.
            if (f.exists() || f.createNewFile()) {
                FileWriter writer = new FileWriter(f, true);
                BufferedWriter buffer = new BufferedWriter(writer);
                buffer.write(log);
                buffer.newLine();
                buffer.close();
                writer.close();
            }
        } catch (IOException e) {
            // Write failures are printed and dropped, and the caller never sees them.
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            writeLog("D", tag, msg);
        }
    }

    // The Throwable variants also echo to Logcat while enabled; the two-argument variants write
    // only to the file.
    public static void debug(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, msg, tr);
        }

        if (debugEnabled) {
            writeLog("D", tag, msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    public static void verbose(String tag, String msg) {
        if (debugEnabled) {
            writeLog("V", tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.v(tag, msg, tr);
        }

        if (debugEnabled) {
            writeLog("V", tag, msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    public static void info(String tag, String msg) {
        if (debugEnabled) {
            writeLog("I", tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.i(tag, msg, tr);
        }

        if (debugEnabled) {
            writeLog("I", tag, msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    public static void warn(String tag, String msg) {
        if (debugEnabled) {
            writeLog("W", tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        // Unlike the other levels, warn and error with a Throwable always go to Logcat, whether or
        // not debugEnabled is set.
        Log.w(tag, msg, tr);

        if (debugEnabled) {
            writeLog("W", tag, msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    public static void error(String tag, String msg) {
        if (debugEnabled) {
            writeLog("E", tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);

        if (debugEnabled) {
            writeLog("E", tag, msg + '\n' + Log.getStackTraceString(tr));
        }
    }

    // Don't instantiate this class!
    private RecordLogger() {
    }

}
