/*
 * Maps six fixed video MIME types to file extensions; lookups are exact and case-sensitive, so
 * "video/MP4" or any unknown type yields null.
 */
package tv.miroro.record.network;

import java.util.HashMap;

public class MimeExtensionMap {

    private static final HashMap<String, String> MIME_EXT_MAP = new HashMap<>();

    static {
        MIME_EXT_MAP.put("video/x-matroska", "mkv");
        MIME_EXT_MAP.put("video/quicktime", "mov");
        MIME_EXT_MAP.put("video/x-flv", "flv");
        MIME_EXT_MAP.put("video/x-ms-wmv", "wmv");
        MIME_EXT_MAP.put("video/mp4", "mp4");
        MIME_EXT_MAP.put("application/vnd.rn-realmedia", "rmvb");
    }

    public static String getExtension(String mime) {
        return MIME_EXT_MAP.get(mime);
    }
}
