/*
 * Connects the history header holder's delete icon and flow layout to views found by id in the
 * header layout, and releases both in unbind.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.FlowLayout;

public class HotSearchAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private HotSearchAdapter.HeaderViewHolder target;

  @UiThread
  public HotSearchAdapter$HeaderViewHolder_ViewBinding(HotSearchAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.mDeleteHistory = Utils.findRequiredViewAsType(source, R.id.iv_delete_history, "field 'mDeleteHistory'", ImageView.class);
    target.flowLayout = Utils.findRequiredViewAsType(source, R.id.flowlayout, "field 'flowLayout'", FlowLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotSearchAdapter.HeaderViewHolder target = this.target;
    // Calling unbind twice fails here, because the first call set target to null before it cleared
    // the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteHistory = null;
    target.flowLayout = null;
  }
}
