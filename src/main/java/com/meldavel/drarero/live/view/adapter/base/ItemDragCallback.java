/*
 * ItemTouchHelper callback that lets rows be dragged after a long press and swiped aside. Each
 * move and swipe is forwarded to an ItemTouchListener, such as DragAdapter, by adapter position.
 * Grids allow drags in four directions and no swipes; other layouts allow vertical drags and
 * horizontal swipes. During a swipe the row fades as it slides, and its opacity is restored when
 * ItemTouchHelper clears the view.
 */
package com.meldavel.drarero.live.view.adapter.base;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemDragCallback extends ItemTouchHelper.Callback {
  public static final float ALPHA_DRAGGING = 1.0f;
  private final ItemTouchListener listener;


  public ItemDragCallback(ItemTouchListener listener) {
    this.listener = listener;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // GridLayoutManager is tested first because it extends LinearLayoutManager. Swipe flags of 0
    // turn swiping off for grids, even though isItemViewSwipeEnabled returns true.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      final int dragFlags = ItemTouchHelper.UP
              | ItemTouchHelper.DOWN
              | ItemTouchHelper.LEFT
              | ItemTouchHelper.RIGHT;
      final int swipeFlags = 0;
      return makeMovementFlags(dragFlags, swipeFlags);
    } else {
      final int dragFlags = ItemTouchHelper.UP
              | ItemTouchHelper.DOWN;
      final int swipeFlags = ItemTouchHelper.START
              | ItemTouchHelper.END;
      return makeMovementFlags(dragFlags, swipeFlags);
    }
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return true;
  }

  @Override
  public boolean isItemViewSwipeEnabled() {
    return true;
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
    // Refusing here keeps rows of different view types from trading places.
    if (source.getItemViewType() != target.getItemViewType()) {
      return false;
    }
    listener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, final int direction) {
    listener.onItemSwiped(viewHolder.getAdapterPosition());
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Opacity falls linearly with the swipe distance. With a width of 400 px and dX of -100,
      // alpha is 1 - 100/400 = 0.75, and it reaches 0 at a full width. The translation is set here
      // because super is not called for swipes.
      float alpha = ALPHA_DRAGGING - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
      viewHolder.itemView.setAlpha(alpha);
      viewHolder.itemView.setTranslationX(dX);
    } else {
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
  }

  @Override
  public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
    // ItemTouchHelper reports IDLE on release with a possibly null holder, so only non-idle states
    // notify the holder. The release itself is handled in clearView.
    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
      if (viewHolder instanceof DragStateListener) {
        ((DragStateListener) viewHolder).onItemSelected();
      }
    }
    super.onSelectedChanged(viewHolder, actionState);
  }

  @Override
  public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    super.clearView(recyclerView, viewHolder);
    // Restores full opacity after a swipe, so a view that returns to the list or is reused does
    // not stay faded.
    viewHolder.itemView.setAlpha(ALPHA_DRAGGING);
    if (viewHolder instanceof DragStateListener) {
      ((DragStateListener) viewHolder).onItemCleared();
    }
  }
}
