/*
 * Error codes that IjkPlayer hands to its listener's onError.
 */
package com.drarero.player;

public class PlayerErrorCodes {
    public static final int ERROR_RETRY = 500;
    public static final int ERROR_RESTART = 501;
    public static final int ERROR_TIMEOUT = 504;
}
