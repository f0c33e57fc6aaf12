/*
 * Looks up the seven views of a recommended-room row by resource id and stores each one in the
 * matching ContentViewHolder field; unbind clears those fields again. Each lookup uses
 * ButterKnife's required-view helper, which throws if the id is missing from the row layout or the
 * view has a different type. The binder holds its target until unbind, and unbind can run only
 * once.
 */
package com.meldavel.drarero.live.view.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meldavel.drarero.live.R;
import com.meldavel.drarero.live.widget.SubscribeButton;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class GameFollowMainAdapter$ContentViewHolder_ViewBinding implements Unbinder {
  private GameFollowMainAdapter.ContentViewHolder target;

  @UiThread
  public GameFollowMainAdapter$ContentViewHolder_ViewBinding(
      GameFollowMainAdapter.ContentViewHolder target, View source) {
    this.target = target;

    // The string argument only names the field in the error raised when the view is missing or
    // mistyped.
    target.layout = Utils.findRequiredViewAsType(source, R.id.follow_ll_living, "field 'layout'", LinearLayout.class);
    target.mUserHeader = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'mUserHeader'", FrescoThumbnailView.class);
    target.mIsFriend = Utils.findRequiredViewAsType(source, R.id.iv_follow_icon_isfriend, "field 'mIsFriend'", ImageView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    target.mLiveDesc = Utils.findRequiredViewAsType(source, R.id.tv_live_desc, "field 'mLiveDesc'", TextView.class);
    target.follow = Utils.findRequiredViewAsType(source, R.id.follow_iv_click_follow, "field 'follow'", SubscribeButton.class);
    target.mOnLiveStatus = Utils.findRequiredViewAsType(source, R.id.follow_ft_live, "field 'mOnLiveStatus'", FrescoThumbnailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GameFollowMainAdapter.ContentViewHolder target = this.target;
    // A second unbind finds the target already nulled and fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.mUserHeader = null;
    target.mIsFriend = null;
    target.mNickName = null;
    target.mLiveDesc = null;
    target.follow = null;
    target.mOnLiveStatus = null;
  }
}
