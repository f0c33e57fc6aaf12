/*
 * Shared state for tabbed screens bound to a BaseTabFragment: tabs, pages of type T, list items,
 * paging cursors in both directions, current tab and index, keyword, sort order and zone.
 * Subclasses implement load and work on these public fields.
 */
package com.meldavel.drarero.live.presenter.base;

import com.meldavel.drarero.live.constants.GameTabItem;
import com.meldavel.drarero.live.constants.GameZoneItem;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.view.base.BaseTabFragment;

import java.util.ArrayList;

public abstract class BaseTabPresenter <T> extends BasePresenter<BaseTabFragment>{

    public ArrayList<GameTabItem> tabs = new ArrayList<>();
    public ArrayList<T> pages = new ArrayList<>();
    public ArrayList<ListItem> listItems = new ArrayList<>();
    public String prevCursor = "";
    public String nextCursor = "";
    public GameTabItem currentTab;
    public int tabIndex;
    public boolean hasSelection;
    public boolean loading;
    public String keyword ="";
    public String sortOrder = "";
    public GameZoneItem zone;

    public abstract void load();
}
