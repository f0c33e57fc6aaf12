/*
 * Holds a short hot timeline entry for serialization.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class SimpleHotTimeLine implements Serializable {
    public String type = "";
    public String targetKey = "";
    public String icon = "";

    private static final long serialVersionUID = 3506165087333170046L;

    /**
     * These four strings start null, while type, targetKey and icon above start as "".
     */
    public String timelineId;
    public String title;
    public String cover;
    public String url;
}
