package com.obrevo.mobile.safe.internal;

import android.Manifest;
import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * closeQuietly
     * @param closeable closeable
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ThrowableExtension.printStackTrace(ioe);
        }
    }

    /**
     * Falls back to the literal /sdcard/ path when the reported external directory does not exist.
     */
    public static File getStorageDir() {
        if (fileExists(Environment.getExternalStorageDirectory())) {
            return Environment.getExternalStorageDirectory();
        } else {
            return new File("/sdcard/");
        }
    }

    /**
     * Throws NullPointerException for null. The String overload returns false for null or empty
     * instead.
     */
    public static boolean fileExists(File file) {
        return file.exists();
    }

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * All failures are swallowed and only printed; the file may be left truncated or partly
     * written.
     */
    public static void writeBytes(File file, byte[] data) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(fileOutputStream);
        }
    }


    /**
     * 判断外部存储是否可写
     */
    public static boolean isExternalStorageWritable() {
        // Requires both a mounted volume and a granted write permission. Any exception, including
        // a missing context, yields false.
        try {
            String state = Environment.getExternalStorageState();
            return Environment.MEDIA_MOUNTED.equals(state) && PermissionUtils.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }

    /**
     * 根据文件实例读取文件字节流
     *
     * @param file 文件实例
     * @return 字节数组
     */
    public static byte[] readBytes(File file) {
        // Returns null on any failure and an empty array for an empty file. A 600-byte file is
        // read in three chunks: 256, 256, 88.
        byte[] result = null;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        FileInputStream fileInputStream = null;
        try {
            final byte[] buffer = new byte[256];
            int len;
            fileInputStream = new FileInputStream(file);
            while ((len = fileInputStream.read(buffer)) > 0) {
                data.write(buffer, 0, len);
            }
            data.flush();
            result = data.toByteArray();
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(fileInputStream);
        }

        return result;
    }

    /**
     * 根据文件路径读取文件字节流
     *
     * @param path 文件路径
     * @return 字节数组
     */
    public static byte[] readBytes(String path) {
        return readBytes(new File(path));
    }


}
