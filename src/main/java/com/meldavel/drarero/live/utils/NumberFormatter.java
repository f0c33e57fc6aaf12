/*
 * Abbreviates counts by truncating: 1,500,000 gives "1M" and 2,500 gives "2K", while 999 and
 * negative values stay as plain digits.
 */
package com.meldavel.drarero.live.utils;

public class NumberFormatter {

    public static String formatCount(int count) {
        if (count > 0 && count >= 1000000) {
            return count / 1000000 + "M";
        } else if (count > 0 && count >= 1000) {
            return count / 1000 + "K";
        } else {
            return count + "";
        }
    }
}
