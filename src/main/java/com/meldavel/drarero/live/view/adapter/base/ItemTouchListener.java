/*
 * Receives row moves and swipes from ItemDragCallback as adapter positions.
 */
package com.meldavel.drarero.live.view.adapter.base;

public interface ItemTouchListener {
  boolean onItemMove(int fromPosition, int toPosition);

  void onItemSwiped(int position);
}
