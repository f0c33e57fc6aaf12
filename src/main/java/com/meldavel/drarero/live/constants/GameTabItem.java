package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description 一级话题
 */
public class GameTabItem implements Serializable {


    private static final long serialVersionUID = -7901270319371371687L;

    //显示的策略
    public String description;
    //名称
    public String title;
    public String name;
    public String id;
    //分组名(推荐 热门)
    public String groupName;
    public boolean selected;
    public String icon;
    //二级话题
    public ArrayList<TabMeta> subTabs;

    public GameTabItem() {
        // On a new instance subTabs is null, so this creates an empty list. title is not set and
        // stays null.
        if (subTabs == null) {
            subTabs = new ArrayList<>();
        } else {
            subTabs.clear();
        }
        name = "";
        id = "";
        description = "";
        groupName = "";
        selected = false;
        icon = "";
    }

}
