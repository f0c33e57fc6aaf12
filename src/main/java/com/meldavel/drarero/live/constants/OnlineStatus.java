package com.meldavel.drarero.live.constants;

/**
 * The online state of a user (0, 1, 2).
 */
public class OnlineStatus {
    public int status;
}
