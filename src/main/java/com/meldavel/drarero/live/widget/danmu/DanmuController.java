package com.meldavel.drarero.live.widget.danmu;

/**
 * 控制一个弹幕层的开关
 */
public class DanmuController {

    private Danmu danmu;

    public DanmuController(Danmu danmu) {
        this.danmu = danmu;
    }

    /**
     * 停止并清空弹幕
     */
    public void stop() {
        if (danmu != null) {
            danmu.release();
        }
    }

    /**
     * 弹幕层的使用方 (播放页)
     */
    public interface DanmuListener {
    }
}
