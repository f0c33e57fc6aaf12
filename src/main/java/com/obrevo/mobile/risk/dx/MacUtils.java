/*
 * Declares only native static methods: six public ones returning strings or a string map, and
 * private overloads taking a string, reader or pair of strings. No Java logic runs here; callers
 * get whatever the native library returns. The TAG constant is not read by any method shown.
 */
package com.obrevo.mobile.risk.dx;

import com.obrevo.mobile.annotation.RiskNative;

import java.io.Reader;
import java.net.InetAddress;
import java.util.Map;

/**
 * Native helpers around the device's MAC addresses
 *
 */

public class MacUtils {
    private static final String TAG = "MacUtils";

    // <editor-fold desc="public method.">
    @RiskNative
    public static native String a();

    @RiskNative
    public static native String b();

    @RiskNative
    public static native String c();

    @RiskNative
    public static native String d();

    @RiskNative
    public static native Map<String, String> e();

    @RiskNative
    public static native String f();
    //</editor-fold>

    // <editor-fold desc="private method">

    @RiskNative
    private static native boolean b(String m);

    @RiskNative
    private static native InetAddress g();

    @RiskNative
    private static native String a(String file);

    @RiskNative
    private static native String a(Reader reader);

    @RiskNative
    private static native String a(String sign, String cmd);
    //</editor-fold>
}
