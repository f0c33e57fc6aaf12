/*
 * Binds the CheckBox with id cb_item to a PricacyVieHolder's mIvCheck field and clears it again on
 * unbind. If the view is missing or has the wrong type, the constructor throws.
 */
package com.meldavel.drarero.live.player;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

public class VideoPlayer_EmbeddedScreen$DanmuPopupListAdapter$PricacyVieHolder_ViewBinding implements Unbinder {
  private VideoPlayer_EmbeddedScreen.DanmuPopupListAdapter.PricacyVieHolder holder;

  @UiThread
  public VideoPlayer_EmbeddedScreen$DanmuPopupListAdapter$PricacyVieHolder_ViewBinding(
      VideoPlayer_EmbeddedScreen.DanmuPopupListAdapter.PricacyVieHolder holder, View view) {
    this.holder = holder;
    holder.mIvCheck = Utils.findRequiredViewAsType(view, R.id.cb_item, "field 'mIvCheck'", CheckBox.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // A second unbind finds the holder already cleared and throws IllegalStateException.
    VideoPlayer_EmbeddedScreen.DanmuPopupListAdapter.PricacyVieHolder holder = this.holder;
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The holder reference is dropped before its field is cleared, so the binding can be undone
    // only once.
    this.holder = null;

    holder.mIvCheck = null;
  }
}
