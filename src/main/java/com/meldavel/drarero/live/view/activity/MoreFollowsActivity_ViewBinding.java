/*
 * Connects the activity's list, empty view and back-button fields to views in its layout, and
 * releases them again. The one-argument constructor searches the window's decor view, so it works
 * only after the content view is set. unbind can succeed only once and throws on a second call.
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

public class MoreFollowsActivity_ViewBinding implements Unbinder {
  private MoreFollowsActivity target;

  @UiThread
  public MoreFollowsActivity_ViewBinding(MoreFollowsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MoreFollowsActivity_ViewBinding(MoreFollowsActivity target, View source) {
    this.target = target;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_my_follows, "field 'mRecyclerView'", PtrRefreshRecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyLoadingView.class);
    target.mPansBack = Utils.findRequiredViewAsType(source, R.id.iv_follow_back, "field 'mPansBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFollowsActivity target = this.target;
    // The target reference also serves as the guard that lets unbind run only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mPansBack = null;
  }
}
