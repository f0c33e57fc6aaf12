/*
 * Binds the single invite container of the Facebook invite row into
 * FacebookInviteViewHolder.mInviteLayout and clears it again on unbind. A missing or wrongly typed
 * view makes the lookup throw, naming the field. A second unbind throws because the target is
 * already null.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class GameFollowMainAdapter$FacebookInviteViewHolder_ViewBinding implements Unbinder {
  private GameFollowMainAdapter.FacebookInviteViewHolder target;

  @UiThread
  public GameFollowMainAdapter$FacebookInviteViewHolder_ViewBinding(
      GameFollowMainAdapter.FacebookInviteViewHolder target, View source) {
    this.target = target;

    target.mInviteLayout = Utils.findRequiredViewAsType(source, R.id.follow_ll_invite, "field 'mInviteLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFollowMainAdapter.FacebookInviteViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInviteLayout = null;
  }
}
