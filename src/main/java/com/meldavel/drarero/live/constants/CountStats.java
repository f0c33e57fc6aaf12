/*
 * Plain holder of counters and profile text for one entry; every number starts at 0 and every
 * string at "", so no field is null on a new object.
 */
package com.meldavel.drarero.live.constants;

public class CountStats {
    public long viewCount = 0;
    public long likeCount = 0;
    public long shareCount = 0;
    public int rank = 0;
    public String name = "";
    public String icon = "";
    public long count = 0;
    public long total = 0;
    public int level = 0;
    public String nickname = "";
    public String location = "";

}
