/*
 * Serializable holder for one anchor's profile: the constructor takes the user id, starts every
 * other string empty and sets level and score to zero.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;

public class AnchorInfo implements Serializable {
    public String nickname;
    public String userId;
    public String photoUrl;
    public String headerMark;
    public int level;
    public double score;

    public AnchorInfo(String id) {
        nickname = "";
        level = 0;
        score = 0;
        userId = id;
        photoUrl = "";
        headerMark = "";
    }
}
