/*
 * Binds the more-friends label and the divider of the Facebook friends row into
 * MoreFbFriendViewHolder, and nulls both on unbind. A missing id makes the constructor throw, and
 * calling unbind twice throws.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class GameFollowMainAdapter$MoreFbFriendViewHolder_ViewBinding implements Unbinder {
  private GameFollowMainAdapter.MoreFbFriendViewHolder target;

  @UiThread
  public GameFollowMainAdapter$MoreFbFriendViewHolder_ViewBinding(
      GameFollowMainAdapter.MoreFbFriendViewHolder target, View source) {
    this.target = target;

    target.moreFbFriends = Utils.findRequiredViewAsType(source, R.id.follow_tv_facebook_more, "field 'moreFbFriends'", TextView.class);
    // The divider is fetched without a type check because the field is a plain View and only its
    // visibility is changed.
    target.line = Utils.findRequiredView(source, R.id.facebook_line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFollowMainAdapter.MoreFbFriendViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.moreFbFriends = null;
    target.line = null;
  }
}
