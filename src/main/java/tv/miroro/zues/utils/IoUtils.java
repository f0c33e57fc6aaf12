package tv.miroro.zues.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 流与文件读写
 */
public class IoUtils {

    private static final int BUFFER_SIZE = 8192;

    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    /**
     * 读取失败返回 null
     */
    public static byte[] toByteArray(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 读取文本文件，charset 为 null 时用 UTF-8；失败返回 null
     */
    public static String readString(String path, String charset) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] data = toByteArray(in);
            return data == null ? null : new String(data, charset == null ? "UTF-8" : charset);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean writeString(String content, String charset, File file) {
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(content.getBytes(charset == null ? "UTF-8" : charset));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 删除目录下的全部内容，目录本身保留
     */
    public static void clearDirectory(String path) {
        if (path == null) {
            return;
        }
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                clearDirectory(f.getAbsolutePath());
            }
            f.delete();
        }
    }

    public static boolean download(String url, File target) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            copy(in, out);
            return true;
        } catch (IOException e) {
            target.delete();
            return false;
        } finally {
            closeQuietly(in, out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
