/*
 * Binds the seven views of one follow-list row to a MoreFollowViewHolder's fields, and clears them
 * again. The constructor finds each view by id inside the row's view and casts it to the field's
 * type. unbind nulls the same fields, and it can succeed only once, because a second call finds
 * the target already cleared and throws.
 */
package com.meldavel.drarero.live.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MoreFollowsActivity$FollowAdapter$MoreFollowViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder only until unbind, where setting it to null marks this binding as cleared.
   */
  private MoreFollowsActivity.FollowAdapter.MoreFollowViewHolder target;

  @UiThread
  public MoreFollowsActivity$FollowAdapter$MoreFollowViewHolder_ViewBinding(MoreFollowsActivity.FollowAdapter.MoreFollowViewHolder target,
      View source) {
    this.target = target;
    // Each required lookup fails with an error that names the field if the id is absent from the
    // row or the view has another type.
    target.layout = Utils.findRequiredViewAsType(source, R.id.follow_ll_living, "field 'layout'", LinearLayout.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'header'", FrescoThumbnailView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.tv_live_desc, "field 'mDesc'", TextView.class);
    target.mIconGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mIconGender'", ImageView.class);
    target.mUserDetail = Utils.findRequiredViewAsType(source, R.id.iv_user_detail, "field 'mUserDetail'", ImageView.class);
    target.mLiveGift = Utils.findRequiredViewAsType(source, R.id.follow_ft_live, "field 'mLiveGift'", FrescoThumbnailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MoreFollowsActivity.FollowAdapter.MoreFollowViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.layout = null;
    target.header = null;
    target.mNickName = null;
    target.mDesc = null;
    target.mIconGender = null;
    target.mUserDetail = null;
    target.mLiveGift = null;
  }
}
