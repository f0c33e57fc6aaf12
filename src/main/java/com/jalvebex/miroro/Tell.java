package com.jalvebex.miroro;

/**
 * Reads one flag of a KSDeviceFS fingerprint: 1 = rooted, 2 = emulator, 3 = hooked. Returns the
 * digit (0 or 1), or -1 when the fingerprint has no such flag.
 */
public class Tell {

    public static int getInfo(String fs, int which) {
        if (fs == null || which < 1 || which > 3) {
            return -1;
        }
        int dash = fs.lastIndexOf('-');
        if (dash < 0 || fs.length() - dash - 1 != 3) {
            return -1;
        }
        char c = fs.charAt(dash + which);
        return c == '1' ? 1 : (c == '0' ? 0 : -1);
    }
}
