/*
 * Serializable preview data: duration, watermark state and size.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class VideoPreInfo implements Serializable {
    public int videoDuration;
    public int watermarkState;

    public int width = 0;
    public int height = 0;


    /**
     * Sets width and height to 0, the same values their initializers give, so a new object reports
     * 0 by 0 until assigned.
     */
    public VideoPreInfo(){
        this.width = 0;
        this.height = 0;

    }
}
