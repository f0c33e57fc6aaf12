package tv.miroro.zues.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    public static boolean saveText(String path, String text) {
        return text != null && IoUtils.writeString(text, "UTF-8", new File(path));
    }
}
