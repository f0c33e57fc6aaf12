// Stand-in for NetEase's network helper (com.netease.network / the shrunk com.netease.a.a): reads the device's connection from Android's own services.
package com.netease.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.Locale;

public final class NetworkHelper {

    private NetworkHelper() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    /** "WIFI", "MOBILE", "ETHERNET"... or "NONE" when not connected. */
    public static String getConnectivityType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "NONE" : typeName(info);
    }

    /** The connection's type name as a device gives it (Robolectric's network info has none). */
    private static String typeName(NetworkInfo info) {
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return String.valueOf(info.getTypeName()).toUpperCase(Locale.US);
        }
    }

    /** "WIFI", "2G", "3G", "4G", "5G", another connection's type name, or "NONE". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "NONE";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return typeName(info);
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "MOBILE";
            default:
                return "3G";
        }
    }

    /** The signal level 0-4 of the active Wi-Fi or mobile connection, or "" when unknown. */
    public static String getSignalLevel(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? "" : String.valueOf(WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 5));
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SignalStrength strength = tm == null ? null : tm.getSignalStrength();
        return strength == null ? "" : String.valueOf(strength.getLevel());
    }
}
