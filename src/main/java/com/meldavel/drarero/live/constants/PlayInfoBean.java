/*
 * Getter and setter bean for one playable stream variant: URL, bitrate, format, label, width and a
 * selected flag. Only selected has an explicit starting value (false). The strings start null, and
 * bitrate and width start at 0.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class PlayInfoBean implements Serializable {
    private String url;
    private int bitrate;
    private String format;
    private String label;
    /**
     * The flag is only stored. Nothing here keeps it unique across a list of variants.
     */
    private boolean selected = false;
    private int width;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
