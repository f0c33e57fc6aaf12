/*
 * Serializable panel with a type, titles, a header ListItem and child items. The constructor makes
 * header and items non-null, and toHeader builds a trimmed, header-only copy.
 */
package com.meldavel.drarero.live.constants;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 数据结构封装Item
 */
public class PannelItem implements Serializable {
    public String icon = "";


    private static final long serialVersionUID = -3916821598956568413L;
    public String type; //展示风格
    public String title;
    public String subtitle;
    public String headerTitle;
    public ListItem header;
    //子项
    public ArrayList<ListItem> items;

    public PannelItem() {
        headerTitle = "";
        header = new ListItem();
        items = new ArrayList<>();
    }

    /**
     * The copy has type HEADER, the same headerTitle and title, and a fresh header carrying only
     * type and targetKey. Its items stay empty, and subtitle is not copied. If this header is
     * null, the copy keeps the empty ListItem its constructor made.
     */
    public PannelItem toHeader() {
        PannelItem result = new PannelItem();
        result.type = "HEADER";
        result.headerTitle = this.headerTitle;
        result.title = this.title;
        if (this.header != null) {
            ListItem item = new ListItem();
            item.type = this.header.type;
            item.targetKey = this.header.targetKey;
            result.header = item;
        }
        return result;
    }
}
