/*
 * Base RecyclerView adapter for lists whose rows can be reordered by dragging. It inflates one
 * layout per row into a DragViewHolder, wires click, long-click and drag-start listeners, and
 * leaves filling each row to subclasses through bindItem. In DRAG_MODE a touch on a row's rl_item
 * view calls OnStartDragListener.onStartDrag. When a drag moves a row, ItemDragCallback calls
 * onItemMove, which swaps the two entries in the item list and notifies the RecyclerView. The list
 * passed in is kept by reference and reordered in place, so callers see the new order in their own
 * list.
 */
package com.meldavel.drarero.live.view.adapter.base;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.drarero.live.R;

import java.util.Collections;
import java.util.List;

import tv.miroro.zues.widget.adapterview.PositionClickListener;
import tv.miroro.zues.widget.adapterview.PositionLongClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public abstract class DragAdapter<T> extends RecyclerView.Adapter implements ItemTouchListener {
  public final static int NORMAL_MODE = 0;
  public final static int DRAG_MODE = 1;
  /**
   * Either NORMAL_MODE or DRAG_MODE. It is read on each touch, so a change applies to rows already
   * bound without rebinding them.
   */
  protected int mode;

  private @LayoutRes
  int layoutId;
  private PositionClickListener itemClickListener;
  private OnStartDragListener dragListener;
  private PositionLongClickListener longClickListener;
  /**
   * May be null, in which case the list shows no rows. setItems replaces it without any notify
   * call.
   */
  private List<T> items;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Every holder comes from createHolder, so this cast holds unless a subclass overrides
    // createHolder with another holder type.
    bindHolder((DragViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }


  /**
   * This constructor leaves the long-click listener null, so long presses on rows reach no
   * listener.
   */
  public DragAdapter(OnStartDragListener dragListener, List<T> items, @LayoutRes int layoutId,
                     PositionClickListener itemClickListener) {
    this.items = items;
    this.layoutId = layoutId;
    this.itemClickListener = itemClickListener;
    this.dragListener = dragListener;
  }

  public DragAdapter(OnStartDragListener dragListener, List<T> items, @LayoutRes int layoutId,
                     PositionClickListener itemClickListener, PositionLongClickListener longClickListener) {
    this.items = items;
    this.layoutId = layoutId;
    this.itemClickListener = itemClickListener;
    this.longClickListener = longClickListener;
    this.dragListener = dragListener;
  }

  public void setItems(List<T> items) {
    this.items = items;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /**
   * Subclasses fill one row for one item here. The drag listener is passed along so a subclass may
   * also start drags from its own views.
   */
  public abstract void bindItem(DragViewHolder holder, T item, OnStartDragListener startDragListener);

  /**
   * Inflates layoutId without attaching it to the parent, because RecyclerView attaches the row
   * itself. It then hands the adapter's three listeners to the new holder.
   */
  public DragViewHolder createHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    return new DragViewHolder(itemView, itemClickListener, longClickListener, dragListener);
  }

  /**
   * The layout must contain a view with id rl_item, since its touch listener is set without a null
   * check. The listener is replaced on every bind and captures this holder. Returning false leaves
   * the touch unconsumed, so clicks and long clicks on the row still fire.
   */
  public void bindHolder(final DragViewHolder holder, int position) {
    holder.findView(R.id.rl_item).setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (dragListener != null && mode == DRAG_MODE) {
          dragListener.onStartDrag(holder);
        }
        return false;
      }
    });
    bindItem(holder, items.get(position), dragListener);
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  /**
   * Out-of-range positions return false with no change, including RecyclerView.NO_POSITION (-1).
   * The two entries are swapped, not shifted: for example, [A,B,C] moved from 0 to 2 becomes
   * [C,B,A].
   */
  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    if (fromPosition < 0 || fromPosition >= items.size()) {
      return false;
    }
    if (toPosition < 0 || toPosition >= items.size()) {
      return false;
    }
    Collections.swap(items, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  /**
   * Does nothing in this class, so a swiped row's data stays in the list.
   */
  @Override
  public void onItemSwiped(int position) {

  }

  /**
   * Row holder that reports clicks and long clicks by layout position. It caches child views by id
   * and offers chainable setters for filling a row.
   */
  public static class DragViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener,
          DragStateListener {
    private PositionClickListener clickListener;
    private PositionLongClickListener longClickListener;
    private OnStartDragListener dragListener;
    /**
     * Maps a view id to its child view. findView fills it lazily.
     */
    private SparseArray<View> views;

    public DragViewHolder(View itemView, PositionClickListener itemClickListener,
                          PositionLongClickListener longClickListener,
                          OnStartDragListener dragListener) {
      super(itemView);
      this.clickListener = itemClickListener;
      this.longClickListener = longClickListener;
      this.dragListener = dragListener;
      views = new SparseArray<>();
      // Taps on the whole row go to onClick. setClickListeners and setLongClickListeners send
      // child views to the same handlers.
      itemView.setOnClickListener(this);
      itemView.setOnLongClickListener(this);
    }


    @Override
    public void onClick(View v) {
      if (clickListener != null) {
        // The layout position is the one the user saw when tapping. It can differ from the adapter
        // position while adapter updates are still pending.
        clickListener.onPositionClick(v, getLayoutPosition());
      }
    }

    @Override
    public boolean onLongClick(View v) {
      if (longClickListener != null) {
        longClickListener.onItemLongClick(v, getLayoutPosition());
      }
      // Returns false, so the long press is not reported as consumed even when a listener ran.
      return false;
    }


    /**
     * Searches the view tree once per id and caches the result. The cast is unchecked, so a wrong
     * target type fails with ClassCastException at the caller's assignment. A null lookup is
     * stored too, but SparseArray.get returns null for it, so the tree is searched again on the
     * next call.
     */
    public <V extends View> V findView(int resId) {
      View view = views.get(resId);
      if (view == null) {
        view = itemView.findViewById(resId);
        views.put(resId, view);
      }
      return (V) view;
    }

    public DragViewHolder setText(int resId, CharSequence text) {
      TextView textView = findView(resId);
      textView.setText(text);
      return this;
    }

    public DragViewHolder setTextRes(int resId, @StringRes int textResId) {
      TextView textView = findView(resId);
      textView.setText(textResId);
      return this;
    }

    public DragViewHolder setImageRes(int resId, @DrawableRes int drawableResId) {
      ImageView imageView = findView(resId);
      imageView.setImageResource(drawableResId);
      return this;
    }

    public DragViewHolder setBackgroundRes(int resId, @DrawableRes int drawableResId) {
      View view = findView(resId);
      view.setBackgroundResource(drawableResId);
      return this;
    }

    /**
     * The view with this id must be a FrescoThumbnailView. defaultResId is passed as the
     * placeholder while the url loads.
     */
    public DragViewHolder loadImage(int resId, String url, int defaultResId) {
      FrescoThumbnailView imageView = findView(resId);
      imageView.loadUrlWithPlaceholder(url, defaultResId);
      return this;
    }

    /**
     * Hidden views use GONE, so they take no space. The setting applies to every id given, and
     * passing no ids changes nothing.
     */
    public DragViewHolder setVisible(boolean visible, int... resId) {
      for (int id : resId) {
        View view = findView(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
      return this;
    }

    public DragViewHolder setClickListeners(int... resId) {
      for (int id : resId) {
        findView(id).setOnClickListener(this);
      }
      return this;
    }

    public DragViewHolder setChecked(int resId, boolean checked) {
      CheckBox checkBox = findView(resId);
      checkBox.setChecked(checked);
      return this;
    }

    /**
     * Each view is made long-clickable first, so it receives long presses even if the layout did
     * not enable them.
     */
    public DragViewHolder setLongClickListeners(int... resId) {
      for (int id : resId) {
        View view = findView(id);
        if (!view.isLongClickable()) {
          view.setLongClickable(true);
        }
        view.setOnLongClickListener(this);
      }
      return this;
    }

    /**
     * Empty hooks from DragStateListener. ItemDragCallback calls them when a drag or swipe picks
     * up this row and when the row is released.
     */
    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemCleared() {

    }
  }

}
