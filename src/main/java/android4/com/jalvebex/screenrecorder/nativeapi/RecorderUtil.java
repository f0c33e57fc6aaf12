package android4.com.jalvebex.screenrecorder.nativeapi;

import android.os.Build;
import android.view.Surface;

/**
 * Client of the Android 4.4 root screen-record daemon (libkasscreenrecord.so, started through su).
 * The j* and native* methods live in libkasscreenrecordclient, which NativeLoader loads only when
 * isAND_V4_4() is true; on Android 5.0 and later capture goes through MediaProjection and none of
 * them is called.
 */
public class RecorderUtil {
    private static final RecorderUtil instance = new RecorderUtil();

    private RecorderUtil() {
    }

    public static RecorderUtil getInstance() {
        return instance;
    }

    public boolean isAND_V4_4() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    public boolean isAND_V5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public native void jInit(int mode);

    public native void jInstallDaemon(IDaemonListener listener);

    public native void jUninstallDaemon();

    public native void jRecorderStart(int width, int height, Surface surface);

    public native void jRecorderStop();

    /**
     * Pid of the running daemon, 0 when none runs.
     */
    public native int nativeGetService();

    public native boolean nativeIsServiceAvailable();

    public native boolean nativeCheckServiceVersion();

    /**
     * 0: portrait, 1: landscape.
     */
    public native void nativenotifyRotated(int rotated);
}
