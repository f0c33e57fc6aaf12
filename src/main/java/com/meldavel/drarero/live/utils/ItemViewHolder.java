/*
 * Wraps a RecyclerView row view. Child lookups are cached by id, and row clicks are forwarded with
 * the row's layout position to a PositionClickListener, ignoring repeat clicks within 500 ms.
 */
package com.meldavel.drarero.live.utils;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import tv.miroro.zues.widget.adapterview.PositionClickListener;

public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final SparseArray<View> views;
    private PositionClickListener listener;
    private long lastClickTime = 0;

    public ItemViewHolder(View view) {
        super(view);
        view.setOnClickListener(this);
        views = new SparseArray<>();
    }

    public void setItemClickListener(PositionClickListener listener) {
        this.listener = listener;
    }

    /**
     * The first lookup of an id searches the item view and caches the result. The cast is
     * unchecked, so asking for the wrong type fails with ClassCastException where the result is
     * used.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        // Clicks 500 ms or less after the last accepted one are dropped. For example, clicks at 0
        // and 400 ms yield one callback, and a third at 600 ms yields another.
        if (currentTime - lastClickTime <= 500) {
            return;
        }
        lastClickTime = currentTime;
        if (listener != null) {
            listener.onPositionClick(view, getLayoutPosition());
        }
    }
}
