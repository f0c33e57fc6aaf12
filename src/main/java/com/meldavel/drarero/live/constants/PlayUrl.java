package com.meldavel.drarero.live.constants;

/**
 * One play address of a room or video: the address per definition, the one in use, the
 * stream's details for the QoS reports and the line name shown in the settings.
 */
public class PlayUrl {
    public String name = "";
    public String type = "";
    public String format = "";
    public String url = "";
    public String currentUrl = "";
    public String playUrl = "";
    public String sdUrl = "";
    public String hdUrl = "";
    public String shdUrl = "";
    public String uhdUrl = "";
    public String flvUrl = "";
    public String hlsUrl = "";
    public String rtmpUrl = "";
    public String h265Url = "";
    public String backupUrl = "";
    public String quaternaryUrl = "";
    public String streamUrl = "";
    public String streamName = "";
    public String roomId = "";
    public String sourceId = "";
    public String protocol = "";
    public String qosInfo = "";
    public int bitrate;
    public int frameRate;
}
