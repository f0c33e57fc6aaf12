/*
 * Binds the activity's list, empty view and back button by id, from either a given root view or
 * the window's decor view, and nulls all three on unbind.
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

public class MyFansActivity_ViewBinding implements Unbinder {
  private MyFansActivity target;

  @UiThread
  public MyFansActivity_ViewBinding(MyFansActivity target) {
    // The decor view spans the whole window, so this form finds the views only after
    // setContentView has inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyFansActivity_ViewBinding(MyFansActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_my_fans, "field 'mRecyclerView'", PtrRefreshRecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", EmptyLoadingView.class);
    target.mPansBack = Utils.findRequiredViewAsType(source, R.id.iv_fans_back, "field 'mPansBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFansActivity target = this.target;
    // Unbinding twice throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mPansBack = null;
  }
}
