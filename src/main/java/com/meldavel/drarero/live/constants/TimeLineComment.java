/*
 * Serializable comment with its author, text, id and time; author starts as a new SimpleUser, the
 * strings as "" and createTime at 0.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class TimeLineComment implements Serializable {
    private static final long serialVersionUID = -57829104276289714L;

    public SimpleUser author = new SimpleUser();
    public String content = "";
    public String commentId = "";
    public long createTime = 0;

}
