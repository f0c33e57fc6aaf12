package com.meldavel.drarero.live.player.contract;

/**
 * The view a player fragment shows its video in.
 */
public interface PlayerView {
}
