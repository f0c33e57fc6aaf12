/*
 * Wires the views of a content row into a ContentViewHolder: the constructor finds each required
 * view by id under the source view and stores it in the matching holder field, failing if one is
 * absent or of another type, and unbind later drops those references. The two calls must run in
 * that order, and unbind may run only once per binding.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class HomeMineVideoAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  private HomeMineVideoAdapter.ContentViewHolder target;

  @UiThread
  public HomeMineVideoAdapter$ContentViewHolder_ViewBinding(HomeMineVideoAdapter.ContentViewHolder target,
      View source) {
    this.target = target;

    target.mCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mCover'", FrescoThumbnailView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mNickname = Utils.findRequiredViewAsType(source, R.id.search_tv_nickname, "field 'mNickname'", TextView.class);
    target.mRoomCount = Utils.findRequiredViewAsType(source, R.id.tv_room_count, "field 'mRoomCount'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'layout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeMineVideoAdapter.ContentViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the views, so the holder no longer keeps the inflated layout
    // reachable.
    target.mCover = null;
    target.mTitle = null;
    target.mNickname = null;
    target.mRoomCount = null;
    target.layout = null;
  }
}
