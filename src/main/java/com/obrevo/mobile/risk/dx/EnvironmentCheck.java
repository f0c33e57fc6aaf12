/*
 * Reports a risky environment when any of four native checks is true. Evaluation short-circuits,
 * so checks after the first true one are skipped.
 */
package com.obrevo.mobile.risk.dx;

import com.obrevo.mobile.annotation.RiskNative;

/**
 * 环境检查
 *
 */

public class EnvironmentCheck {

    /**
     * @return 任一native检查命中时返回true
     */
    public static boolean isEnvironmentRisky() {
        return b() || c() || d() || e();
    }

    @RiskNative
    private static native boolean b();

    @RiskNative
    private static native boolean c();

    @RiskNative
    private static native boolean d();

    @RiskNative
    private static native boolean e();
}
