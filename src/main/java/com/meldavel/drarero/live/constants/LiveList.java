/*
 * Serializable page of live-list data: nav items, recommend, follow and live item lists, tabs,
 * panels, paging values and an optional game zone. Field initialisers and the constructor make
 * every list empty and leave gameZone null. release clears and nulls five of the lists and
 * gameZone but leaves navItems untouched, so callers must handle null lists after release.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * live list info
 */
public class LiveList implements Serializable {
    public String subTitle = "";
    public int navItemCount;
    public ArrayList<ListItem> navItems = new ArrayList<>();


    private static final long serialVersionUID = 2108797283671586401L;
    public ArrayList<ListItem> recommendList;
    public ArrayList<ListItem> followList;
    public ArrayList<ListItem> liveItems;
    public ArrayList<GameTabItem> tabs;
    public ArrayList<PannelItem> panels;

    public String nextCursor;
    public String version;
    public int pageCount;
    public String title;

    public GameZoneItem gameZone;

    public LiveList() {
        recommendList = new ArrayList<>();
        followList = new ArrayList<>();
        liveItems = new ArrayList<>();
        tabs = new ArrayList<>();
        panels = new ArrayList<>();
        gameZone = null;
        nextCursor = "";
        title = "";
    }

    public void release() {
        // Each list is cleared before it is dropped, so any other object still holding the same
        // list also sees it empty.
        if (tabs != null) {
            tabs.clear();
            tabs = null;
        }

        if (recommendList != null) {
            recommendList.clear();
            recommendList = null;
        }

        if (followList != null) {
            followList.clear();
            followList = null;
        }

        if (liveItems != null) {
            liveItems.clear();
            liveItems = null;
        }

        if (panels != null) {
            panels.clear();
            panels = null;
        }

        gameZone = null;
    }
}
