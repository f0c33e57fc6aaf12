package com.obrevo.mobile.safe.internal;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureUtils {

    private static String toHex(byte[] data) {
        int dsize = data.length;
        char[] _tbuf = new char[dsize * 2];
        int index = 0;
        for (int i = 0; i < dsize; i++) {
            byte b = data[i];
            // Masking after the shift removes sign extension: byte 0xAF is -81, shifting gives -6,
            // and masking gives 10, written as 'a'.
            int t1 = (b >> 4) & 0x0F;
            int t2 = b & 0x0F;
            // Output is lowercase and exactly two characters per byte, e.g. {0x0F, 0xA0} becomes
            // "0fa0".
            _tbuf[index++] = (char) (t1 >= 10 ? (t1 - 10 + 'a') : (t1 + '0'));
            _tbuf[index++] = (char) (t2 >= 10 ? (t2 - 10 + 'a') : (t2 + '0'));
        }
        return new String(_tbuf);
    }

    /**
     * Returns false when the asset is absent or any step throws. The destination path is fixed.
     */
    public static boolean copySignApk(Context context) {

        AssetManager am = context.getAssets();

        try {
            if (!AssetUtils.assetExists("sign_apk.apk", context)) {
                return false;
            }
            InputStream is = am.open("sign_apk.apk");
            AssetUtils.copyToFile(is, "/sdcard/sign_apk.apk");
            return true;

        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return false;
    }

    /**
     * Only the first certificate's encoded form is returned, or null on any failure.
     */
    public static byte[] getCertificateBytes(String path) {
        File f = new File(path);
        try {
            JarFile jarFile = new JarFile(f);
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            byte[] bits = new byte[1024 * 8];
            Certificate[] certs = readCertificates(jarFile, jarEntry, bits);
            if (certs != null && certs.length > 0) {
                return certs[0].getEncoded();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    private static Certificate[] readCertificates(JarFile jarFile, JarEntry je, byte[] readBuffer) {

        try {
            // The buffer's contents are discarded; it only drives the read to the end of the
            // entry.
            InputStream is = jarFile.getInputStream(je);
            // The entry has to be read fully before its certificates are available
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            is.close();
            return je != null
                    ? je.getCertificates()
                    : null;
        } catch (IOException e) {
            // IO failure yields null, which callers treat like an entry without certificates.
            return null;
        }
    }

    /**
     * Same lookup as getCertificateBytes, but returns "" on failure instead of null.
     */
    public static String getCertificateHex(String path) {
        File f = new File(path);
        try {
            JarFile jarFile = new JarFile(f);
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            byte[] bits = new byte[1024 * 8];
            Certificate[] certs = readCertificates(jarFile, jarEntry, bits);
            if (certs != null && certs.length > 0) {
                return toHex(certs[0].getEncoded());
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }


}
