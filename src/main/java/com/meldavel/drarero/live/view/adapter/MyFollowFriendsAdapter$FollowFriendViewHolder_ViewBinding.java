/*
 * Connects the six view fields of a followed-friend row to views found by id in the row layout,
 * and nulls them in unbind. Every lookup is required, so the layout must contain all six ids with
 * matching view types.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MyFollowFriendsAdapter$FollowFriendViewHolder_ViewBinding implements Unbinder {
  private MyFollowFriendsAdapter.FollowFriendViewHolder target;

  @UiThread
  public MyFollowFriendsAdapter$FollowFriendViewHolder_ViewBinding(
      MyFollowFriendsAdapter.FollowFriendViewHolder target, View source) {
    this.target = target;

    target.layout = Utils.findRequiredViewAsType(source, R.id.follow_ll_living, "field 'layout'", LinearLayout.class);
    // Both image views are cast to FrescoThumbnailView; if a view of another type sits under one
    // of these ids, the constructor throws.
    target.mUserIcon = Utils.findRequiredViewAsType(source, R.id.ft_fb_icon_header, "field 'mUserIcon'", FrescoThumbnailView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_fb_name, "field 'mNickName'", TextView.class);
    target.mLiveGift = Utils.findRequiredViewAsType(source, R.id.follow_ft_live, "field 'mLiveGift'", FrescoThumbnailView.class);
    target.mLiveCounts = Utils.findRequiredViewAsType(source, R.id.follow_tv_total, "field 'mLiveCounts'", TextView.class);
    target.mLiveDesc = Utils.findRequiredViewAsType(source, R.id.follow_tv_desc, "field 'mLiveDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFollowFriendsAdapter.FollowFriendViewHolder target = this.target;
    // A second unbind throws, since the first one set target to null. The fields are cleared after
    // that point so the holder drops its view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.mUserIcon = null;
    target.mNickName = null;
    target.mLiveGift = null;
    target.mLiveCounts = null;
    target.mLiveDesc = null;
  }
}
