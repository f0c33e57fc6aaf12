/*
 * Binds and clears the quality label of one resolution row: the constructor finds the TextView
 * with id live_rb_quality in the row view and stores it in the holder's mLiveQuality. unbind drops
 * its own reference first, so a second unbind throws IllegalStateException, and then nulls the
 * holder's field.
 */
package com.meldavel.drarero.live.player.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class LiveSettingDialog$ResolutionPowerAdapter$ResolutionPowerViewHolder_ViewBinding implements Unbinder {
  private LiveSettingDialog.ResolutionPowerAdapter.ResolutionPowerViewHolder target;

  @UiThread
  public LiveSettingDialog$ResolutionPowerAdapter$ResolutionPowerViewHolder_ViewBinding(
      LiveSettingDialog.ResolutionPowerAdapter.ResolutionPowerViewHolder target, View source) {
    this.target = target;

    // If the row layout lacks this id, or the view is not a TextView, binding fails with a message
    // naming mLiveQuality.
    target.mLiveQuality = Utils.findRequiredViewAsType(source, R.id.live_rb_quality, "field 'mLiveQuality'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveSettingDialog.ResolutionPowerAdapter.ResolutionPowerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLiveQuality = null;
  }
}
