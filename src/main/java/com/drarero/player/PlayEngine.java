package com.drarero.player;

/**
 * The app's default engine: the ijkplayer-backed player.
 */
public class PlayEngine extends IjkPlayer {
}
