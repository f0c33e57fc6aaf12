/*
 * Holds one WifiLock created from the given context's WifiManager and exposes acquire, release and
 * a held check.
 */
package tv.miroro.record.network;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiLockHolder {

    WifiManager wifiManager;

    WifiManager.WifiLock wifiLock;

    Context context;

    public WifiLockHolder(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock("com.example.app.network");
    }

    public void release() {
        // The held check means calling release on a lock that is not held returns without
        // releasing anything.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    public void acquire() {
        // WifiLock counts references by default, so two acquire calls need two releases before it
        // stops being held.
        wifiLock.acquire();
    }

    public boolean isHeld() {
        return wifiLock.isHeld();
    }

}
