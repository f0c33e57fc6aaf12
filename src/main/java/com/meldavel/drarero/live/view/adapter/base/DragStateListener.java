/*
 * Lets a view holder hear when ItemDragCallback picks it up and releases it.
 */
package com.meldavel.drarero.live.view.adapter.base;

public interface DragStateListener {
  void onItemSelected();

  void onItemCleared();
}
