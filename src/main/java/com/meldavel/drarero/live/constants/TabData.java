/*
 * Groups a subtitle, game tab items, topics and a next cursor; the lists start empty and the
 * strings as "".
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;
import java.util.List;

public class TabData {
    public String subTitle = "";

    public List<GameTabItem> gameTabs = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public String nextCursor = "";

}
