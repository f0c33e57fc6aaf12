package com.obrevo.mobile.safe.internal;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asset helpers.
 */
public final class AssetUtils {

    public static boolean assetExists(String name, Context context) {
        try {
            InputStream is = context.getAssets().open(name);
            is.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream to path and closes both.
     */
    public static void copyToFile(InputStream is, String path) throws IOException {
        OutputStream os = new FileOutputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        } finally {
            FileUtils.closeQuietly(os);
            FileUtils.closeQuietly(is);
        }
    }
}
