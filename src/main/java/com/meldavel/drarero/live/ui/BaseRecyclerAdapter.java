/*
 * Gives RecyclerView adapters a base whose item count comes from setCount instead of from data.
 * Binding does nothing and onCreateViewHolder returns null, so a subclass overrides both before
 * the adapter is used.
 */
package com.meldavel.drarero.live.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * View-type constants for subclasses to return from getItemViewType; this class itself does
     * not use them.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    protected String title;
    protected String subtitle;
    protected String caption;
    protected int count = 0;
    protected Context context = null;
    protected LayoutInflater inflater;


    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public Object getItem(int paramInt) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }


}
