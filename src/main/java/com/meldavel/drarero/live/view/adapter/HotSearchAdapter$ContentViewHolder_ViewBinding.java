/*
 * Connects the four view fields of a hot-search word row to the views inside its inflated layout,
 * and disconnects them again. The constructor fills each field by looking up its id in source;
 * unbind nulls the fields so the holder stops referencing those views.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class HotSearchAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  private HotSearchAdapter.ContentViewHolder target;

  @UiThread
  public HotSearchAdapter$ContentViewHolder_ViewBinding(HotSearchAdapter.ContentViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a TextView; the quoted field name goes into
    // that error message.
    target.mHotWords = Utils.findRequiredViewAsType(source, R.id.search_tv_hotword, "field 'mHotWords'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.view_line, "field 'mDivider'");
    target.mWordMark = Utils.findRequiredViewAsType(source, R.id.search_iv_word_mark, "field 'mWordMark'", FrescoThumbnailView.class);
    target.mWordChange = Utils.findRequiredViewAsType(source, R.id.search_iv_word_change, "field 'mWordChange'", FrescoThumbnailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HotSearchAdapter.ContentViewHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHotWords = null;
    target.mDivider = null;
    target.mWordMark = null;
    target.mWordChange = null;
  }
}
