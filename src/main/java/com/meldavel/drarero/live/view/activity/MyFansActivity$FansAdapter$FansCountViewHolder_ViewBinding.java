/*
 * Looks up the tv_fans_counts TextView in the given source view and stores it in the holder's
 * mFansCount at construction time; unbind nulls that field and drops the held holder reference.
 */
package com.meldavel.drarero.live.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class MyFansActivity$FansAdapter$FansCountViewHolder_ViewBinding implements Unbinder {
  private MyFansActivity.FansAdapter.FansCountViewHolder target;

  @UiThread
  public MyFansActivity$FansAdapter$FansCountViewHolder_ViewBinding(
      MyFansActivity.FansAdapter.FansCountViewHolder target, View source) {
    this.target = target;

    target.mFansCount = Utils.findRequiredViewAsType(source, R.id.tv_fans_counts, "field 'mFansCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFansActivity.FansAdapter.FansCountViewHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFansCount = null;
  }
}
