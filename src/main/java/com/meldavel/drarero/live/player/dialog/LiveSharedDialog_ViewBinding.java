/*
 * Generated binder that finds the share sheet's cancel row in the inflated view, stores it in
 * mCancelLayout, and clears it again on unbind.
 */
package com.meldavel.drarero.live.player.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class LiveSharedDialog_ViewBinding implements Unbinder {
  private LiveSharedDialog target;

  @UiThread
  public LiveSharedDialog_ViewBinding(LiveSharedDialog target, View source) {
    this.target = target;

    // Throws with the field name if rl_share_cancel is absent or is not a RelativeLayout.
    target.mCancelLayout = Utils.findRequiredViewAsType(source, R.id.rl_share_cancel, "field 'mCancelLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveSharedDialog target = this.target;
    // Unbinding twice throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelLayout = null;
  }
}
