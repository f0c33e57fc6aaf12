/*
 * Wires the five views of the recommendation flag row into RecommendFlagViewHolder and clears them
 * on unbind: the refresh button and its icon, two dividers and the horizontal room list. Missing
 * or mistyped views make the constructor throw, naming the field. Once unbind has run the binder
 * holds no target, so a second unbind throws.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class GameFollowMainAdapter$RecommendFlagViewHolder_ViewBinding implements Unbinder {
  private GameFollowMainAdapter.RecommendFlagViewHolder target;

  @UiThread
  public GameFollowMainAdapter$RecommendFlagViewHolder_ViewBinding(
      GameFollowMainAdapter.RecommendFlagViewHolder target, View source) {
    this.target = target;

    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.follow_ll_change, "field 'mRefresh'", LinearLayout.class);
    target.mRefreshIcon = Utils.findRequiredViewAsType(source, R.id.follow_iv_change, "field 'mRefreshIcon'", ImageView.class);
    target.line = Utils.findRequiredView(source, R.id.recommend_line, "field 'line'");
    // This is the same list view whose layout manager and adapter onCreateViewHolder sets up
    // before the holder is built.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recommend_rl_land, "field 'recyclerView'", RecyclerView.class);
    target.bottomLine = Utils.findRequiredView(source, R.id.recommend_bottom_line, "field 'bottomLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFollowMainAdapter.RecommendFlagViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRefresh = null;
    target.mRefreshIcon = null;
    target.line = null;
    target.recyclerView = null;
    target.bottomLine = null;
  }
}
