package com.obrevo.mobile.safe;

import android.content.Context;
import android.os.Build;

import com.obrevo.mobile.annotation.JXC_SAFE;
import com.obrevo.mobile.safe.internal.AppContext;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static initializers run top to bottom: the first block loads one native library, the field
 * initializers follow, and the second block loads the other library and then calls init(), which
 * needs both.
 */
public class DXSafe {
    private static final String MAGIC = "_@*()_sR2Ee1c5kfqOdzv15CY5aXh8E3dNbIAe_@*()_";
    private final static String TAG = DXSafe.class.getSimpleName();
    /**
     * These two initializers must stay above the static blocks; placed below init() they would run
     * after it and reset the instance and cookie.
     */
    private static DXSafe mInstance = null;
    private static long mCookie = -1;

    static {
        loadLibrary();
    }

    private static int _128M = 128 * 1024 * 1024;
    private static int _256M = 256 * 1024 * 1024;

    private static String[] CIPHER_KEY = new String[]{
            "k0", "k4", "k5", "k6", "k9"
    };

    static {
        System.loadLibrary("DxSafeComm-4.4.3");
        // Any exception thrown here fails class initialization, so every later use of DXSafe fails
        // too.
        init();
    }

    /**
     * mCookie is static but set from this constructor; -1 means native object creation failed.
     */
    private DXSafe() {
        mCookie = createObjectNative();
        if (mCookie == -1) {
            throw new DXSafeErrorException("DXSafe init error.");
        }
    }

    private static void loadLibrary() {
        System.loadLibrary("DxSafe-4.4.3");
    }


    private native static long createObjectNative();

    /**
     * 解密原有数据
     *
     * @param encryptedData 原始加密数据
     * @return 解密后的数据
     */

    public static byte[] decrypt(String keyname, byte[] encryptedData) {
        // setup() must have succeeded before any native call; otherwise DXSafeErrorException is
        // thrown.
        if (!isSetupNative(mCookie))
            throw new DXSafeErrorException("DXSafe.setup() must be call");
        return decryptNative(mCookie, keyname, encryptedData);
    }

    private native static byte[] decryptNative(long cookie, String keyname, byte[] encryptedData);


    /**
     * 加密原始数据
     *
     * @param originalData 原始数据
     * @return 加密后的数据
     */
    public static byte[] encrypt(String keyname, byte[] originalData) {
        if (!isSetupNative(mCookie))
            throw new DXSafeErrorException("DXSafe.setup() must be call");
        return encryptNative(mCookie, keyname, originalData);
    }

    private native static byte[] encryptNative(long cookie, String keyname, byte[] originalData);


    /***
     * 获取文件输入流（已解密的）
     *
     * @param path 文件路径
     * @return 文件流
     * @throws IOException
     */
    public static InputStream getFileStream(String keyname, String path) throws java.io.IOException {
        return getFileStream(keyname,new File(path));
    }


    /**
     * 获取文件输入流（已解密的）
     *
     * @param file 文件
     * @return 文件流
     * @throws IOException
     */
    public static InputStream getFileStream(String keyname, File file) throws IOException {
        // The native overload runs to completion before fis is closed, so the returned stream
        // cannot read from fis afterwards.
        FileInputStream fis = new FileInputStream(file);
        InputStream inputStream = getFileStream(keyname, fis);
        fis.close();
        return inputStream;
    }

    /**
     * 获取文件输入流（已解密的）
     *
     * @param fis 文件流
     * @return 解密后的文件流
     */
    @JXC_SAFE
    public native static InputStream getFileStream(String keyname, FileInputStream fis);

    /**
     * 创建单例实例
     */
    private static void init() {
        // Double-checked creation guarded by the class lock. Here it only runs from the static
        // initializer.
        if (mInstance == null) {
            synchronized (DXSafe.class) {
                if (mInstance == null) {
                    mInstance = new DXSafe();
                }
            }
        }
    }

    /**
     * Matching is exact and case-sensitive. A null key returns false because equals(null) is
     * false.
     */
    private static boolean isKeyForCipher(String key) {
        for (String k : CIPHER_KEY) {
            if (k.equals(key)) {
                return true;
            }
        }

        return false;
    }

    private native static boolean isSetupNative(long cookie);


    /***
     * 读取文件（自动解密）
     *
     * @param path 读取文件
     * @return 文件内容
     */
    public static byte[] readFile(String keyname, String path) throws IOException {
        return readFile(keyname,new File(path));
    }

    /***
     * 读取文件（自动解密）
     *
     * @param file 读取文件
     * @return 文件内容
     */

    public static byte[] readFile(String keyname, File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] data = readFile(keyname, fis);
        fis.close();
        return data;
    }

    /***
     * 读取文件输入流（自动解密）
     *
     * @param fis
     * @return 文件输入流
     */
    @JXC_SAFE
    public native static byte[] readFile(String keyname, FileInputStream fis);

    /**
     * 系统初始化
     *
     * @param context 上下文
     */
    public static boolean setup(Context context) {
        // Devices below API 14 are rejected before any context is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new DXSafeErrorException("SDK version mustn't smaller the 14");
        }
        if (context == null) {
            throw new DXSafeErrorException("context is null");
        }
        // Only the application context is kept, so the caller's Activity or Service is not
        // retained.
        AppContext.setContext(context.getApplicationContext());
        return setupNative(mCookie);
    }

    private native static boolean setupNative(long cookie);


    /**
     * 签名算法
     *
     * @param message 签名原数据
     * @return 签名完成的数据
     */
    public static String sign(String keyname, String message) {
        // UTF-8 must be supported on every Java platform, so the null return is effectively
        // unreachable. A null message throws NullPointerException.
        try {
            return sign(keyname, message.getBytes("utf-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    public static String sign(String keyname, byte[] message) {
        if (!isSetupNative(mCookie))
            throw new DXSafeErrorException("DXSafe.setup() must be call");
        return signNative(mCookie, keyname, message);
    }


    private native static String signNative(long cookie, String keyname, byte[] message);


    /**
     * 数据验证
     *
     * @param keyname   加密的keyname
     * @param message   签名原始数据
     * @param signature 签名字符串
     * @return 验证签名结果
     */
    public static boolean verify(String keyname, String message, String signature) {
        // Same as the String sign overload, except the unreachable encoding failure returns false.
        try {
            return verify(keyname, message.getBytes("utf-8"), signature);
        } catch (java.io.UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    public static boolean verify(String keyname, byte[] message, String signature) {
        if (!isSetupNative(mCookie))
            throw new DXSafeErrorException("DXSafe.setup() must be call");
        return verifyNative(mCookie, keyname, message, signature);
    }

    private native static boolean verifyNative(long cookie, String keyname, byte[] message, String signature);


    /**
     * 写文件（自动加密）
     *
     * @param src      写入文件数据
     * @param filename 文件路径
     */

    public static void writeFile(String keyname, byte[] src, String filename) throws IOException {
        writeFile(keyname, src, new File(filename));
    }

    /**
     * 写文件（自动加密）
     *
     * @param src  写入文件数据
     * @param file 写入文件
     */

    public static void writeFile(String keyname, byte[] src, File file) throws IOException {
        // FileOutputStream truncates an existing file. If the native write throws, fos is not
        // closed here.
        FileOutputStream fos = new FileOutputStream(file);
        writeFile(keyname, src, fos);
        fos.close();
    }

    /**
     * 写文件（自动加密）
     *
     * @param src
     * @param fos
     */
    @JXC_SAFE
    public native static void writeFile(String keyname, byte[] src, FileOutputStream fos);
}
