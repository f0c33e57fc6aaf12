/*
 * Single-method callback that hands a string result back to its caller.
 */
package com.meldavel.drarero.live.toolkit;

public interface StringCallback {
    void onResult(String content);
}
