/*
 * Serializable image record: the constructor sets url, avatarId and avatarUrl to empty strings,
 * while id and uid stay null until assigned.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    public String id;
    public String uid;


    private static final long serialVersionUID = 342260264462975958L;

    public ImageInfo() {
        url = "";
        avatarId = "";
        avatarUrl = "";
    }
    public String url;
    public String avatarId;
    public String avatarUrl;

}
