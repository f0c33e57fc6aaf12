/*
 * Serializable holder for a game invitation's name, title, icon, description and link.
 */
package tv.miroro.record.datastruct;

import java.io.Serializable;

public class InviteGameInfo implements Serializable {
    public String mInviteGameName;
    public String mInviteGameTitle;
    public String mInviteGameIcon;
    public String mInviteGameDesc;
    public String mInviteGameUrl;
}
