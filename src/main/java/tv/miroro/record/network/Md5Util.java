/*
 * Computes MD5 digests and returns them as lowercase hex, for a string, a byte array or a whole
 * file read into memory; every entry point returns null instead of throwing when hashing or
 * reading fails.
 */
package tv.miroro.record.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {
    public static String md5String(String s) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that setting.
            md5 = toHex(digest.digest(s.getBytes()));
        } catch (Exception e) {
        }
        return md5;
    }

    public static String md5Bytes(byte[] bytes) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            md5 = toHex(digest.digest(bytes));
        } catch (Exception e) {
        }
        return md5;
    }

    /**
     * Masks each byte to 0..255 and pads values below 16 with a zero, giving two characters per
     * byte: byte 0x0A becomes "0a" and byte -1 becomes 255, i.e. "ff".
     */
    public static String toHex(byte[] buffer) {
        StringBuffer sb = new StringBuffer(buffer.length * 2);
        for (int i = 0; i < buffer.length; i++) {
            if ((buffer[i] & 0xFF) < 0x10)
                sb.append("0");
            sb.append(Long.toString(buffer[i] & 0xFF, 0x10));
        }
        return sb.toString();
    }

    /**
     * Returns null for a missing or unreadable file, a zero length, or any open or read error.
     */
    public static String hashFile(String path) {
        File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
        byte[] buffer;
        int len = 0;
        try {
            // The buffer size comes from available(), and the file is then read with a single read
            // call into that buffer.
            len = is.available();
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
        if (len <= 0) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            return null;
        }
        buffer = new byte[len];
        try {
            is.read(buffer);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return null;
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        return md5Bytes(buffer);
    }
}
