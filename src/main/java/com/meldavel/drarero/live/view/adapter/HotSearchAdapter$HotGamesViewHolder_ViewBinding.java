/*
 * Attaches the hot-games holder's horizontal list field to its RecyclerView in the row layout, and
 * clears it on unbind.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class HotSearchAdapter$HotGamesViewHolder_ViewBinding implements Unbinder {
  private HotSearchAdapter.HotGamesViewHolder target;

  @UiThread
  public HotSearchAdapter$HotGamesViewHolder_ViewBinding(HotSearchAdapter.HotGamesViewHolder target,
      View source) {
    this.target = target;

    // The same view is also looked up by this id when the row is created and given its layout
    // manager and adapter, so both references point to one RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.search_rv_hot_games, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotSearchAdapter.HotGamesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
