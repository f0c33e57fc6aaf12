package jalvebex.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Map;

/**
 * The device identity sent with every request ("device_identify"). The id is made by the native
 * library "device" (System.loadLibrary("device"), which sets mLoad) from the device's own values;
 * without the library the ANDROID_ID is used as it is.
 */
public class KSDevice {
    public static boolean mLoad = false;

    private Context context;
    private Map<String, String> deviceInfo;
    private String deviceId;

    public void setDevice(Context context, Map<String, String> deviceInfo) {
        this.context = context;
        this.deviceInfo = deviceInfo;
    }

    public synchronized String _getDeviceId() {
        if (deviceId == null) {
            String androidId = context == null ? null
                    : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null && deviceInfo != null) {
                androidId = deviceInfo.get("device_id");
            }
            String seed = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.SERIAL;
            deviceId = mLoad ? makeDeviceId(seed) : androidId;
        }
        return deviceId;
    }

    public String getDeviceId() {
        return _getDeviceId();
    }

    private static native String makeDeviceId(String seed);
}
