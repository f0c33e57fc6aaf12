/*
 * Binds the dialog's five views from the inflated panel to its public fields and clears them again
 * later. The constructor looks up each id and checks its type, failing with a message naming the
 * field if a view is missing or of the wrong type. unbind nulls its own target first, so a second
 * call throws IllegalStateException. It then nulls every field, so the dialog stops holding the
 * views.
 */
package com.meldavel.drarero.live.player.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;
import tv.miroro.zues.widget.ToggleButton;

public class LiveSettingDialog_ViewBinding implements Unbinder {
  private LiveSettingDialog target;

  @UiThread
  public LiveSettingDialog_ViewBinding(LiveSettingDialog target, View source) {
    this.target = target;

    target.mRecordLayout = Utils.findRequiredViewAsType(source, R.id.rl_decode, "field 'mRecordLayout'", RelativeLayout.class);
    target.mToggleBtn = Utils.findRequiredViewAsType(source, R.id.btn_toggle, "field 'mToggleBtn'", ToggleButton.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.live_setting_ll_encode, "field 'mContainer'", LinearLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.live_rl_setting, "field 'mRecyclerView'", RecyclerView.class);
    target.tvname = Utils.findRequiredViewAsType(source, R.id.live_setting_tv_line_name, "field 'tvname'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveSettingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecordLayout = null;
    target.mToggleBtn = null;
    target.mContainer = null;
    target.mRecyclerView = null;
    target.tvname = null;
  }
}
