/*
 * Looks up the three views of one share grid item in the inflated item view and stores them in the
 * holder's fields; Utils.findRequiredViewAsType fails if a view is missing or has the wrong type.
 * unbind clears those fields and the stored holder, and a second call throws
 * IllegalStateException.
 */
package com.meldavel.drarero.live.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class Activity_DesktopShare$ShareAdapter$SharesViewHolder_ViewBinding implements Unbinder {
  private Activity_DesktopShare.ShareAdapter.SharesViewHolder target;

  @UiThread
  public Activity_DesktopShare$ShareAdapter$SharesViewHolder_ViewBinding(Activity_DesktopShare.ShareAdapter.SharesViewHolder target,
      View source) {
    this.target = target;

    target.rl_share = Utils.findRequiredViewAsType(source, R.id.rl_share, "field 'rl_share'", RelativeLayout.class);
    // The label field is filled from the tv_share_type id, the same id the holder's @BindView
    // names.
    target.tv_share_desc = Utils.findRequiredViewAsType(source, R.id.tv_share_type, "field 'tv_share_desc'", TextView.class);
    target.mIvShareIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvShareIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_DesktopShare.ShareAdapter.SharesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_share = null;
    target.tv_share_desc = null;
    target.mIvShareIcon = null;
  }
}
