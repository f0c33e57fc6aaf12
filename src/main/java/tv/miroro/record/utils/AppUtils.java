/*
 * Builds file paths for recordings and clips under external storage, and resolves a channel string
 * from the installed APK. init must run first to store the application context; until then
 * getChannel returns an empty string. The channel is found once, by scanning the APK's META-INF
 * entries through findMetaInfoValue, and is then cached in channelCache for later calls. The
 * remaining helpers are small string utilities used by that lookup.
 */
package tv.miroro.record.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtils {
    private static final boolean debug = false;
    /**
     * Holds the application context stored by init; getChannel reads it.
     */
    public static Context appContext;

    public static void init(Context context){
        // Throws NullPointerException for a null context, so init fails at once instead of leaving
        // appContext null.
        appContext = requireNonNull(context).getApplicationContext();
    }

    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static File getRecordDir(){
        String path = System.getenv("EXTERNAL_STORAGE");
        if (path == null) { // no such variable off a device (Robolectric): the same directory
            path = Environment.getExternalStorageDirectory().getPath();
        }
        // If the storage root is missing, a fixed fallback directory is created instead. null is
        // returned only when that directory cannot be made either.
        if(! new File(path).exists() ){
            path = "/sdcard/chushoulu/";
            File defDir = new File(path);
            if( ! defDir.exists() ){
                defDir.mkdirs();
            }
            if(! defDir.exists() )
                return null;
        }

        // A trailing slash is ensured before the nested record path is appended.
        if(!path.endsWith("/"))
            path+="/";

        File record = new File(path,"jalvebex/chushoulu/record");
        boolean exists = record.exists();
        if(!exists){
            // mkdir creates only the last directory level. When the intermediate directories are
            // absent this fails, and the storage root itself is returned.
            exists = record.mkdir();
        }

        if(exists)
            return record;

        return new File(path);
    }

    public static String newRecordFilePath() {
        File dir = getRecordDir();

        // Names look like a4_yyyy_MM_dd_HH_mm_ss.mp4, so two calls within the same second give the
        // same path. If getRecordDir returns null, the File is built from the name alone, and
        // getAbsolutePath resolves it against the process working directory.
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String date = format.format(Calendar.getInstance().getTime());
        String name = new StringBuilder().append("a4_").append(date).append(".mp4").toString();

        File f = new File(dir, name);

        return f.getAbsolutePath();
    }

    /**
     * 获取剪辑视频文件的路径
     *
     * @param fileName
     * @return
     */
    public static String getClipPath(String fileName) {
        String path = "";
        // A given file name is used as is, extension included; only the generated timestamp name
        // gets .mp4 appended.
        if (fileName != null) {
            path = RecordConstants.CLIP_VIDEO_DIR + "/clip_" + fileName;
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            String date = format.format(Calendar.getInstance().getTime()) + ".mp4";

            path = RecordConstants.CLIP_VIDEO_DIR + "/clip_" + date;
        }

        return path;
    }

    public static String getFileExtension(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }

        final File file = new File(filename);
        final String name = file.getName();

        // With no dot, lastIndexOf returns -1 and the whole name comes back: "/a/b.tar.gz" gives
        // "gz", "/a/readme" gives "readme", and "x." gives an empty string.
        return name.substring(name.lastIndexOf(".") + 1);
    }

    public static String getChannel() {
        // The cache is checked first, so after init the APK is scanned at most once. Calls made
        // before init return "" without caching anything.
        String channel = channelCache;
        if (channel != null) {
            return channel;
        }
        if (appContext == null) {
            return "";
        }
        channelCache = loadChannel(appContext);
        // loadChannel reports a missing channel as "0", which is replaced here by "200" before
        // being cached.
        if ("0".equals(channelCache)) {
            channelCache = "200";
        }
        return channelCache;
    }

    //渠道号缓存
    private static String channelCache;


    private static String loadChannel(Context context) {
        // Writes channelCache directly as well; getChannel then assigns the same value again.
        channelCache = findMetaInfoValue(context, "cschannel");
        if (isEmptyString(channelCache)) {
            channelCache = "0";
        }

        return channelCache;
    }

    /**
     * 从assets下读取渠道code
     *
     * @return
     */
    private static String readChannelFromAssets(Context context) {
        // Needs a non-null context. Returns the asset text with tabs, carriage returns and
        // newlines removed, or an empty string if the asset cannot be opened.
        String channel = "";
        AssetManager assetsManager = context.getAssets();
        if (assetsManager == null) {
            return channel;
        }
        InputStream input = null;
        byte[] buf = null;
        try {
            input = assetsManager.open("code.kas");
            if (input != null) {
                int len = input.available();
                buf = new byte[len];
                input.read(buf);
                input.close();
            }
        } catch (Exception e) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e1) {
                    ThrowableExtension.printStackTrace(e1);
                }
            }
        }
        if (buf != null) {
            return stripWhitespace(new String(buf));
        }
        return channel;
    }

    /**
     * 通过APK中META-INF下以agent开头的文件名获得渠道
     *
     * @param context Context
     * @return
     */
    private static String findMetaInfoValue(Context context, String agent) {
        String result = "";
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipfile = null;
        String cellphoneChannel = "META-INF/" + agent;
        try {
            zipfile = new ZipFile(sourceDir);
            // Stops at the first entry whose name starts with "META-INF/" plus agent. If several
            // entries match, their order in the APK decides which one wins.
            for (Enumeration entries = zipfile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith(cellphoneChannel)) {
                    result = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (zipfile != null) {
                    zipfile.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        // Keeps everything after the first underscore: "META-INF/cschannel_abc_1" yields "abc_1".
        // A match without an underscore yields "", and so does no match at all, because "" splits
        // to one element.
        String[] temp = result.split("_");
        int split_length = 2;
        if (temp.length >= split_length) {
            result = result.substring(temp[0].length() + 1);
        } else {
            result = "";
        }
        return result;
    }

    public static String stripWhitespace(String src) {
        String result = "";
        if (!isEmptyString(src)) {
            // Only tab, CR and LF are removed; spaces stay. A null or empty input, or the text
            // "null", gives an empty string.
            Pattern p = Pattern.compile("\t|\r|\n");
            Matcher m = p.matcher(src);
            result = m.replaceAll("");
        }
        return result;
    }

    public static boolean isEmptyString(String str) {
        // The literal text "null" counts as empty, so such a value is treated as missing.
        if (str == null || str.isEmpty() || str.equals("null")) {
            return true;
        }
        return false;
    }
}
