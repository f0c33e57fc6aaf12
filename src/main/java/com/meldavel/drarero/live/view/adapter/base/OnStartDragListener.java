/*
 * DragAdapter calls this to start dragging a row touched in DRAG_MODE.
 */
package com.meldavel.drarero.live.view.adapter.base;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
  void onStartDrag(RecyclerView.ViewHolder holder);
}
