/*
 * Holds what a share needs: cover, thumbnail, title, content, url, source id, platform ids and
 * target fields; every string starts as "" and the platform list starts empty.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareInfo implements Serializable {
    private static final long serialVersionUID = -9174042738981355749L;

    public String cover = "";
    public String thumbnail = "";
    public String title = "";
    public String content = "";
    public String url = "";
    public int sourceId = 0;
    public ArrayList<Integer> showPlatform = new ArrayList<>();
    /**
     * needShowIM starts true, so it stays on unless a caller sets it false.
     */
    public boolean needShowIM = true;

    public String targetKey = "";
    public String shareType = "";


    /**
     * Prints every field under m-prefixed labels; showPlatform prints through ArrayList.toString,
     * e.g. [1, 3], and a new object shows mSourceId=0 and mNeedShowIM=true.
     */
    @Override
    public String toString() {
        return "ShareInfo{" +
                "mCover='" + cover + '\'' +
                ", mThumbnail='" + thumbnail + '\'' +
                ", mTitle='" + title + '\'' +
                ", mContent='" + content + '\'' +
                ", mUrl='" + url + '\'' +
                ", mSourceId=" + sourceId +
                ", mShowPlatform=" + showPlatform +
                ", mNeedShowIM=" + needShowIM +
                ", mTargetKey='" + targetKey + '\'' +
                ", mShareType='" + shareType + '\'' +
                '}';
    }
}
