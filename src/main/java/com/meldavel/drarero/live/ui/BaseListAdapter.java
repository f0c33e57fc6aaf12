/*
 * Gives ListView adapters a base whose row count is set from outside through setCount instead of
 * coming from a data list, leaving only getView to subclasses. Items and ids are just the
 * position: getItem(3) returns Integer 3 and getItemId(3) returns 3.
 */
package com.meldavel.drarero.live.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter extends BaseAdapter {
    protected String title;
    protected String subtitle;
    protected String caption;
    protected boolean enabled = true;
    protected int count = 0;
    protected Context context = null;
    protected LayoutInflater inflater;


    public BaseListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * 设置 Enabled
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override public int getCount() {
        return count;
    }

    /**
     * Changes nothing on screen by itself; the list reads the new value only when it next calls
     * getCount, such as after notifyDataSetChanged.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Object getItem(int paramInt) {
        return Integer.valueOf(paramInt);
    }

    /**
     * Does nothing here; a subclass that keeps a list overrides it and keeps count in step.
     */
    public void setData(ArrayList list){
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
