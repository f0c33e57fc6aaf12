/*
 * Fills the nine view fields of a fans-list row holder from the row view passed to the
 * constructor, and clears all of them on unbind. Every lookup is required, so the row layout must
 * contain each id with a view of a compatible type. The holder reference is kept only until
 * unbind.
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
import com.meldavel.drarero.live.widget.SubscribeButton;

import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

public class MyFansActivity$FansAdapter$FansViewHolder_ViewBinding implements Unbinder {
  private MyFansActivity.FansAdapter.FansViewHolder target;

  @UiThread
  public MyFansActivity$FansAdapter$FansViewHolder_ViewBinding(
      MyFansActivity.FansAdapter.FansViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from source or its view cannot be cast
    // to the given class; the quoted field name goes into that error message.
    target.header = Utils.findRequiredViewAsType(source, R.id.ft_icon_header, "field 'header'", FrescoThumbnailView.class);
    target.mNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickName'", TextView.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.tv_live_desc, "field 'mDesc'", TextView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.rl_followed_add, "field 'layout'", LinearLayout.class);
    target.mFollowAdd = Utils.findRequiredViewAsType(source, R.id.sb_follow_add, "field 'mFollowAdd'", SubscribeButton.class);
    target.mIconGender = Utils.findRequiredViewAsType(source, R.id.iv_gender, "field 'mIconGender'", ImageView.class);
    target.mUserDetail = Utils.findRequiredViewAsType(source, R.id.iv_user_detail, "field 'mUserDetail'", ImageView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.follow_ll_living, "field 'mLayout'", LinearLayout.class);
    target.mOnLiveStatus = Utils.findRequiredViewAsType(source, R.id.follow_ft_live, "field 'mOnLiveStatus'", FrescoThumbnailView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFansActivity.FansAdapter.FansViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes a repeated unbind fail the check above
    // rather than clear the fields again.
    this.target = null;

    target.header = null;
    target.mNickName = null;
    target.mDesc = null;
    target.layout = null;
    target.mFollowAdd = null;
    target.mIconGender = null;
    target.mUserDetail = null;
    target.mLayout = null;
    target.mOnLiveStatus = null;
  }
}
