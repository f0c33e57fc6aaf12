/*
 * Holds one section's title, subtitle, icon, sort value, description and list items behind getters
 * and setters. The strings start null, sort starts at 0 and items starts as an empty list.
 */
package com.meldavel.drarero.live.constants;

import java.util.ArrayList;
import java.util.List;

public class SectionItem {


    private String title;
    private String subtitle;
    private String icon;
    private int sort;
    private String desc;
    private List<ListItem> items = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the stored list itself, so adding to the result changes this section.
     */
    public List<ListItem> getItems() {
        return items;
    }

    /**
     * Replaces the list reference as given; passing null makes getItems() return null.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
    }
}
