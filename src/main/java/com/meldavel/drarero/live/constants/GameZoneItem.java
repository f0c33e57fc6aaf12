package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;

public class GameZoneItem implements Serializable {

    private static final long serialVersionUID = -9036152340793492702L;
    public String name;
    public long subscriberCount; //关注数量
    public String gameName;
    public String cover;
    public String gameIcon;
    public String size;
    public String downloadUrl; //下载地址
    public String gameId; //游戏Id
    public String packageName;  //游戏包名
    public String link; //动作URL
    public String roomId;
    public String roomName;
    public String hostNickname;
    public ArrayList<PannelItem> panels;
    public ArrayList<ListItem> items;
    public String giftUrl;
    public String downloadType;

    /**
     * subscriberCount stays 0. All strings start empty and both lists start empty, so panels and items can
     * be iterated without null checks.
     */
    public GameZoneItem() {
        name = "";
        gameName = "";
        cover = "";
        gameIcon = "";
        size = "";
        downloadUrl = "";
        gameId = "";
        packageName = "";
        link = "";
        roomId = "";
        roomName = "";
        hostNickname = "";
        panels = new ArrayList<>();
        items = new ArrayList<>();
        giftUrl = "";
        downloadType = "";
    }
}
