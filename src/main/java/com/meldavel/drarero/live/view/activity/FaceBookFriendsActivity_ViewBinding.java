/*
 * Assigns FaceBookFriendsActivity's four view fields from its window and clears them again. The
 * one-argument constructor searches from the window's decor view, so the content view must already
 * be set. Each lookup throws IllegalStateException if the id is missing or the view has another
 * type.
 */
package com.meldavel.drarero.live.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.widget.EmptyLoadingView;

import tv.miroro.zues.widget.adapterview.recyclerview.view.PtrRefreshRecyclerView;

public class FaceBookFriendsActivity_ViewBinding implements Unbinder {
  private FaceBookFriendsActivity target;

  @UiThread
  public FaceBookFriendsActivity_ViewBinding(FaceBookFriendsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FaceBookFriendsActivity_ViewBinding(FaceBookFriendsActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.ptr_facebook_friends, "field 'mRecyclerView'", PtrRefreshRecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyLoadingView.class);
    target.mFacebookInvite = Utils.findRequiredViewAsType(source, R.id.tv_facebook_invite, "field 'mFacebookInvite'", ImageView.class);
    target.mBack = Utils.findRequiredViewAsType(source, R.id.iv_facebook_back, "field 'mBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceBookFriendsActivity target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so the activity must not touch them again.
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mFacebookInvite = null;
    target.mBack = null;
  }
}
