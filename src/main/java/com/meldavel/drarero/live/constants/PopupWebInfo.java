package com.meldavel.drarero.live.constants;

/**
 * A web page that pops up over the player, with its size for each screen mode.
 */
public class PopupWebInfo {
    public String id = "";
    public String configUrl;
    public String landscapeUrl;
    public String portraitUrl;
    public PlayerConfig primaryConfig;
    public PlayerConfig secondaryConfig;
}
