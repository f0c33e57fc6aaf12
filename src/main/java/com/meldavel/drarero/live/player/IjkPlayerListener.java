package com.meldavel.drarero.live.player;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * All the ijkplayer callbacks VideoPlayerIJK hands to its listener, in one interface.
 */
public interface IjkPlayerListener extends IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnErrorListener {
}
