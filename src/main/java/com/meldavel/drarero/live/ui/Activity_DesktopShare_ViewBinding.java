/*
 * Binds the activity's cancel area, found by rl_share_cancel, to mCancelLayout. The one-argument
 * constructor searches the window's decor view. unbind clears the field once and throws
 * IllegalStateException if called again.
 */
package com.meldavel.drarero.live.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class Activity_DesktopShare_ViewBinding implements Unbinder {
  private Activity_DesktopShare target;

  @UiThread
  public Activity_DesktopShare_ViewBinding(Activity_DesktopShare target) {
    // Searching from the decor view needs the content view in place, which onCreate sets before
    // calling ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Activity_DesktopShare_ViewBinding(Activity_DesktopShare target, View source) {
    this.target = target;

    target.mCancelLayout = Utils.findRequiredViewAsType(source, R.id.rl_share_cancel, "field 'mCancelLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Activity_DesktopShare target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelLayout = null;
  }
}
