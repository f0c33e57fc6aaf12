/*
 * Fills the four header views of HeaderViewHolder by resource id and releases them on unbind: the
 * more-friends block, the horizontal friends list, its label and the tip banner. Each required
 * lookup throws when the id is absent or the view has another type. The target reference is
 * dropped before the fields are cleared, so a repeated unbind fails the null check.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.widget.TipView;

public class GameFollowMainAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private GameFollowMainAdapter.HeaderViewHolder target;

  @UiThread
  public GameFollowMainAdapter$HeaderViewHolder_ViewBinding(
      GameFollowMainAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.mMoreFollowLayout = Utils.findRequiredViewAsType(source, R.id.follow_ll_more_friends, "field 'mMoreFollowLayout'", LinearLayout.class);
    // The adapter later reads this list's adapter back, so it must be the same RecyclerView that
    // createHeaderViewHolder configured under this id.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_follow_header, "field 'recyclerView'", RecyclerView.class);
    target.mMoreFriend = Utils.findRequiredViewAsType(source, R.id.tv_follow_more, "field 'mMoreFriend'", TextView.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.rl_recommand, "field 'tipView'", TipView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFollowMainAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMoreFollowLayout = null;
    target.recyclerView = null;
    target.mMoreFriend = null;
    target.tipView = null;
  }
}
