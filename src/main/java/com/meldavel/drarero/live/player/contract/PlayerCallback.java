package com.meldavel.drarero.live.player.contract;

import com.meldavel.drarero.live.widget.GiftAnimationLayout;

/**
 * What a player fragment offers its host: the layer gift animations play in and its video view.
 */
public interface PlayerCallback {
    GiftAnimationLayout getGiftLayout();

    PlayerView getPlayerView();
}
