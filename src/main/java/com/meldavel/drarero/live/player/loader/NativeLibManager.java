/*
 * Ensures a native library file exists at LIB_PATH under AppConstants.INI_DIR, may replace it with
 * a newer copy offered by the update service, and loads it into the process. init stores the
 * context, callback and remote flag in static fields and copies the bundled asset if no file
 * exists yet. It then builds the instance, whose constructor runs the version check at once. The
 * outcome comes back through LibLoadCallback. loadLibrary is a separate step that relies on the
 * file already being in place.
 */
package com.meldavel.drarero.live.player.loader;

import android.content.Context;
import android.content.res.AssetManager;

import com.meldavel.drarero.live.AppConstants;
import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.myhttp.HttpManager;
import com.meldavel.drarero.live.toolkit.update.UpdateManager;
import com.meldavel.drarero.live.utils.PrefsManager;

import tv.miroro.zues.utils.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class NativeLibManager {
    private static final String TAG = "funcSoManager";
    public static final String LIB_PATH;
    private static final String LIB_TMP_PATH;
    private static final String LIB_NAME = "libmyhttp.so";
    private static NativeLibManager instance;
    private static Context context;
    /**
     * Must be set by init before any instance is built, because the constructor's version check
     * reports through it.
     */
    private static LibLoadCallback callback;
    private static boolean remoteEnabled;
    private static boolean loaded;

    static {
        LIB_PATH = AppConstants.INI_DIR + LIB_NAME;
        LIB_TMP_PATH = AppConstants.INI_DIR + LIB_NAME + "tmp";
    }

    public NativeLibManager() {
        fetchLibInfo();
    }

    public static void init(Context context, boolean remoteEnabled, LibLoadCallback callback) {
        NativeLibManager.remoteEnabled = remoteEnabled;
        // release runs before the new context and callback are stored. It clears the loaded flag
        // and the old instance, but only if an instance exists.
        release();
        NativeLibManager.context = context;
        NativeLibManager.callback = callback;
        File file = new File(NativeLibManager.LIB_PATH);
        if (!file.exists()) {
            NativeLibManager.copyLibFromAssets(context);
        }
        NativeLibManager.createInstance();
    }

    private static void createInstance() {
        instance = new NativeLibManager();
    }

    public static NativeLibManager getInstance() {
        if (NativeLibManager.instance == null) {
            NativeLibManager.instance = new NativeLibManager();
        }
        return NativeLibManager.instance;
    }

    public static void release() {
        if (NativeLibManager.instance != null) {
            NativeLibManager.loaded = false;
            NativeLibManager.instance.cleanup();
            NativeLibManager.instance = null;
        }
    }

    /**
     * Copies the bundled asset to LIB_PATH, replacing an existing file or creating the parent
     * folder. It then resets the stored version to 0, so the next check starts from the bundled
     * app_so value. Returns false when the context is null or any step throws. The asset is read
     * in a single call sized by available().
     */
    public static boolean copyLibFromAssets(Context context) {
        if (context == null) {
            return false;
        }
        AssetManager am = context.getAssets();
        if (am != null) {
            try {
                String target = NativeLibManager.LIB_PATH;
                InputStream ins = am.open(NativeLibManager.LIB_NAME);
                if (ins == null) {
                    return false;
                }
                File liFile = new File(target);
                if (liFile.exists()) {
                    liFile.delete();
                } else {
                    liFile.getParentFile().mkdirs();
                }
                FileOutputStream out = new FileOutputStream(target, false);
                int size = ins.available();
                if (size > 0) {
                    byte[] buffer = new byte[size];
                    ins.read(buffer);
                    out.write(buffer);
                    out.flush();
                }
                out.close();
                ins.close();
                PrefsManager.getInstance().setFuncSoVersion(0);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Downloads to LIB_TMP_PATH first, so the current file stays in place until the new one
     * arrives. On success, the temp file replaces LIB_PATH, the offered versionCode is stored as
     * both the name and the numeric version, and onLoaded fires. The return value is true as soon
     * as the request starts, not when it finishes.
     */
    private boolean downloadLib(final UpdateManager.ApkInfo apkInfo) {
        try {
            final File tmpFile = new File(NativeLibManager.LIB_TMP_PATH);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            HttpManager.getInstance().downloadFile(apkInfo.downloadUrl, tmpFile, new HttpManager.DownloadListener2() {
                @Override
                public void onProgress(int i) {

                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    // A failed download also ends here, with no file.
                    if (file == null) {
                        new File(NativeLibManager.LIB_TMP_PATH).delete();
                        PrefsManager.getInstance().setFuncSoVersion(0);
                        NativeLibManager.callback.onFailed();
                        return;
                    }
                    File libFile = new File(NativeLibManager.LIB_PATH);
                    if (libFile.exists()) {
                        libFile.delete();
                    }
                    tmpFile.renameTo(libFile);
                    KasConfigManager.isTestMode = true;
                    PrefsManager.getInstance().setSoName(apkInfo.versionCode);
                    PrefsManager.getInstance().setFuncSoVersion(Integer.valueOf(apkInfo.versionCode).intValue());
                    NativeLibManager.callback.onLoaded();
                }

                @Override
                public void onFinish() {
                }
            });
            return true;
        } catch (Exception e) {
            new File(NativeLibManager.LIB_TMP_PATH).delete();
            PrefsManager.getInstance().setFuncSoVersion(0);
        }
        return false;
    }

    private void cleanup() {
    }

    /**
     * Reports onLoaded at once when there is no network or remote updates are off. Otherwise it
     * sends the stored version, or the bundled app_so value when the stored one is 0 or less, to
     * checkVersion. For example, a stored 5 is sent as "5". A result carrying a non-empty
     * downloadUrl starts downloadLib; any other result reports onLoaded and keeps the existing
     * file.
     */
    private void fetchLibInfo() {
        if (!ScreenUtils.isNetworkAvailable() || !NativeLibManager.remoteEnabled) {
            NativeLibManager.callback.onLoaded();
            return;
        }
        int version = PrefsManager.getInstance().getFuncSoVersion();
        UpdateManager.checkVersion(String.valueOf((version > 0) ? version : Integer.valueOf(context.getString(R.string.app_so))), new UpdateManager.Callback() {
            @Override
            public void onResult(final Object things) {
                if (things != null && things instanceof UpdateManager.ApkInfo) {
                    UpdateManager.ApkInfo apkInfo = (UpdateManager.ApkInfo) things;
                    if (apkInfo.downloadUrl != null && !apkInfo.downloadUrl.equals("")) {
                        downloadLib(apkInfo);
                        return;
                    }
                }
                NativeLibManager.callback.onLoaded();
            }
        });
    }

    /**
     * Loads once while the loaded flag holds. If loading throws an Exception or an
     * UnsatisfiedLinkError, it deletes the file, restores the bundled asset through
     * KasConfigManager.application and loads again, letting a second failure propagate.
     */
    public static void loadLibrary() {
        if (loaded) {
            return;
        }
        try {
            System.load(NativeLibManager.LIB_PATH);
            loaded = true;
        } catch (Exception e) {
            new File(NativeLibManager.LIB_PATH).delete();
            NativeLibManager.copyLibFromAssets(KasConfigManager.application);
            System.load(NativeLibManager.LIB_PATH);
            loaded = true;
        } catch (UnsatisfiedLinkError e2) {
            new File(NativeLibManager.LIB_PATH).delete();
            NativeLibManager.copyLibFromAssets(KasConfigManager.application);
            System.load(NativeLibManager.LIB_PATH);
            loaded = true;
        }
    }

    public interface LibLoadCallback {
        void onLoaded();

        void onFailed();
    }
}
