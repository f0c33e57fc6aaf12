/*
 * Plain serializable holder for one game invitation. It has no constructor logic, so every string
 * starts null and status starts at 0.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

/**
 * Game invite info
 */
public class InviteGameInfo implements Serializable {

    public String gameId;
    public String gameName;
    public String gameIcon;
    public String inviterName;
    public String inviteMessage;
    public String inviteTime;
    /**
     * Invite message status
     */
    public int status;
}
