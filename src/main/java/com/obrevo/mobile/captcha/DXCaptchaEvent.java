package com.obrevo.mobile.captcha;

/**
 * Events the captcha page (or the native DxCaptcha library) reports to DXCaptchaListener. The
 * event name travels as a string, e.g. "success".
 */
public enum DXCaptchaEvent {
    DXCAPTCHA_DID_SHOW("show"),
    DXCAPTCHA_SUCCESS("success"),
    DXCAPTCHA_FAIL("fail"),
    DXCAPTCHA_UNKNOWN("unknown");

    private final String name;

    DXCaptchaEvent(String name) {
        this.name = name;
    }

    /**
     * Unknown or null names give DXCAPTCHA_UNKNOWN.
     */
    public static DXCaptchaEvent fromString(String name) {
        for (DXCaptchaEvent event : values()) {
            if (event.name.equalsIgnoreCase(name)) {
                return event;
            }
        }
        return DXCAPTCHA_UNKNOWN;
    }
}
