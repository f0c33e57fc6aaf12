package com.meldavel.drarero.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.meldavel.drarero.live.player.TextureViewPlayer;

/**
 * 视频进度条 (0-1000): 显示播放位置, 拖动后让播放器跳到对应位置
 */
public class VideoSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    private static final int MAX = 1000;

    private TextureViewPlayer player;
    private int duration;
    private boolean tracking;

    public VideoSeekBar(Context context) {
        this(context, null);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(MAX);
        setOnSeekBarChangeListener(this);
    }

    public void setPlayer(TextureViewPlayer player) {
        this.player = player;
    }

    /**
     * @param position 当前位置 (ms)
     * @param duration 总时长 (ms)
     */
    public void updateProgress(int position, int duration) {
        this.duration = duration;
        if (tracking) {
            return;
        }
        setProgress(duration > 0 ? (int) ((long) position * MAX / duration) : 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        if (player != null && duration > 0) {
            player.seekTo((int) ((long) getProgress() * duration / MAX));
        }
    }
}
