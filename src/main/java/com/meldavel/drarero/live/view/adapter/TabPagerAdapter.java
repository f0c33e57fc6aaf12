/*
 * Base for pager adapters whose pages follow a list of GameTabItem tabs: the page count is the tab
 * count, and each page title is its tab's title. Subclasses supply the fragments through
 * FragmentStatePagerAdapter's getItem and can use the items, title, subtitle, showAll flag and
 * scroll listener stored here.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meldavel.drarero.live.constants.GameTabItem;

import java.util.ArrayList;

import tv.miroro.zues.utils.StringUtils;
import tv.miroro.zues.widget.adapterview.ToolbarScrollListener;

public abstract class TabPagerAdapter<T> extends FragmentStatePagerAdapter {

    protected ArrayList<GameTabItem> tabs = new ArrayList<>();
    protected ArrayList<T> items;
    protected String title;
    protected String subtitle;
    protected boolean showAll;
    protected ToolbarScrollListener adapterListener;

    public TabPagerAdapter(FragmentManager fm, ArrayList<GameTabItem> tabs, ArrayList<T> items,
        String title, String subTitle, boolean showAll, ToolbarScrollListener adapterListener) {
        super(fm);
        // Tabs are copied into the adapter's own list, while items is kept by reference. A null or
        // empty tabs argument leaves zero pages.
        if (!StringUtils.isEmpty(tabs)) {
            this.tabs.addAll(tabs);
        }
        this.items = items;
        this.title = title;
        this.subtitle = subTitle;
        this.showAll = showAll;
        this.adapterListener = adapterListener;
    }

    public void setTabs(ArrayList<GameTabItem> tabs) {
        // An empty or null list is ignored and the current tabs remain. This method only changes
        // the list and sends no notify itself.
        if (!StringUtils.isEmpty(tabs)) {
            this.tabs.clear();
            this.tabs.addAll(tabs);
        }
    }

    @Override
    public int getCount() {
        return StringUtils.isEmpty(tabs) ? 0 : tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions return null instead of throwing; with three tabs, both position 3
        // and position -1 give null.
        if (position >= 0 && tabs != null  && position < tabs.size()) {
            return tabs.get(position).title;
        }
        return null;
    }
}
